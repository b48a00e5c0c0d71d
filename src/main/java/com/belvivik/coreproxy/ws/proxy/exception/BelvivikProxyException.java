/*
 * Checked base exception for proxy errors, with a no-argument constructor and a message
 * constructor; neither takes a cause.
 */
package com.belvivik.coreproxy.ws.proxy.exception;

public class BelvivikProxyException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public BelvivikProxyException() {
        super();
    }
    
    public BelvivikProxyException(String message) {
        super(message);
    }
}
