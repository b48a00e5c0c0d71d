package com.belvivik.common.ws.module;

/**
 * An interface that all web service client modules must implement.
 *
 */
public interface ClientModule 
{
    void initialize();
}
