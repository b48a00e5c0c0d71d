/*
 * Generic holder of a list of items on top of DataObject; the list starts empty.
 */
package com.belvivik.common.data;

import java.util.LinkedList;
import java.util.List;

/**
 * Data object carrying a list of items.
 */
public class ObjectList<T> extends DataObject {

	protected List<T> items = new LinkedList<T>();

	public ObjectList() {
		super();
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		// A null list becomes a new empty one; any other list is kept as given, not copied.
		this.items = (items == null ? new LinkedList<T>() : items);
	}
}
