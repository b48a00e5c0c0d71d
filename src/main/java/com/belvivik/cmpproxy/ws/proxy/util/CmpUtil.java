/*
 * Stores CMP values in a CoreUserCredential under fixed string keys and reads them back: the auth
 * request is kept as JSON, the other values as plain objects. The getters for a single credential
 * return null when the credential is null, and the matching setters do nothing. Overloads that
 * take a CoreServiceProxyManager write the same value to every credential the manager iterates,
 * but reading the auth request goes through the manager's user credential only. setupCmpKeys needs
 * CMP params stored first; it generates and stores a DH key, then derives and stores the CMP key
 * from the params' public key.
 */
package com.belvivik.cmpproxy.ws.proxy.util;

import com.belvivik.cmpcommon.config.CmpServiceConfig;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.DHKeyInfo;
import com.belvivik.common.security.RandomGenerator;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import jakarta.validation.constraints.NotNull;

import java.net.URLEncoder;

/**
 * This class contains methods to set/retrieve CMP parameters from Credential<br>
 * 
 */
public class CmpUtil {
	/**
	 * Appended after the gateway in getUsername; the gateway itself is not URL-encoded.
	 */
	public static final String CMP_SUFFIX = ".cmp.sample-host.example";
	/**
	 * Credential keys; CMP_CREDENTIAL is written with setJson and read with getJson, while the
	 * other keys use set and get.
	 */
	public static final String CMP_PARAMS = "cmp_params";
	public static final String CMP_CREDENTIAL = "cmp_credential";
	public static final String DH_KEY_INFO = "dh_key_info";
	public static final String CMP_KEY = "cmp_key";
	public static final String CMP_PIN = "cmp_pin";
	public static final String CMP_TOKEN = "cmp_token";
	public static final String USER_DETAIL_DEPARTMENT = "department";

	public static String getCmpToken(CoreUserCredential credential) {
		return credential == null ? null : credential.getString(CMP_TOKEN);
	}

	public static void setCmpToken(CoreUserCredential credential, String token) {
		if (credential != null)
			credential.set(CMP_TOKEN, token);
	}
	
	/**
	 * Unlike the single-credential overload, a null manager throws; the token, even null, is set
	 * on each credential the manager visits.
	 */
	public static void setCmpToken(CoreServiceProxyManager proxyManager, String token) {
		if (proxyManager == null)
			throw new IllegalArgumentException("Proxy manager cannot be null.");
		
		proxyManager.forEachCredential(credential -> credential.set(CMP_TOKEN, token));
	}
	
	public static String getCmpPin(CoreUserCredential credential) {
		return credential == null ? null : credential.getString(CMP_PIN);
	}

	public static void setCmpPin(CoreUserCredential credential, String pin) {
		if (credential != null)
			credential.set(CMP_PIN, pin);
	}
	
	public static void setCmpPin(CoreServiceProxyManager proxyManager, String pin) {
		if (proxyManager == null)
			throw new IllegalArgumentException("Proxy manager cannot be null.");
		
		proxyManager.forEachCredential(credential -> credential.set(CMP_PIN, pin));
	}

	public static CmpAuthRequest getCmpCredential(@NotNull CoreUserCredential credential) {
		return credential == null ? null : credential.getJson(CMP_CREDENTIAL, CmpAuthRequest.class);
	}
	
	public static void setCmpCredential(@NotNull CoreUserCredential credential, @NotNull CmpAuthRequest authParams) {
		credential.setJson(CMP_CREDENTIAL, authParams);
	}

	private static String urlEncode(@NotNull String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (Exception e) {
			// The exception is not passed on: the stack trace is printed and the text comes back
			// unencoded.
			e.printStackTrace();
			return text;
		}
	}
	
	public static String getUsername(@NotNull String gateway, @NotNull String password, @NotNull String systemId) {
		// For example, systemId "a b", password "p@ss" and gateway "gw" give "a+b:p%40ss@gw"
		// followed by CMP_SUFFIX, since URLEncoder turns a space into '+' and '@' into "%40".
		var username = urlEncode(systemId) + ":" + urlEncode(password) + "@" + gateway + CmpUtil.CMP_SUFFIX;
		return username;
	}

	public static CmpAuthRequest getCmpCredential(CoreServiceProxyManager proxyManager) {
		// Reads only the manager's user credential, whereas the setter below writes to every
		// credential.
		return proxyManager == null ? null : CmpUtil.getCmpCredential(proxyManager.getUserCredential());
	}

	public static void setCmpCredential(@NotNull CoreServiceProxyManager proxyManager, CmpAuthRequest authParams) {
		// A null manager is ignored rather than rejected, despite @NotNull.
		if (proxyManager != null)
			proxyManager.forEachCredential(cred -> setCmpCredential(cred, authParams));
	}

	public static CmpServiceConfig getCmpParams(CoreUserCredential credential) {
		return credential == null ? null : credential.get(CMP_PARAMS, CmpServiceConfig.class);
	}

	public static void setCmpParams(CoreUserCredential credential, CmpServiceConfig params) {
		if (credential != null)
			credential.set(CMP_PARAMS, params);
	}

	public static DHKeyInfo getDhKey(CoreUserCredential credential) {
		return credential == null ? null : credential.get(DH_KEY_INFO, DHKeyInfo.class);
	}

	public static void setDhKey(CoreUserCredential credential, DHKeyInfo dhKey) {
		if (credential != null)
			credential.set(DH_KEY_INFO, dhKey);
	}
	
	public static Certificate getCmpKey(CoreUserCredential credential) {
		return credential == null ? null : credential.get(CMP_KEY, Certificate.class);
	}
	
	public static void setCmpKey(CoreUserCredential credential, Certificate key) {
		if (credential != null)
			credential.set(CMP_KEY, key);
	}
	
	/**
	 * Generate DH key and derive CMP key
	 * @param credential
	 */
	public static boolean setupCmpKeys(CoreUserCredential credential) {
		if (credential == null)
			throw new IllegalArgumentException("Credential cannot be null.");
		
		var params = CmpUtil.getCmpParams(credential);
		
		// setCmpParams must have stored the config before this call.
		if (params == null) {
			throw new RuntimeException("User credential must be setup before setting up the keys.");
		}
		
		var dhKey = CmpUtil.getDhKey(credential);
		
		// do not regenerate key if already generated
		if (dhKey != null) {
			// With a DH key already stored, nothing is regenerated and the stored CMP key is
			// neither rederived nor checked.
			return true;
		}
		
		var publicKey = params.getPublicKey();
		var dhParams = params.getDhParams();
		
		if (publicKey == null || dhParams == null) {
			throw new RuntimeException("CMP configuration doesn't contain key parameters.");
		}
		
		// The config's DH parameters go to RandomGenerator before the key is generated with them.
		RandomGenerator.setDHParameters(dhParams);
		
		try {
			dhKey = RandomGenerator.getInstance().generateDHKey(null);
			// The DH key is stored before the CMP key is derived from it.
			CmpUtil.setDhKey(credential, dhKey);
		}
		catch (RandomGenerator.RandomGeneratorException e) {
			throw new RuntimeException("Failed to generate DH key.", e);
		}
		
		// The CMP key comes from the new DH key agreed with the public key in the config.
		var cmpKey = dhKey.getAgreedCert(publicKey);
		CmpUtil.setCmpKey(credential, cmpKey);
		// Every path that does not throw returns true.
		return true;
	}
}
