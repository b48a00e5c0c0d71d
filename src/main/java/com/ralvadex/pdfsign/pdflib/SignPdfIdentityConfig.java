/*
 * Holds the signer's identity as plain mutable fields: a private key with its certificate chain,
 * or a remote identity id with its OCSP response, plus a key store location and password and a
 * capture time. Setters fill it, and signing code reads the key, chain and id back.
 */
package com.ralvadex.pdfsign.pdflib;

import java.security.PrivateKey;
import java.security.cert.Certificate;

// The signer: key and certificate chain (key store, token) or the GlobalSign DSS identity
public class SignPdfIdentityConfig {

    private String identityId;  // GlobalSign
    private String identityOcspResponse;  // GlobalSign
    private Long timestamp;  // when the identity was obtained
    private Certificate[] certChain;
    private PrivateKey privateKey;
    private String keystorePath;
    private String keystorePassword;

    /**
     * The signing certificate is the first entry of the chain. This returns null when no chain is
     * set or the chain is empty, so callers must check before casting or validating.
     */
    public Certificate getCertificate() {
        return certChain == null || certChain.length == 0 ? null : certChain[0];
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIdentityOcspResponse(String identityOcspResponse) {
        this.identityOcspResponse = identityOcspResponse;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Certificate[] getCertChain() {
        return certChain;
    }

    public void setCertChain(Certificate[] certChain) {
        this.certChain = certChain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public void setKeystorePath(String keystorePath) {
        this.keystorePath = keystorePath;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }
}
