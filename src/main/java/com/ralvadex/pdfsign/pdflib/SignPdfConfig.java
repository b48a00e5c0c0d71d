/*
 * Holds one signing job's setup: the source PDF stream, in-memory temp and output buffers, sign
 * type, visibility, estimated size, appearance, and an identity (certificate chain plus a private
 * key or a remote identity id). loadPdfConfig builds it from a ConfigObj by picking one of three
 * paths by provider: a remote DSS service (login, policy, trust chain, identity), a PKCS#11 token
 * through SunPKCS11, or a keystore loaded from resources. Every path uses index 0 of the
 * per-identity config arrays. Timestamps recorded during setup let isIdentityExpired and
 * isApiAccessTokenExpired tell callers when to rebuild.
 */
package com.ralvadex.pdfsign.pdflib;

import com.belvivik.vault.Vault;
import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.extsign.ConnectDSSException;
import com.ralvadex.pdfsign.extsign.GlobalSignDSS;
import com.ralvadex.pdfsign.extsign.SignDSSException;
import com.ralvadex.pdfsign.utils.ConfigLoader;
import com.ralvadex.pdfsign.utils.ConfigObj;
import com.ralvadex.pdfsign.utils.FileUtil;
import com.ralvadex.pdfsign.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;

public class SignPdfConfig {

    private static final Logger logger = LogManager.getLogger(SignPdfConfig.class);

    // ------- CONSTANTS ------------------
    public static final String CREATOR = "Vault Sign";

    /**
     * 1000*60*5 = 300000 ms, five minutes; read by isIdentityExpired. The next constant is
     * 1000*60*10 = 600000 ms, ten minutes, read by isApiAccessTokenExpired.
     */
    public static final int REFRESH_CERT_KEY_INTERVAL = 1000*60*5;
    public static final int REFRESH_API_ACCESS_TOKEN_INTERVAL = 1000*60*10;

    // input
    private InputStream pdfSource;
    /**
     * Both buffers are only stored here; callers create and fill them.
     */
    private ByteArrayOutputStream pdfTemp;
    private ByteArrayOutputStream pdfDest;

    private String srcFileName;

    // config
    private SignType signType;
    private Boolean visibleSign;
    /**
     * Each setup path sets this to 8192; nothing in this class reads it.
     */
    private Integer estimatedSize;
    private SignProvider signProvider;
    private JSONObject apiAccessToken;  // for GlobalSign
    /**
     * Milliseconds since the epoch when the access token was obtained; isApiAccessTokenExpired
     * looks only at this value, never at the token itself.
     */
    private Long apiAccessTokenTimestamp;  // for GlobalSign
    private JSONObject trustChain;  // for GlobalSign

    /**
     * A null identity makes isIdentityExpired report true.
     */
    private SignPdfIdentityConfig identityConfig;
    public SignPdfAppearanceConfig appearanceConfig;

    private String apiEndpoint;  // GlobalSign

    public String getSrcFileName() {
        return srcFileName;
    }

    public void setSrcFileName(String srcFileName) {
        this.srcFileName = srcFileName;
    }

    public SignProvider getSignProvider() {
        return signProvider;
    }

    public void setSignProvider(SignProvider signProvider) {
        this.signProvider = signProvider;
    }

    public Integer getEstimatedSize() {
        return estimatedSize;
    }

    public void setEstimatedSize(Integer estimatedSize) {
        this.estimatedSize = estimatedSize;
    }

    public JSONObject getApiAccessToken() {
        return apiAccessToken;
    }

    public void setApiAccessToken(JSONObject apiAccessToken) {
        this.apiAccessToken = apiAccessToken;
    }

    public JSONObject getTrustChain() {
        return trustChain;
    }

    public void setTrustChain(JSONObject trustChain) {
        this.trustChain = trustChain;
    }

    public Long getApiAccessTokenTimestamp() {
        return apiAccessTokenTimestamp;
    }

