/*
 * Runs the proxy's sign-in flows and the related account calls (logout, MFA code check, password
 * change) against the core service. doLogin copies the request into the manager's context, and
 * startLogin picks a flow from the proxy mode. CONSOLE and APPLET log in as a web user with
 * endpoint ID "0". CLOAK logs in as endpoint "1" and then checks the local certificate. KRYPTOS
 * uses a stored endpoint ID, registering the endpoint and creating a certificate when the server
 * asks for them. Each public action has a wrapper that hands a ProxyWorker around its do* method
 * to manager.dispatch. Shared state lives in the manager: its context, user credential and web
 * login mode flag, which the flows change as they go.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.UserStatus;
import com.belvivik.common.security.AccessRights;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.EncryptionCommand;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.security.RandomGenerator;
import com.belvivik.common.util.HardwareUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.common.AuthProvider;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.client.common.EndpointClient;
import com.belvivik.coreproxy.ws.client.common.RootKeyClient;
import com.belvivik.coreproxy.ws.client.common.UserClient;
import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.entity.UserProfile;
import com.belvivik.coreproxy.ws.proxy.internal.parameter.VerifyMfaCodeRequest;
import com.belvivik.coreproxy.ws.proxy.internal.parameter.VerifyMfaCodeResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ChangePasswordRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ChangePasswordResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCloakCertificateRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCloakCertificateResult;
import com.belvivik.coreproxy.ws.proxy.parameter.LoginRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.LoginResult;
import com.belvivik.coreproxy.ws.proxy.parameter.LogoutRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.LogoutResult;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserResult;
import com.belvivik.coreproxy.ws.proxy.settings.CoreSettingsManager;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All methods act on the manager passed to the constructor; the class keeps no fields of its own
 * beyond the logger and serialVersionUID.
 */
