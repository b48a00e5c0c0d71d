/*
 * Message queue backends; toString returns the constant name.
 */
package com.belvivik.common.enumeration;

public enum QueueType {
    SQS,
    RABBITMQ,
    JMS,
    LOCAL;

    @Override
    public String toString() {
        return name();
    }
}
