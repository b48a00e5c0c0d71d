/*
 * Result of a certificate search, holding a total count and the returned certificate info list.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.UserCertificateInfo;

import java.util.List;

public class GetKryptosCertificateResult extends ServiceProxyResult {
	private Long total;
	private List<UserCertificateInfo> certificateInfo;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<UserCertificateInfo> getCertificateInfo() {
		return certificateInfo;
	}

	public void setCertificateInfo(List<UserCertificateInfo> certificateInfo) {
		// Null is ignored, but the field starts null, so getCertificateInfo still returns null
		// until a list is set.
		if (certificateInfo != null) {
			this.certificateInfo = certificateInfo;
		}
	}
}
