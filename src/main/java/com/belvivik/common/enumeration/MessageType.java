/*
 * Message kinds that pair each REQ_ request with a matching RES_ response, plus STATUS_UPDATE;
 * JSON uses the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum  MessageType {
    REQ_CLK_LIC,
    RES_CLK_LIC,
    REQ_KRP_LIC,
    RES_KRP_LIC,
    REQ_KRP_CRT,
    RES_KRP_CRT,
    REQ_KRP_EP,
    RES_KRP_EP,
    STATUS_UPDATE;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
