/*
 * Checked proxy exception for a certificate that is not found; a catch of BelvivikProxyException
 * also catches it.
 */
package com.belvivik.coreproxy.ws.proxy.exception;

public class CertificateNotFoundException extends BelvivikProxyException {
    private static final long serialVersionUID = 1L;

    public CertificateNotFoundException() {
        super();
    }
    
    public CertificateNotFoundException(String message) {
        super(message);
    }
}