    public void setApiAccessTokenTimestamp(Long apiAccessTokenTimestamp) {
        this.apiAccessTokenTimestamp = apiAccessTokenTimestamp;
    }

    /**
     * True when there is no identity, the identity has no timestamp, or the timestamp is more than
     * 300000 ms old. Example: stamped at t, at now = t+300000 the cutoff is t, not less, so still
     * fresh; at t+300001 the cutoff is t+1 > t, so expired. Only setupGlobalSignIdentity stamps an
     * identity, so identities from the keystore or token paths always report expired here.
     */
    public Boolean isIdentityExpired() {

        if (getIdentityConfig() == null) {
            return true;
        }

        Long lastTimestamp = getIdentityConfig().getTimestamp();
        long now = System.currentTimeMillis();
        long compareTimestamp = now - REFRESH_CERT_KEY_INTERVAL;
        if (lastTimestamp == null || lastTimestamp < compareTimestamp) {
            logger.debug("lastTimestamp is older than REFRESH_CERT_KEY_INTERVAL");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule with a 600000 ms window; a config whose timestamp was never set reads as expired.
     */
    public Boolean isApiAccessTokenExpired() {

        Long lastTimestamp = getApiAccessTokenTimestamp();
        long now = System.currentTimeMillis();
        long compareTimestamp = now - REFRESH_API_ACCESS_TOKEN_INTERVAL;
        if (lastTimestamp == null || lastTimestamp < compareTimestamp) {
            logger.debug("lastTimestamp is older than REFRESH_API_ACCESS_TOKEN_INTERVAL");
            return true;
        } else {
            return false;
        }
    }

    public SignType getSignType() {
        return signType;
    }

    public void setSignType(SignType signType) {
        this.signType = signType;
    }

    public Boolean getVisibleSign() {
        return visibleSign;
    }

    public void setVisibleSign(Boolean visibleSign) {
        this.visibleSign = visibleSign;
    }

    public SignPdfIdentityConfig getIdentityConfig() {
        return identityConfig;
    }

    public void setIdentityConfig(SignPdfIdentityConfig identityConfig) {
        this.identityConfig = identityConfig;
    }

    public SignPdfAppearanceConfig getAppearanceConfig() {
        return appearanceConfig;
    }

    public void setAppearanceConfig(SignPdfAppearanceConfig appearanceConfig) {
        this.appearanceConfig = appearanceConfig;
    }

    public InputStream getPdfSource() {
        return pdfSource;
    }

    public void setPdfSource(InputStream pdfSource) {
        this.pdfSource = pdfSource;
    }

    public ByteArrayOutputStream getPdfTemp() {
        return pdfTemp;
    }

    public void setPdfTemp(ByteArrayOutputStream pdfTemp) {
        this.pdfTemp = pdfTemp;
    }

    public ByteArrayOutputStream getPdfDest() {
        return pdfDest;
    }

    public void setPdfDest(ByteArrayOutputStream pdfDest) {
        this.pdfDest = pdfDest;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    /**
     * Returns null with a warning for a provider outside the three handled ones. Failures differ
     * by path: the DSS path throws, the keystore path logs and returns null, and the token path
     * rethrows KeyStoreException but returns null for other key errors.
     */
    public static SignPdfConfig loadPdfConfig(ConfigObj config, String fileName) throws ConnectDSSException, SignDSSException, KeyStoreException {

        logger.debug("In loadPdfConfig filename: " + fileName);

        SignPdfConfig signPdfConfig = null;

        if (config.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS)) {
            signPdfConfig = setUpGlobalSignAccess(config, fileName);
        } else if (config.getSignProvider().equals(SignProvider.GLOBALSIGN_TOKEN)) {
            signPdfConfig = setUpTokenAccess(config);
        } else if (config.getSignProvider().equals(SignProvider.KEYSTORE_LOCAL)) {
            signPdfConfig = setUpKeystoreAccess(config);
        } else {
            logger.warn("Please set the right signing provider in the config.json.");
            return null;
        }

        return signPdfConfig;
    }


    /**
     * Order matters because each call needs the token from login: log in, record the token and its
     * time, print usage, fetch the validation policy, fetch the trust chain, then resolve the
     * identity. A null from login, trust chain or identity throws ConnectDSSException; a null
     * policy throws SignDSSException. The policy is only checked and logged, never stored.
     */
    private static SignPdfConfig setUpGlobalSignAccess(ConfigObj configObj, String filename) throws ConnectDSSException, SignDSSException {

        SignPdfConfig signPdfConfig = new SignPdfConfig();
        String apiEndpoint = configObj.getApiEndpoint();  // GlobalSign

        // -- obtain GlobalSign access ---
        JSONObject apiAccessToken = GlobalSignDSS.login(apiEndpoint, configObj.getApiKey(), configObj.getApiSecret());
        if (apiAccessToken == null) {
            throw (new ConnectDSSException());
        }

        // prepare
        signPdfConfig.setApiAccessToken(apiAccessToken);
        // Stamped right after login so the ten-minute expiry window counts from when the token was
        // issued.
        signPdfConfig.setApiAccessTokenTimestamp(System.currentTimeMillis()); // set access timestamp

        logger.debug("obtained access");
        // print account status
        GlobalSignDSS.printCounterAndQuota(apiAccessToken, apiEndpoint);

        // -- obtain validation policy ---
        JSONObject validationPolicy = GlobalSignDSS.validationPolicy(apiEndpoint, apiAccessToken);
        if (validationPolicy == null) {
            throw (new SignDSSException());
        }
        logger.debug("policy: " + validationPolicy.toString());

        // -- obtain trust chain ---
        JSONObject trustChain = GlobalSignDSS.trustChain(apiEndpoint, apiAccessToken);
        if (trustChain == null) {
            throw (new ConnectDSSException());
        }
        logger.debug("Trust Chain: " + trustChain);

        // defaults with multiple identity options
        int identityIndex = 0;

        //obtain signer identity
        signPdfConfig.setSignProvider(configObj.getSignProvider());
        signPdfConfig.setApiEndpoint(configObj.getApiEndpoint());
        // Index 0 of signTypes, visibleSigns and appearanceConfigs is always used, so each array
        // needs at least one element or an ArrayIndexOutOfBoundsException follows.
        signPdfConfig.setSignType(configObj.getSignTypes()[identityIndex]);
        signPdfConfig.setVisibleSign(configObj.getVisibleSigns()[identityIndex]);
        signPdfConfig.setEstimatedSize(8192);
        signPdfConfig.setApiAccessToken(apiAccessToken);
        signPdfConfig.setTrustChain(trustChain);
        // Builds the certificate chain and OCSP data with the same token; a null result means one
        // of its remote calls failed.
        SignPdfIdentityConfig idConfig = setupGlobalSignIdentity(configObj, identityIndex, apiAccessToken);
        if (idConfig == null) {
            throw (new ConnectDSSException());
        }
        signPdfConfig.setIdentityConfig(idConfig);
        signPdfConfig.setAppearanceConfig(configObj.getAppearanceConfigs()[identityIndex]);

        signPdfConfig.setSrcFileName(filename);

        return signPdfConfig;
    }

    // To create a static identity or dynamic identity
    // GlobalSign
    private static SignPdfIdentityConfig setupGlobalSignIdentity(ConfigObj config, Integer index, JSONObject accessToken) {

        String apiEndpoint = config.getApiEndpoint();  // GlobalSign
        String commonName = config.getCommonNames()[index];
        String organizationUnit = config.getOrgUnits()[index];
        Boolean useDefault = false;

        // The static ID is chosen only when both values are empty; if just one is empty, the
        // dynamic ID is still built, with that value empty.
        if (TextUtil.isEmpty(commonName) && TextUtil.isEmpty(organizationUnit)) {
            useDefault = true;
        }

        JSONObject apiID;
        // no signer details given
        if (useDefault) {
            // use the default GlobalSign identity
            apiID = GlobalSignDSS.getStaticApiID();
        } else {
            // use signer information in config
            apiID = GlobalSignDSS.getDynamicApiID(commonName, organizationUnit);
        }

        JSONObject identity = GlobalSignDSS.identity(apiEndpoint, accessToken, apiID);
        if (identity == null) {
            logger.error("Unable to get GlobalSignDSS identity");
            return null;
        }
        // org.json's get throws JSONException for a missing key, and the casts throw
        // ClassCastException for non-string values, so malformed responses raise instead of
        // returning null.
        String signingCert = (String) identity.get("signing_cert");
        String identityId = (String) identity.get("id");  // GlobalSign

        String ocspResponse = (String) identity.get("ocsp_response");

        JSONObject certificatePath = GlobalSignDSS.certificatePath(apiEndpoint, accessToken);
        if (certificatePath == null) {
            logger.error("Unable to get GlobalSignDSS certificatePath");
            return null;
        }
        String certificatePathStr = (String) certificatePath.get("path");

        Certificate[] chain = GlobalSignDSS.createChain(signingCert, certificatePathStr);
        if (chain == null) {
            logger.error("Unable to get GlobalSignDSS cert chain");
            return null;
        }

        SignPdfIdentityConfig signPdfIdentityConfig = new SignPdfIdentityConfig();
        signPdfIdentityConfig.setIdentityId(identityId);
        signPdfIdentityConfig.setIdentityOcspResponse(ocspResponse);
        signPdfIdentityConfig.setCertChain(chain);
        // Starts the five-minute window that isIdentityExpired checks.
        signPdfIdentityConfig.setTimestamp(System.currentTimeMillis());

        return signPdfIdentityConfig;
    }

    // Set up keystore object for signing
    private static SignPdfConfig setUpKeystoreAccess(ConfigObj config) {

        try {

            // defaults with multiple identity options
            int optionIndex = 0;

            // Security.addProvider returns -1 and changes nothing if a provider with that name is
            // already installed, so repeated calls are harmless.
            Security.addProvider(new BouncyCastleProvider());

            SignPdfConfig signPdfConfig = new SignPdfConfig();

            //obtain signer identity
            signPdfConfig.setSignProvider(config.getSignProvider());
            signPdfConfig.setApiEndpoint(config.getApiEndpoint());
            signPdfConfig.setSignType(config.getSignTypes()[optionIndex]);
            signPdfConfig.setVisibleSign(config.getVisibleSigns()[optionIndex]);
            signPdfConfig.setEstimatedSize(8192);

            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream ksfis = FileUtil.getInputStreamFromResources(Vault.class, config.getKeystorePath());
            ks.load(ksfis, config.getKeystorePassword().toCharArray());
            // Only the first alias is used; an empty keystore makes nextElement throw
            // NoSuchElementException, which is not among the caught exceptions.
            String alias = ks.aliases().nextElement();
            Certificate[] chain = ks.getCertificateChain(alias);
            PrivateKey privKey = (PrivateKey) ks.getKey(alias, config.getKeystorePassword().toCharArray());

            SignPdfIdentityConfig signPdfIdentityConfig = new SignPdfIdentityConfig();
            signPdfIdentityConfig.setCertChain(chain);
            signPdfIdentityConfig.setPrivateKey(privKey);
            // Path and password are kept on the identity alongside the loaded key.
            signPdfIdentityConfig.setKeystorePath(config.getKeystorePath());
            signPdfIdentityConfig.setKeystorePassword(config.getKeystorePassword());
            signPdfConfig.setIdentityConfig(signPdfIdentityConfig);
            signPdfConfig.setAppearanceConfig(config.getAppearanceConfigs()[optionIndex]);
            return signPdfConfig;

        } catch (KeyStoreException e) {
            logger.error(" KeyStoreException in BatchSign setUpKeystoreAccess", e);
        } catch (CertificateException e) {
            logger.error(" CertificateException in BatchSign setUpKeystoreAccess", e);
        } catch (IOException e) {
            logger.error(" IOException in BatchSign setUpKeystoreAccess", e);
        } catch (UnrecoverableKeyException e) {
            logger.error("UnrecoverableKeyException in BatchSign setUpKeystoreAccess", e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException in BatchSign setUpKeystoreAccess", e);
        }
        return null;
    }

    // Set up token for signing
    private static SignPdfConfig setUpTokenAccess(ConfigObj config) throws KeyStoreException {

        // load the sun PKCS#11 provider
        Provider p = Security.getProvider("SunPKCS11");

        String tokenConfigFilePath = ConfigLoader.getTokenConfigFilePath();
        logger.debug("tokenConfigFilePath " + tokenConfigFilePath);
        logger.debug("Provider " + p);
        // configure returns a new, configured provider instance, and that instance is the one
        // registered and used below.
        p = p.configure(tokenConfigFilePath);

        // Removing by name first lets a repeated call replace an earlier registration, since
        // addProvider ignores a name that is already present.
        Security.removeProvider(p.getName());

        Security.addProvider(p);

        logger.debug("bf add BC provider");
        BouncyCastleProvider bcProvider = new BouncyCastleProvider();

        // The same remove-then-add is done for BouncyCastle; it also places that provider at the
        // end of the preference order.
        Security.removeProvider(bcProvider.getName());

        Security.addProvider(bcProvider);

        // instantiate the pkcs11 keystore
        String type = "PKCS11";
        String truststorePassword = config.getTruststorePassword();
        KeyStore.Builder builder = KeyStore.Builder.newInstance(type, p,
                new KeyStore.CallbackHandlerProtection(new TokenGuiCallbackHandler(truststorePassword)));
        try {
            KeyStore keyStore;
            // Loading the keystore triggers the login through the callback handler; a failure
            // surfaces as KeyStoreException.
            keyStore = builder.getKeyStore();
            String alias = config.getKeyAlias();
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            // No key password is passed because access was already granted by the callback login
            // when the keystore loaded.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);

            Certificate[] chain = keyStore.getCertificateChain(alias);

            // defaults with multiple identity options
            int optionIndex = 0;

            //obtain signer identity
            SignPdfConfig signPdfConfig = new SignPdfConfig();
            signPdfConfig.setSignProvider(config.getSignProvider());
            signPdfConfig.setApiEndpoint(config.getApiEndpoint());
            signPdfConfig.setSignType(config.getSignTypes()[optionIndex]);
            signPdfConfig.setVisibleSign(config.getVisibleSigns()[optionIndex]);
            signPdfConfig.setEstimatedSize(8192);

            SignPdfIdentityConfig signPdfIdentityConfig = new SignPdfIdentityConfig();
            signPdfIdentityConfig.setCertChain(chain);
            signPdfIdentityConfig.setPrivateKey(privateKey);
            signPdfConfig.setIdentityConfig(signPdfIdentityConfig);
            signPdfConfig.setAppearanceConfig(config.getAppearanceConfigs()[optionIndex]);
            return signPdfConfig;

        } catch (KeyStoreException e) {
            logger.error(" KeyStoreException in BatchSign setUpKeystoreAccess", e);
            // Rethrown so loadPdfConfig's caller sees token failures; the two key errors below are
            // only logged, and the method returns null.
            throw e;
        } catch (UnrecoverableKeyException e) {
            logger.error("UnrecoverableKeyException in BatchSign setUpKeystoreAccess", e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException in BatchSign setUpKeystoreAccess", e);
        }
        return null;
    }
}
