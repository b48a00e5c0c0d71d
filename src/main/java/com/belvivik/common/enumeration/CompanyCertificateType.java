/*
 * Company certificate kinds; toString returns the constant name without any JSON annotation.
 */
package com.belvivik.common.enumeration;

public enum CompanyCertificateType {
    DOCUMENT,
    ROOT;

    @Override
    public String toString() {
        return name();
    }
}
