/*
 * Request to search certificates by CertificateCriteria; the criteria starts non-null and the
 * setter ignores null, so getCriteria never returns null.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.CertificateCriteria;

public class GetKryptosCertificateRequest extends ServiceProxyRequest {
	private CertificateCriteria criteria = new CertificateCriteria();

	public CertificateCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(CertificateCriteria criteria) {
		if (criteria != null) {
			this.criteria = criteria;
		}
	}

}
