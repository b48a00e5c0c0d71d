/*
 * Result holders for certificate service calls, one nested subclass per operation, each adding
 * public fields to the ServiceResult base. In Query, certificates arrive in a list separate from
 * the user certificate entries, and merge attaches each certificate to the entry whose ID matches,
 * so it only does work once both lists are set.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.UserCertificateInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateServiceResult extends ServiceResult {
	private static final Logger	logger = LogManager.getLogger(CertificateServiceResult.class);
	
	public static class Create extends CertificateServiceResult {
		public Certificate cert;
		public Certificate pubcert;
		public String certStatus;
	}
	public static class ReadCloak extends CertificateServiceResult {
		public Certificate cert;
		public Certificate pubcert;
	}
	public static class Query extends CertificateServiceResult {
		public Long total;
		public List<UserCertificateInfo> list;
		public List<Certificate> cert;
		public List<String> ids;

		/**
		 * Nested loop, so cost grows with list size times cert size; the break makes the first
		 * matching certificate win, e.g. two certificates with ID "a" leave the first attached.
		 */
		public void merge() {
			if ((list == null) || (cert == null)) return;
			for (UserCertificateInfo result : list) {
				for (Certificate certificate : cert) {
					if (StringUtil.equal(certificate.getId(), result.getId(), true)) {
						result.setCertificate(certificate);
						logger.debug("Found matching certificate for {}", result.getId());
						break;
					}
				}
				// An entry left without a certificate is logged along with how many certificates
				// were received.
				if (result.getCertificate() == null) {
					logger.debug("No matching certificate found for {}", result.getId());
					logger.debug("Certificates received: {}", cert.size());
				}
			}
		}
	}
	public static class UpdateCert extends CertificateServiceResult {}
	public static class Sign extends CertificateServiceResult {}
}
