/*
 * List item wrapping a UserInfo, shown by its username.
 */
package com.belvivik.vault.model;

import com.belvivik.coreproxy.ws.data.UserInfo;

public class UserItemModel extends ListItemModel<UserInfo> {

    public UserItemModel() {
        super();
    }

    public UserItemModel(UserInfo data) {
        super(data);
    }

    @Override
    public String toString() {
        UserInfo data = getDataItem();
        // Returns the literal "NULL" when the item has no data, so a display never receives a null
        // string.
        return data == null ? "NULL" : data.getUsername();
    }
}
