/*
 * Contract for types that expose a UUID string through a getter and setter pair.
 */
package com.belvivik.common.data;

public interface UuidObject {
    String getUuid();
    void setUuid(String uuid);
}
