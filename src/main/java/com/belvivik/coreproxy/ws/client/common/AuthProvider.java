/*
 * Defines the session operations an authentication backend offers: login, renew with optional MFA
 * code, logout, credential check and status.
 */
package com.belvivik.coreproxy.ws.client.common;

public interface AuthProvider {

    String getName();

    boolean logout();

    boolean renew();

    boolean renew(Long mfaCode);

    boolean login();

    boolean hasSession();

    int getLastStatus();

    String getRequestId();

    boolean validateCredential();
    
}
