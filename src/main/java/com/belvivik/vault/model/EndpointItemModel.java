/*
 * List item that wraps an EndpointInfo and shows its id, description and asset tag.
 */
package com.belvivik.vault.model;

import com.belvivik.coreproxy.ws.data.EndpointInfo;

public class EndpointItemModel extends ListItemModel<EndpointInfo> {
    public EndpointItemModel() { super(); }

    public EndpointItemModel(EndpointInfo dataItem) { super(dataItem); }

    @Override
    public String toString() {
        EndpointInfo item = this.getDataItem();
        if (item == null) {
            return "NULL";
        }

        // E.g. id 7, description "Front desk" and tag "A-19" show as "7: Front desk, A-19".
        return item.getId() + ": " + item.getDescription() + ", " + item.getAssetTag();
    }
}
