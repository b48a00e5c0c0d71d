/*
 * Runs certificate operations for the proxy: each public method wraps its matching do-method in a
 * ProxyWorker and hands it to the manager's dispatch, while the do-methods work synchronously and
 * return a result carrying a status code. Creation logs in over the web, generates a random
 * passphrase and secret certificate for the current user, saves it locally and uploads it through
 * the manager's CertificateClient. The read methods call the same client and copy its answer into
 * the result. All methods share the manager, which supplies the context, the user credential and
 * the client.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.RandomGenerator;
import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.parameter.common.CertificateServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.CertificateServiceResult;
import com.belvivik.coreproxy.ws.proxy.parameter.CreateCertificateRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.CreateCertificateResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCloakCertificateRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCloakCertificateResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetKryptosCertificateRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetKryptosCertificateResult;
import com.belvivik.coreproxy.ws.proxy.parameter.LoginResult;
import com.belvivik.coreproxy.ws.proxy.settings.CoreSettingsManager;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateProxy extends CoreServiceProxy {

	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(CertificateProxy.class);
	
	public CertificateProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	
	public void createCertificate(final CreateCertificateRequest request) {
		ProxyWorker<CreateCertificateRequest, CreateCertificateResult> worker = new ProxyWorker<CreateCertificateRequest, CreateCertificateResult>(this, request) {
			
			@Override
			public CreateCertificateResult doWork(CreateCertificateRequest request) {
				return doCreateCertificate(request);
			}
		};
		this.manager.dispatch(worker);
	}

	/**
	 * Steps run in a fixed order and each failure returns early: 100002 for an invalid request or
	 * a proxy mode other than CLOAK, the login's own status, 100007 for generation, extraction or
	 * unbacked save failures, the client's status on upload failure, and 4032 when the server
	 * status is not "NEW".
	 */
	public CreateCertificateResult doCreateCertificate(CreateCertificateRequest request) {
		CreateCertificateResult result = new CreateCertificateResult();
		if (request != null && request.isValid()) {
			// epid is always "1" here and is passed unchanged to both upload calls.
			String epid = "1";
			ProxyMode proxyMode = manager.getContext().getProxyMode();
			if (proxyMode != ProxyMode.CLOAK) {
				logger.warn("Unsupported proxy mode: {}", proxyMode);
				result.setStatus(100002);
				return result;
			}
			
			logger.trace("Creating cert with epid={}", epid);
			
			logger.trace("Start creating certificate.");
			// Never reassigned, so the result's cert status is set to null.
			String cloakStatus = null;
			
			LoginResult loginResult = new LoginResult();
			// A fresh LoginProxy on the same manager must log in successfully before any key
			// material is generated.
			int status = new LoginProxy(manager).doWebLogin(loginResult);
			if (status != 0) {
				logger.warn("Web login failed with status {}", StatusCode.toString(status));
				result.setStatus(status);
				return result;
			}
			
			Certificate certificate = null;
			String password = null;
			try {
				// The passphrase protects the secret certificate and is attached to it only when a
				// backup is uploaded.
				password = RandomGenerator.getInstance().generatePassphrase();
				certificate = CryptoEngine.getInstance().createSecretCert(manager.getUserCredential().getUserId(), password, null);
				// A random UUID id is assigned before the certificate is saved or uploaded, so the
				// local and uploaded copies share it.
				certificate.setId(UUID.randomUUID().toString());
			} catch (Exception ex) {
				logger.error("Failed to create secret certificate", ex);
				result.setStatus(100007);
				return result;
			}
			
			Certificate publicCert = null;
			try {
				publicCert = certificate.getPublicCert();
			} catch (Exception ex) {
				logger.warn("Unable to retrieve public cert from secret cert.", ex);
				result.setStatus(100007);
				return result;
			}
			
			// The result carries both certificates even when a later step fails and sets a nonzero
			// status.
			result.setCertificate(certificate);
			result.setPublicCert(publicCert);
			result.setCertStatus(cloakStatus);
			
			// A failed local save is tolerated only with backup, because the uploaded copy then
			// holds the secret certificate; otherwise the certificate could not be recovered, so
			// 100007 is returned.
			if (!CoreSettingsManager.getInstance().saveCertificate(certificate)) {
	            logger.warn("Failed to save created cert to local DB.");
	            if (request.getBackup()) {
	            	logger.info("Warning ignored since certificate is going to be backed up.");
	            } else {
	            	logger.warn("No backup. Cert won't be recoverable.");
	            	result.setStatus(100007);
	            	return result;
	            }
			}
			
			CertificateClient client = manager.getCertificateClient();
			result.setClient(client);
			String certStatus;
			// With backup, the full secret certificate plus passphrase is uploaded; without it,
			// only the public certificate is sent.
			if (request.getBackup()) {
				certificate.setPassphrase(password);
				certStatus = client.upload(epid, certificate, publicCert);
			} else {
				certStatus = client.upload(epid, null, publicCert);
			}
			
			// Upload success is read from the client's last status rather than the return value,
			// so it must be checked right after the upload.
			status = client.getLastStatus();
			if (status != 0) {
				logger.warn("Certificate upload failed with status = {}", StatusCode.toString(status));
				result.setStatus(status);
				return result;
			}

			logger.info("New certificate created with cert status: {}", certStatus);
			// The comparison ignores case and is called on the literal, so a null certStatus also
			// yields 4032.
			if (!"NEW".equalsIgnoreCase(certStatus)) {
				result.setStatus(4032);
				return result;
			}
		} else {
			logger.warn("Create certificate request is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}

	public void getCertificate(final GetCloakCertificateRequest request) {
		ProxyWorker<GetCloakCertificateRequest, GetCloakCertificateResult> worker = new ProxyWorker<GetCloakCertificateRequest, GetCloakCertificateResult>(this, request) {

			@Override
			public GetCloakCertificateResult doWork(GetCloakCertificateRequest request) {
				return doGetCertificate(request);
			}
		};
		this.manager.dispatch(worker);
	}

	/**
	 * Builds a ReadCloak request from the caller's user and publicKeyOnly flag; a null response
	 * leaves both certificate fields unset and the status unchanged.
	 */
	public GetCloakCertificateResult doGetCertificate(GetCloakCertificateRequest request) {
		GetCloakCertificateResult result = new GetCloakCertificateResult();
		if (request != null && request.isValid()) {
			CertificateClient client = manager.getCertificateClient();
			result.setClient(client);

			CertificateServiceRequest.ReadCloak req = new CertificateServiceRequest.ReadCloak();
			req.setUser(request.getUser());
			req.setPublicKeyOnly(request.getPublicKeyOnly());
			CertificateServiceResult.ReadCloak res = client.getResult(req, CertificateServiceResult.ReadCloak.class);
			if (res != null) {
				result.setCertificate(res.cert);
				result.setPublicCertificate(res.pubcert);
			}
		} else {
			logger.warn("Get certificate request is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}

	public void getCertificate(final GetKryptosCertificateRequest request) {
		ProxyWorker<GetKryptosCertificateRequest, GetKryptosCertificateResult> worker = new ProxyWorker<GetKryptosCertificateRequest, GetKryptosCertificateResult>(this, request) {

			@Override
			public GetKryptosCertificateResult doWork(GetKryptosCertificateRequest request) {
				return doGetCertificate(request);
			}
		};
		this.manager.dispatch(worker);
	}

	/**
	 * Count-only criteria fill just the total from getCount; any other criteria fill just the
	 * certificate list from list.
	 */
	public GetKryptosCertificateResult doGetCertificate(GetKryptosCertificateRequest request) {
		GetKryptosCertificateResult result = new GetKryptosCertificateResult();
		if (request != null && request.isValid()) {
			CertificateClient client = manager.getCertificateClient();
			result.setClient(client);

			if (request.getCriteria().isCountOnly()) {
				logger.trace("Getting total number of certificates.");
				result.setTotal(client.getCount(request.getCriteria()));
			} else {
				logger.trace("Listing certificates.");
				result.setCertificateInfo(client.list(request.getCriteria()));
			}
		} else {
			logger.warn("Get certificate request is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}

}
