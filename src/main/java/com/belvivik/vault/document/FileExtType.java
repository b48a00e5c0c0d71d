/*
 * Holds a fixed list of seven extension and description pairs and tracks which one is currently
 * chosen. Both constructors fill the list in the same order. The DocumentType constructor then
 * picks an entry by its index in that list and records a matching extension name. The list, the
 * chosen entry and the name are public fields, so callers can read or replace them directly as
 * well as through the accessors.
 */
package com.belvivik.vault.document;

import java.util.ArrayList;
import java.util.List;

public class FileExtType {
	
	public List<FileExtension> fileExtensions = new ArrayList<FileExtension>();
	
	public String currentExtName;
	
	public FileExtension selectedItem;
	
	public List<FileExtension> getFileExtensions() {
		return fileExtensions;
	}
	public void setFileExtensions(List<FileExtension> fileExtensions) {
		this.fileExtensions = fileExtensions;
	}
	

	public String getCurrentExtName() {
		return currentExtName;
	}

	public void setCurrentExtName(String currentExtName) {
		this.currentExtName = currentExtName;
	}

	public FileExtension getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(FileExtension selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * With no type given, the list is filled but nothing is chosen, so currentExtName and
	 * selectedItem stay null.
	 */
	public FileExtType() {
		fileExtensions.add(new FileExtension("docx", "Word Document (*.docx)"));
		fileExtensions.add(new FileExtension("xlsx", "Excel Document (*.xlsx)"));
		fileExtensions.add(new FileExtension("pptx", "PowerPoint Document (*.pptx)"));
		fileExtensions.add(new FileExtension("vsd", "Visio Document (*.vsd)"));
		fileExtensions.add(new FileExtension("mpp", "Project Document (*.mpp)"));
		fileExtensions.add(new FileExtension("pdf", "PDF Document (*.pdf)"));
		fileExtensions.add(new FileExtension("vsdx", "Visio Document (*.vsdx)"));
	}
	
	public FileExtType(DocumentType type) {
		fileExtensions.add(new FileExtension("docx", "Word Document (*.docx)"));
		fileExtensions.add(new FileExtension("xlsx", "Excel Document (*.xlsx)"));
		fileExtensions.add(new FileExtension("pptx", "PowerPoint Document (*.pptx)"));
		fileExtensions.add(new FileExtension("vsd", "Visio Document (*.vsd)"));
		fileExtensions.add(new FileExtension("mpp", "Project Document (*.mpp)"));
		fileExtensions.add(new FileExtension("pdf", "PDF Document (*.pdf)"));
		fileExtensions.add(new FileExtension("vsdx", "Visio Document (*.vsdx)"));
		
		// Selection depends on the order of the adds above: index 0 is docx through index 5 pdf,
		// so reordering them changes which entry each type gets. For example, Visio picks index 3,
		// the "vsd" entry, never "vsdx" at index 6. A null type throws NullPointerException here.
		switch (type) {
		case Word:
			currentExtName = "docx";
			selectedItem = fileExtensions.get(0);
			break;
		case Excel:
			currentExtName = "xlsx";
			selectedItem = fileExtensions.get(1);
			break;
		case PowerPoint:
			currentExtName = "pptx";
			selectedItem = fileExtensions.get(2);
			break;
		case Visio:
			currentExtName = "vsd";
			selectedItem = fileExtensions.get(3);
			break;
		case Project:
			currentExtName = "mpp";
			selectedItem = fileExtensions.get(4);
			break;
		case PDF:
			currentExtName = "pdf";
			selectedItem = fileExtensions.get(5);
			break;
		// Any other type selects the pdf entry but leaves currentExtName null, so the two fields
		// disagree.
		default:
			selectedItem = fileExtensions.get(5);
			break;
		}
	}
}
