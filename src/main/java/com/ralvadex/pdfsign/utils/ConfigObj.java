/*
 * Holds the program's settings as a mutable bean with no logic: each getter returns its field as
 * stored, and each setter replaces it with no check, copy or default.
 */
package com.ralvadex.pdfsign.utils;

import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.pdflib.SignPdfAppearanceConfig;

// The settings of config.json, as ConfigLoader.loadConfig reads them
public class ConfigObj {
    /**
     * No constructor or initializer sets any field, so each one stays null until its setter is
     * called.
     */
    private String licenseKey;
    private SignProvider signProvider;
    private String keystorePath;
    private String keystorePassword;
    private String truststorePath;
    private String truststorePassword;
    private String apiEndpoint;
    private String apiKey;
    private String apiSecret;
    private String keyAlias;
    /**
     * The five array fields are held by reference: a getter hands out the same array, so writing
     * into it changes this object, and a setter keeps the caller's array rather than a copy.
     */
    private String[] commonNames;
    private String[] orgUnits;
    private SignType[] signTypes;
    /**
     * Boolean[] rather than boolean[], so an element can be null as well as true or false, and a
     * caller that unboxes one must handle null.
     */
    private Boolean[] visibleSigns;
    private SignPdfAppearanceConfig[] appearanceConfigs;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public SignProvider getSignProvider() {
        return signProvider;
    }

    public void setSignProvider(SignProvider signProvider) {
        this.signProvider = signProvider;
    }

    public String getKeystorePath() {
        return keystorePath;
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

    public String getTruststorePath() {
        return truststorePath;
    }

    public void setTruststorePath(String truststorePath) {
        this.truststorePath = truststorePath;
    }

    public String getTruststorePassword() {
        return truststorePassword;
    }

    public void setTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String[] getCommonNames() {
        return commonNames;
    }

    public void setCommonNames(String[] commonNames) {
        this.commonNames = commonNames;
    }

    public String[] getOrgUnits() {
        return orgUnits;
    }

    public void setOrgUnits(String[] orgUnits) {
        this.orgUnits = orgUnits;
    }

    public SignType[] getSignTypes() {
        return signTypes;
    }

    public void setSignTypes(SignType[] signTypes) {
        this.signTypes = signTypes;
    }

    public Boolean[] getVisibleSigns() {
        return visibleSigns;
    }

    public void setVisibleSigns(Boolean[] visibleSigns) {
        this.visibleSigns = visibleSigns;
    }

    public SignPdfAppearanceConfig[] getAppearanceConfigs() {
        return appearanceConfigs;
    }

    public void setAppearanceConfigs(SignPdfAppearanceConfig[] appearanceConfigs) {
        this.appearanceConfigs = appearanceConfigs;
    }
}
