/*
 * Declares a contract for objects exposing a replaceable array of required field names.
 */
package com.belvivik.common.validator;

public interface Checkable {
    public String[] getRequiredFields();
    public void setRequiredFields(String[] fields);
}
