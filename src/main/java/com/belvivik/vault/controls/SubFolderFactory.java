/*
 * Keeps one live SubFolder view per key, all access guarded by a single lock object, and builds
 * views in the currently selected style. Each get call clears and drops any view already stored
 * under the same key, creates a fresh SubFolderTiles, registers it and then builds it, so callers
 * always receive a newly built view. find only looks up a stored view, and switching to a
 * different style clears every stored view.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.SubFolderTiles;
import com.belvivik.vault.Vault;
import com.belvivik.vault.document.Document;

import java.util.HashMap;
import java.util.Map;

public class SubFolderFactory {
	public static enum SubFolderStyle {
		TILES
	}
	
	private SubFolderStyle currentStyle = SubFolderStyle.TILES;
	/**
	 * Keyed by folder name, or by the document's full name for the Document overload of get.
	 */
	private Map<String, SubFolder> views = new HashMap<String, SubFolder>();
	private Object locker = new Object();
	
	public static SubFolderFactory getInstance() {
		return Vault.getInstance().getSubFolderFactory();
	}
	
	public void setStyle(SubFolderStyle style) {
		synchronized(locker) {
			if (style != currentStyle) {
				_clear();
				currentStyle = style;
			}
		}
	}
	
	/**
	 * The caller must hold locker; each view is cleared before the map is emptied.
	 */
	private void _clear() {
		for (SubFolder view : views.values()) {
			view.clear();
		}
		views.clear();
	}
	
	public void clear() {
		synchronized(locker) {
			_clear();
		}
	}
	
	public SubFolder get(String folderName) {
		synchronized(locker) {
			SubFolder folder = views.get(folderName);
			if (folder != null) {
				folder.clear();
				views.remove(folderName);
			}
			
			switch (currentStyle) {
			case TILES:
				folder = new SubFolderTiles(folderName);
				break;
			default:
				folder = new SubFolderTiles(folderName);
				break;
			}
			
			views.put(folderName, folder);
			folder.buildView();
			return folder;
		}
	}
	
	public SubFolder get(Document document) {
		synchronized(locker) {
			SubFolder folder = views.get(document.getFullName());
			if (folder != null) {
				folder.clear();
				views.remove(document.getFullName());
			}
			
			switch (currentStyle) {
			case TILES:
				folder = new SubFolderTiles(document);
				break;
			default:
				folder = new SubFolderTiles(document);
				break;
			}
			
			views.put(document.getFullName(), folder);
			folder.buildView();
			return folder;
		}
	}
	
	/**
	 * Returns null for a null or empty name without taking the lock, and never creates a view.
	 */
	public SubFolder find(String folderName) {
		if (StringUtil.isNullOrEmpty(folderName)) {
			return null;
		}
		synchronized(locker) {
			return views.get(folderName);
		}
	}
}
