/*
 * List item that wraps a CircleInfo and shows it as its name followed by its id.
 */
package com.belvivik.vault.model;

import com.belvivik.coreproxy.ws.data.CircleInfo;

public class CircleItemModel extends ListItemModel<CircleInfo> {
    public CircleItemModel() { super(); }

    public CircleItemModel(CircleInfo dataItem) { super(dataItem); }

    @Override
    public String toString() {
        CircleInfo item = this.getDataItem();
        if (item == null) {
            return "NULL";
        }

        // E.g. a circle named "Sales" with id 12 shows as "Sales (12)".
        return item.getName() + " (" + item.getId() + ")";
    }
}
