/*
 * Pairs an extension name without the dot, such as "docx", with a display description; both are
 * public mutable fields, also reachable through getters and setters.
 */
package com.belvivik.vault.document;

public class FileExtension {
	public String extName;
	
	public String extDescription;
	
	public String getExtName() {
		return extName;
	}
	public void setExtName(String extName) {
		this.extName = extName;
	}
	public String getExtDescription() {
		return extDescription;
	}
	public void setExtDescription(String extDescription) {
		this.extDescription = extDescription;
	}
	
	public FileExtension(String name, String description) {
		this.extName = name;
		this.extDescription = description;
	}
}
