/*
 * Result holding the certificates returned by a certificate lookup, kept in a set so equal
 * certificates are stored once.
 */
package com.belvivik.coreproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GetCertificateResult extends ServiceProxyResult {

	private Set<Certificate> certificates = new HashSet<Certificate>();

	public Set<Certificate> getCertificates() {
		return certificates;
	}

	/**
	 * Null is ignored, so the set is never null.
	 */
	public void setCertificates(Set<Certificate> certificates) {
		if (certificates != null) {
			this.certificates = certificates;
		}
	}

	public void addCertificates(Collection<Certificate> certificates) {
		// Null or empty collections are skipped.
		if (certificates != null && certificates.size() > 0) {
			this.certificates.addAll(certificates);
		}
	}

	public void addCertificate(Certificate certificate) {
		if (certificate != null) {
			this.certificates.add(certificate);
		}
	}
}
