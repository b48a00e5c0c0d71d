/*
 * Generic list item holding one data object and showing it through its own toString.
 */
package com.belvivik.vault.model;

public class ListItemModel<T> {
    private T dataItem;

    public ListItemModel() {}

    public ListItemModel(T dataItem) {
        // Goes through the setter, so any subclass override of setDataItem also applies here.
        this.setDataItem(dataItem);
    }

    @Override
    public String toString() {
        if (dataItem == null) {
            // An item without data shows as "NULL" instead of throwing.
            return "NULL";
        }

        return dataItem.toString();
    }

    public T getDataItem() {
        return dataItem;
    }

    public void setDataItem(T dataItem) {
        this.dataItem = dataItem;
    }
}
