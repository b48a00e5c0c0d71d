package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Delivery states of a chat message, each carrying an int code from SENT = 1 to READ = 4; JSON
 * carries the name, not the code.
 */
public enum ChatMessageStatus {
    SENT(1),
    DELIVERY_FAILED(2),
    DELIVERED(3),
    READ(4);

    /**
     * The numeric code, read through value(), follows declaration order.
     */
    private int value;

    ChatMessageStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