public class LoginProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(LoginProxy.class);

	public LoginProxy(CoreServiceProxyManager manager) {
		super(manager);
	}

	/**
	 * Wraps doLogin in a ProxyWorker and passes it to manager.dispatch, which decides when doWork
	 * runs; callers that need the result inline can call doLogin directly.
	 */
	public void login(LoginRequest request) {
		ProxyWorker<LoginRequest, LoginResult> worker = new ProxyWorker<LoginRequest, LoginResult>(this, request) {
			@Override
			public LoginResult doWork(LoginRequest request) {
				return doLogin(request);
			}
		};
		manager.dispatch(worker);
	}

	/**
	 * A null or invalid request gets 100002 before any state is touched; otherwise every
	 * credential field of the request is copied into the context, replacing whatever earlier
	 * logins left there.
	 */
	public LoginResult doLogin(LoginRequest request) {
		LoginResult result = new LoginResult();
		if (request == null || !request.isValid()) {
			logger.warn("Login request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

		ServiceProxyContext context = manager.getContext();
		context.setLoginMode(request.getLoginMode());
		context.setUsername(request.getUsername());
		context.setPassword(request.getPassword());
		context.setClientId(request.getClientId());
		context.setClientKey(request.getClientKey());
		context.setOAuthToken(request.getOAuthToken());
		context.setProvider(request.getProvider());
		context.setOpenIdHandle(request.getOpenIdHandle());

		// The context is written back before startLogin, which reads the proxy mode from
		// manager.getContext().
		manager.setContext(context);
		return startLogin(result);
	}
	
	/**
	 * PORTABLE, like any mode not listed, takes the default branch, returns 100002 and skips the
	 * completion log; the other flows write their outcome into result, which is returned as is.
	 */
	protected LoginResult startLogin(LoginResult result) {
		ProxyMode proxyMode = manager.getContext().getProxyMode();
		logger.debug("ProxyMode: {}", proxyMode);
		
		switch (proxyMode) {
		case CLOAK:
			doCloakLogin(result);
			break;
		case KRYPTOS:
			doKryptosLogin(result);
			break;
		case CONSOLE:
		case APPLET:
			doWebLogin(result);
			break;
		default:
			logger.error("Unsupported proxy model: {}", proxyMode);
			result.setStatus(100002);
			return result;
		}
		logger.info("Proxy login completed with status {}", result.getStatusMessage());
		return result;
	}
	
	/**
	 * Shared login core, returning the final status that is also stored in result. An existing
	 * session skips authProvider.login; otherwise the provider's request ID and last status are
	 * copied into result, and a failed login returns at once. Then, in order, come the MFA second
	 * stage, the forced password reset check and automatic service registration, each of which can
	 * replace the status.
	 */
	public int doCommonLogin(LoginResult result) {
		if (result == null) {
			throw new IllegalArgumentException("Result cannot be null.");
		}

		logger.trace("Login with user: {}", manager.getUserCredential().getUsername());
		AuthProvider authProvider = manager.getAuthProvider();

		if (manager.hasSession()) {
			logger.info("Session is still valid.");
			result.setStatus(0);
		}
		else {
			logger.debug("Login with web login mode = {}", manager.isWebLoginMode());
			boolean loginSuccess = authProvider.login();

			result.setRequestId(authProvider.getRequestId());
			result.setStatus(authProvider.getLastStatus());

			if (!loginSuccess) {
				// login failed
				logger.warn("Login failed. Status={}, requestId={}", result.getStatusMessage(), result.getRequestId());
				return result.getStatus();
			}
			logger.info("Login successful");
		}

		// A pending MFA step needs a code source; without one the status is 100028 even though the
		// first stage succeeded.
		if (manager.getUserCredential().getMfaPending() == Boolean.TRUE) {
			if (manager.getMfaCodeSource() == null) {
				logger.warn("MFA is pending but MFA code source is not set.");
				result.setStatus(100028);
				return result.getStatus();
			}

			logger.info("Second stage MFA login.");

			String mfaType = manager.getUserCredential().getProfile().getMfaType();
			Set<Long> mfaCodes = new HashSet<Long>();
			long mfaCode = 0;
			
			// Codes are pulled until one renews the session, the source returns zero or less, or
			// the set grows past retryLimit; since size <= 10 is checked before each add, at most
			// 11 distinct codes are tried.
			final int retryLimit = 10;
			while (mfaCodes.size() <= retryLimit && (mfaCode = manager.getMfaCodeSource().getCode(mfaType)) > 0) {
				// A code already in the set means the source is repeating itself, so the loop
				// stops with 100028 instead of sending the same value again.
				if (mfaCodes.contains(mfaCode)) {
					// already tried. repeated code
					logger.warn("Code is repeated. Most likely MfaCodeSource is faulty.");
					result.setStatus(100028);
					break;
				}
				mfaCodes.add(mfaCode);
				boolean loginSuccess = authProvider.renew(mfaCode);

				result.setRequestId(authProvider.getRequestId());
				result.setStatus(authProvider.getLastStatus());

				if (loginSuccess) {
					logger.info("MFA code verified.");
					// logged in. break out the while loop
					manager.getUserCredential().setMfaPending(false);
					break;
				}
				else {
					logger.warn("Failed to complete second stage MFA login.");
				}
			}

			// A non-zero status here comes from the last failed renew or from the repeat case. A
			// status still at 0 with a last code of zero or less means the source gave up before
			// any renew succeeded, for example by returning 0 on its first call. The first-stage
			// status of 0 would then remain, so 100028 is set explicitly.
			if (result.getStatus() != 0) {
				// this is not a login failure but MFA failure.
				return result.getStatus();
			}
			else if (mfaCode <= 0) {
				// out of retries
				result.setStatus(100028);
				return result.getStatus();
			}
		}

		// Users flagged RESET_PASS get 100027 and skip auto registration; doChangePassword accepts
		// this status as a usable login.
		if (UserStatus.RESET_PASS.name().equals(manager.getUserCredential().getUserStatus())) {
			logger.warn("User is required to reset password.");
			result.setStatus(100027);
			return result.getStatus();
		}
		
		// Login modes starting with LOGIN_MODE_CMP_ skip this whole block.
		if (!manager.getContext().getLoginMode().startsWith("LOGIN_MODE_CMP_")) {
			// this is not auto registration. register this service to the user if new.
			UserRegistrationInfo registrationInfo = null;
			
			ProxyMode proxyMode = manager.getContext().getProxyMode();
			// Registration is tried only when the manager's service check returns 8010 for the
			// mode's service: CLOAK for CLOAK mode, KRYPTOS for KRYPTOS and PORTABLE. Any other
			// mode or value leaves registrationInfo null.
			if (proxyMode == ProxyMode.CLOAK && manager.hasCloakService() == 8010) {
				registrationInfo = new UserRegistrationInfo();
				registrationInfo.setServiceType(UserRegistrationInfo.ServiceType.CLOAK);
				registrationInfo.setUsername(manager.getUserCredential().getUsername());
			}
			else if ((proxyMode == ProxyMode.KRYPTOS || proxyMode == ProxyMode.PORTABLE) && manager.hasKryptosService() == 8010) {
				registrationInfo = new UserRegistrationInfo();
				registrationInfo.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
				registrationInfo.setUsername(manager.getUserCredential().getUsername());
			}
			
			if (registrationInfo != null) {
				RegisterUserRequest request = new RegisterUserRequest();
				request.setRegistrationInfo(registrationInfo);
				
				// A null or failed registration result turns an otherwise successful login into
				// 100029; nothing done by the login itself is undone.
				RegisterUserResult registrationResult = new UserRegistrationProxy(manager).doRegisterUser(request);
				if (registrationResult != null && registrationResult.getStatus() == 0) {
					logger.info("User auto registration successful.");
				}
				else {
					logger.warn("User auto registration failed.");
					result.setStatus(100029);
				}
			}
		}
		
		return result.getStatus();
	}

	/**
	 * Logs in as endpoint "1" (see getLocalEpId), leaving result as doCommonLogin set it on
	 * failure. It then checks that a locally stored certificate exists under the credential's cert
	 * ID. A missing or different certificate triggers a recovery download, and only a failed
	 * recovery changes the status, to 100013.
	 */
	private void doCloakLogin(LoginResult result) {
		if (result == null) {
			throw new IllegalArgumentException("Request/result cannot be null.");
		}

		int status = doEndpointLogin(result);
		if (0 != status) {
			return;
		}

		Certificate certificate = getCertificate();
		logger.trace("Has local cert: {}", certificate == null ? null : certificate.getId());
		if (certificate == null || !manager.getUserCredential().getCertId().equals(certificate.getId())) {
			logger.warn("Local certificate not present or ID doesn't match the server record.");
			if (!recoverCloakKey()) {
				logger.warn("Failed to recover cloak key.");
				result.setStatus(100013);
			}
		}
	}

	/**
	 * Requests the current user's full certificate, not only its public key, through
	 * CertificateProxy, then sets it on the credential and saves it locally. Returns false on a
	 * null result or non-zero status.
	 */
	private boolean recoverCloakKey() {
		GetCloakCertificateRequest request = new GetCloakCertificateRequest();
		request.setUser(manager.getUserCredential().getUserId());
		request.setPublicKeyOnly(false);
		
		GetCloakCertificateResult result = manager.getProxyFactory().getServiceProxy(CertificateProxy.class).doGetCertificate(request);
		if (result == null || result.getStatus() != 0) {
			logger.warn("Cloak key recovery failed: {}", result == null ? "NULL result" : result.getStatusMessage());
			return false;
		}

		logger.info("Certificate recovery successful.");
		manager.getUserCredential().setUserCertificate(result.getCertificate());
		CoreSettingsManager.getInstance().saveCertificate(result.getCertificate());

		return true;
	}

	/**
	 * Without a stored endpoint ID the endpoint is registered first. With one, an endpoint login
	 * is tried, and a 7001 answer clears the stored ID and falls back to registration. A 7009
	 * status from either path leads to certificate creation and upload. On overall success the
	 * local certificate must match the credential's cert ID, else 100013; any other failure status
	 * is copied into result.
	 */
	private void doKryptosLogin(LoginResult result) {
		if (result == null) {
			throw new IllegalArgumentException("Result cannot be null.");
		}

		String epid = getLocalEpId();

		logger.trace("Local epid: {}", epid);

		int status = 0;
		if (StringUtil.isNullOrEmpty(epid)) {
			status = registerEndpoint(result);
		}
		else {
			// try login
			status = doEndpointLogin(result);
			// Clearing first means a registration that fails before the server assigns an ID
			// leaves no stale ID for the next attempt.
			if (status == 7001) {
				setLocalEpId("");
				status = registerEndpoint(result);
			}
		}

		epid = getLocalEpId();

		if (status == 7009) {
			status = doCreateCertificate(result);
		}

		if (status == 0) {
			// need to validate certificate
			Certificate certificate = getCertificate();
			if (certificate != null && manager.getUserCredential().getCertId().equals(certificate.getId())) {
				logger.info("Login completed successfully");
				result.setStatus(0);
			}
			else {
				logger.warn("Local cert not found or id doesn't match the server record.");
				result.setStatus(100013);
			}
		}
		else {
			logger.warn("Login failed. Status={}", StatusCode.toString(status));
			result.setStatus(status);
		}
	}

	/**
	 * Logs in as the user without an endpoint: web login mode on, endpoint ID "0" and an empty
	 * key. It is also the first step of endpoint registration, certificate creation and password
	 * change. The credential keeps these web values until doEndpointLogin replaces them.
	 */
	public int doWebLogin(LoginResult result) {
		if (result == null) {
			throw new IllegalArgumentException("Request/result cannot be null.");
		}
		
		manager.setWebLoginMode(true);
		manager.getUserCredential().setEndpointId("0");
		manager.getUserCredential().setEndpointKey("");

		return doCommonLogin(result);
	}
	
	/**
	 * An empty ID or "0" (the web modes' value) returns 100002 without setting result or calling
	 * the server. The credential's endpoint ID and key are replaced only when the ID differs, so a
	 * repeated login keeps the key already set.
	 */
	private int doEndpointLogin(LoginResult result) {
		if (result == null) {
			throw new IllegalArgumentException("Request/result cannot be null.");
		}

		String epid = getLocalEpId();
		if (StringUtil.isNullOrEmpty(epid) || epid.equals("0")) {
			// local endpoint unknown
			logger.warn("Unable to determine local endpoint ID.");
			return 100002;
		}
		
		manager.setWebLoginMode(false);
		if (!epid.equals(manager.getUserCredential().getEndpointId())) {
			manager.getUserCredential().setEndpointId(epid);
			manager.getUserCredential().setEndpointKey(getLocalEpKey());
		}
		
		return doCommonLogin(result);
	}

	/**
	 * After a web login, it generates a passphrase and a secret certificate with a random
	 * lower-case UUID as ID and saves it locally. It then fetches the company root certificates,
	 * encrypts the certificate JSON with a fresh symmetric certificate, and locks that symmetric
	 * certificate once per root certificate as a license. The encrypted copy is uploaded with the
	 * public certificate, and only a "NEW" upload status continues to an endpoint login.
	 */
	private int doCreateCertificate(LoginResult result) {
		logger.trace("Start creating certificate.");
		int status = doWebLogin(result);
		if (status != 0) {
			logger.warn("Web login failed with status {}", StatusCode.toString(status));
			return status;
		}

		String epid = getLocalEpId();
		logger.trace("Creating cert with epid={}", epid);

		String passphrase;
		Certificate secretCert;
		try {
			passphrase = RandomGenerator.getInstance().generatePassphrase();
			secretCert = CryptoEngine.getInstance().createSecretCert(manager.getUserCredential().getUserId(), passphrase, null);
			secretCert.setId(UUID.randomUUID().toString().toLowerCase());
		}
		catch (Exception e) {
			logger.error("Failed to create secret certificate", e);
			return 100007;
		}

		// The JSON is taken here, before the root licenses are added below, so the encrypted
		// payload holds the certificate without them.
		byte[] json = JsonUtil.toJson(secretCert);
		
		Certificate publicCert = null;
		try {
			publicCert = secretCert.getPublicCert();
		}
		catch (Exception e) {
			logger.warn("Unable to retrieve public cert from secret cert.", e);
			return 100007;
		}
		
		// Saved before the root keys are fetched or the upload runs, so a later failure in this
		// method still leaves the new certificate in local settings.
		if (!CoreSettingsManager.getInstance().saveCertificate(secretCert)) {
			logger.warn("Failed to save created cert to local DB.");
			return 100007;
		}

		RootKeyClient rootKeyClient = manager.getRootKeyClient();
		result.setClient(rootKeyClient);

		List<CompanyCertificateInfo> rootCerts;

		// A failed call returns the client's own status; a successful call with no list, an empty
		// list or a first entry without a certificate returns 21107.
		rootCerts = rootKeyClient.getRootCertificates(true);
		if (rootKeyClient.getLastStatus() != 0) {
			logger.warn("Failed to get root keys. {}", rootKeyClient.getLastStatusMessage());
			return rootKeyClient.getLastStatus();
		}
		else if (rootCerts == null || rootCerts.size() == 0 || rootCerts.get(0).getCertificate() == null) {
			logger.warn("Company root key not initialized.");
			return 21107;
		}

		// encrypt the cert
		CertificateClient certificateClient;
		Certificate certificate;
		try {
			// create aes cert
			Certificate aesCert = CryptoEngine.getInstance().createSymmetricCert(secretCert.getId(), null);
			// encrypt secret cert with aes cert
			EncryptionCommand encryptCommand = new EncryptionCommand(true);
			encryptCommand.setData(json);
			encryptCommand.setCertificate(aesCert);
			DataObject encryptResult = CryptoEngine.getInstance().doCrypto(encryptCommand);
			if (encryptResult == null || encryptResult.getData() == null) {
				throw new Exception("Failed to encrypt certificate with aes cert.");
			}

			byte[] aesCertBytes = JsonUtil.toJson(aesCert);
			// prepare license utility to lock aes cert
			LicenseCommand command = new LicenseCommand();
			// Prepares a KEY license tied to the secret certificate's ID, with full access rights,
			// the current date and the serialized symmetric certificate. The loop reuses this
			// command and changes only the certificate, so each root certificate yields its own
			// license.
			command.prepareToLock(License.LicenseType.KEY, secretCert.getId(), null, null, null, new Date(), null, AccessRights.full(), aesCertBytes);
			// lock aes cert with root public certs
			for (CompanyCertificateInfo rootCert : rootCerts) {
				command.setCertificate(rootCert.getCertificate());

				License lock = (License) CryptoEngine.getInstance().doCrypto(command);
				secretCert.getLicenses().add(lock);
			}
			
			// prepare certificate for upload
			Certificate cert = new Certificate();
			cert.setData(encryptResult.getData());
			cert.setLicenses(secretCert.getLicenses());
			cert.setId(secretCert.getId());
			cert.setCreationDate(secretCert.getCreationDate());
			cert.setExpiryDate(secretCert.getExpiryDate());
			cert.setCertType(secretCert.getCertType());
			cert.setUserId(secretCert.getUserId());
			cert.setPassphrase(passphrase);

			certificate = cert;
		}
		catch (Exception e) {
			logger.error("Unable to encrypt certificate.", e);
			return 1013;
		}

		certificateClient = manager.getCertificateClient();
		result.setClient(certificateClient);

		// upload cert to server
		String certStatus = certificateClient.upload(epid, certificate, publicCert);
		status = certificateClient.getLastStatus();
		if (status != 0) {
			logger.warn("Certificate upload failed with status = {}", StatusCode.toString(status));
			return status;
		}

		logger.info("New certificate created with cert status: {}", certStatus);

		// Any upload status other than "NEW" ends with 4032 even though the server call itself
		// succeeded.
		if (!"NEW".equals(certStatus)) {
			return 4032;
		}

		return doEndpointLogin(result);
	}

	/**
	 * CONSOLE and APPLET always use "0" and CLOAK always "1"; KRYPTOS and PORTABLE read the ID
	 * kept by CoreSettingsManager, which callers check for null or empty.
	 */
	private String getLocalEpId() {
		ProxyMode proxyMode = manager.getContext().getProxyMode();
		switch (proxyMode) {
		case CONSOLE:
		case APPLET:
			return "0";
		case CLOAK:
			return "1";
		default:
			String epid = CoreSettingsManager.getInstance().getEndpointId();
			logger.trace("Has epid from settings manager: {}", epid);
			return epid;
		}
	}
	
	/**
	 * Only KRYPTOS and PORTABLE persist the ID; in other modes this does nothing.
	 */
	private void setLocalEpId(String epid) {
		ProxyMode proxyMode = manager.getContext().getProxyMode();
		if (proxyMode == ProxyMode.KRYPTOS || proxyMode == ProxyMode.PORTABLE) {
			CoreSettingsManager.getInstance().setEndpointId(epid);
		}
	}

	/**
	 * KRYPTOS uses the machine ID as endpoint key; every other mode gets an empty string.
	 */
	private String getLocalEpKey() {
		ProxyMode proxyMode = manager.getContext().getProxyMode();
		switch (proxyMode) {
		case KRYPTOS:
			return HardwareUtil.getMachineId();
		case CLOAK:
		default:
			return "";
		}
	}

	/**
	 * Looks up the locally saved certificate by the credential's cert ID and attaches it to the
	 * credential when found; otherwise returns null and leaves the credential as is.
	 */
	private Certificate getCertificate() {
		CoreUserCredential credential = manager.getUserCredential();
		Certificate certificate = CoreSettingsManager.getInstance().getCertificate(credential.getCertId());
		if (certificate != null) {
			credential.setUserCertificate(certificate);
		}
		return certificate;
	}

	/**
	 * Registers this machine as a new endpoint, then logs in as it. A web login comes first. Only
	 * KRYPTOS yields a machine ID, so other modes stop with 100007. The server-assigned ID is
	 * stored whenever the create call fills it in, even when its status is non-zero.
	 */
	private int registerEndpoint(LoginResult result) {
		int status = doWebLogin(result);
		if (status != 0) {
			logger.warn("Web login failed. Status={}", StatusCode.toString(status));
			return status;
		}

		String macId = getLocalEpKey();
		if (StringUtil.isNullOrEmpty(macId)) {
			logger.warn("Failed to obtain machine ID!");
			return 100007;
		}

		EndpointClient endpointClient = manager.getEndpointClient();

		EndpointInfo endpointInfo = new EndpointInfo();
		
		String assetTag = manager.getUserCredential().getUsername() + ": " + HardwareUtil.getIpAddress();
		if(assetTag.length() > 64) {
			assetTag = assetTag.substring(0, 64);
		}
		
		String desc = HardwareUtil.getHostName() + ": " + System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " + System.getProperty("os.version");
		if(desc.length() > 256) {
			desc = desc.substring(0, 256);
		}
		
		endpointInfo.setAssetTag(assetTag);
		endpointInfo.setDescription(desc);
		
		endpointInfo.setEndpointType(HardwareUtil.getEndpointType());
		endpointInfo.setEndpointKey(macId);

		status = endpointClient.create(endpointInfo);
		
		// store epid to db
		if (!StringUtil.isNullOrEmpty(endpointInfo.getId())) {
			setLocalEpId(endpointInfo.getId());
		}

		logger.info("Endpoint registration returns status {}", StatusCode.toString(status));
		
		if (status != 0) {
			return status;
		}

		status = doEndpointLogin(result);
		if (status != 0) {
			return status;
		}

		return status;
	}

	/**
	 * Same dispatch pattern as login, around doLogout.
	 */
	public void logout(LogoutRequest request) {
		ProxyWorker<LogoutRequest, LogoutResult> worker = new ProxyWorker<LogoutRequest, LogoutResult>(this, request) {
			@Override
			public LogoutResult doWork(LogoutRequest request) {
				return doLogout(request);
			}
		};
		manager.dispatch(worker);
	}

	/**
	 * A failed check gives 100002; otherwise the status is whatever manager.logout returns.
	 */
	public LogoutResult doLogout(LogoutRequest request) {
		LogoutResult result = new LogoutResult();
		
		if (request == null || !request.isValid()) {
			logger.warn("Logout request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		
		result.setStatus(manager.logout());
		return result;
	}

	public void verifyMfaCode(VerifyMfaCodeRequest request) {
		ProxyWorker<VerifyMfaCodeRequest, VerifyMfaCodeResult> worker = new ProxyWorker<VerifyMfaCodeRequest, VerifyMfaCodeResult>(this, request) {
			@Override
			public VerifyMfaCodeResult doWork(VerifyMfaCodeRequest request) {
				return doVerifyMfaCode(request);
			}
		};
		manager.dispatch(worker);
	}

	/**
	 * Sends one code straight to authProvider.renew, without the retry loop of doCommonLogin. The
	 * status comes from the provider's last status, and the credential's MFA pending flag is left
	 * unchanged here.
	 */
	public VerifyMfaCodeResult doVerifyMfaCode(VerifyMfaCodeRequest request) {
		VerifyMfaCodeResult result = new VerifyMfaCodeResult();
		
		if (request == null || !request.isValid()) {
			logger.warn("Verify MFA code request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		
		AuthProvider authProvider = manager.getAuthProvider();

		authProvider.renew(request.getMfaCode());
		
		result.setStatus(authProvider.getLastStatus());

		return result;
	}

	public void changePassword(ChangePasswordRequest request) {
		ProxyWorker<ChangePasswordRequest, ChangePasswordResult> worker = new ProxyWorker<ChangePasswordRequest, ChangePasswordResult>(this, request) {
			@Override
			public ChangePasswordResult doWork(ChangePasswordRequest request) {
				return doChangePassword(request);
			}
		};
		manager.dispatch(worker);
	}

	/**
	 * Both a failed check and an old password that differs from the manager's stored one give
	 * 100002. The web login may return 0 or 100027, the status of users forced to reset; on any
	 * other status, result keeps what doCommonLogin set. After the server update, the manager's
	 * password and ACTIVE status are set. Outside CONSOLE and APPLET, the saved profile is updated
	 * when it remembers the password or logs in automatically.
	 */
	public ChangePasswordResult doChangePassword(ChangePasswordRequest request) {
		ChangePasswordResult result = new ChangePasswordResult();
		
		if (request == null || !request.isValid()) {
			logger.warn("Change password request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		
		if (!request.getPassword().equals(manager.getPassword())) {
			logger.warn("Old password doesn't match the existing password.");
			result.setStatus(100002);
			return result;
		}
		
		int status = doWebLogin(result);
		if (status != 0 && status != 100027) {
			// bad login
			logger.warn("Login failed with status {}", StatusCode.toString(status));
			return result;
		}
		
		// update user info
		UserInfo userInfo = new UserInfo();
		userInfo.setPassword(request.getNewPassword());

		String uid = manager.getUserCredential().getUserId();

		UserClient userClient = manager.getUserClient();
		// The user client is attached to result, as the root key and certificate clients are in
		// doCreateCertificate.
		result.setClient(userClient);

		status = userClient.update(uid, userInfo, null, null);
		
		if (status != 0) {
			logger.warn("Failed to change password. Status={}", StatusCode.toString(status));
			result.setStatus(status);
			return result;
		}
		
		logger.info("User password changed successfully.");
		
		manager.setPassword(request.getNewPassword());
		manager.setUserStatus("ACTIVE");
		
		result.setStatus(0);
		
		ProxyMode proxyMode = manager.getContext().getProxyMode();
		if (proxyMode != ProxyMode.CONSOLE && proxyMode != ProxyMode.APPLET) {
			UserProfile profile = CoreSettingsManager.getInstance().getUserProfile(manager.getUsername());
			if (profile == null) {
				// this is very wrong. how can user login without profile
				logger.warn("Failed to find local user profile for {}", manager.getUsername());
			}
			else if (profile.getRememberPassword() > 0 || profile.getAutomatic() > 0) {
				// update local password if that's remembered
				profile.setPassword(request.getNewPassword());
				if (!CoreSettingsManager.getInstance().saveUserProfile(profile)) {
					logger.warn("Failed to save user profile after change password.");
				}
			}
		}

		return result;
	}
}
