/*
 * Plain holder pairing a user id property with an automatic flag.
 */
package com.belvivik.vault.model;

import javafx.beans.property.StringProperty;

public class UserViewModel {
    public StringProperty userId;
    public boolean isAutomatic;

}
