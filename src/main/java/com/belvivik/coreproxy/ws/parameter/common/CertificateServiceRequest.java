/*
 * Defines the certificate service's requests as annotated nested classes, each setting its request
 * type, path, authenticated parameters and version. Values that travel as JSON text, such as
 * certificates and query criteria, are held both as an object and as its string. Either setter
 * fills both forms, and the string getter is the one exposed as the service parameter. Create adds
 * its own validation and shortens the certificate when parameters are logged. UpdateCert and Sign
 * both extend the empty Update class, which carries the UPDATE request type.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.CertificateCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("CertificateService")
@ServicePath("/cert")
@Authentication(required=true)
@Version(value=0.6, supported=0.3)
public class CertificateServiceRequest extends ServiceRequest {
	/**
	 * Used by the nested checks and setters to warn about rejected input.
	 */
	private static Logger		logger = LogManager.getLogger(CertificateServiceRequest.class);
	
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params= {"epid", "backup", "cert", "pubcert"})
	@Version(0.6)
	public static class Create extends CertificateServiceRequest {
		// Each certificate field is paired with its JSON string form, and the setters keep the two
		// in step.
		private String epid = null;
		private Boolean backup = null;
		private Certificate cert = null;
		private String certString = null;
		private Certificate pubcert = null;
		private String pubcertString = null;
		
		@Override
		public int validate() {
			int result = super.validate();
			// Any failure from the base checks wins before the certificate checks run.
			if (result != 0) return(result);
			// With no cert, nothing here is checked and the request passes; the checks apply only
			// to a client-supplied cert.
			if (cert != null) {
				if (pubcert == null) {
					logger.warn("Cert and pubcert must be both present for client generated cert.");
					return(4031);
				}
				// A cert whose passphrase is null or empty fails with 4029 even when pubcert is
				// present.
				if (StringUtil.isNullOrEmpty(cert.getPassphrase())) {
					logger.warn("Passphrase not supplied with cert.");
					return(4029);
				}
			}
			return(0);
		}
		
		@Override
		protected void logParameters(Map<String, Object> params) {
			if (params == null) return;
			Object certParamVal = params.get("cert");
			if (certParamVal != null) {
				// The certificate is too long to log, keep only its start.
				String certParamStr = (String) certParamVal;
				// A 300-character value is logged as its first 20 characters plus " ... stripped";
				// a 12-character value is kept whole and still gets the suffix.
				params.put("cert", certParamStr.substring(0, Math.min(20, certParamStr.length())) + " ... stripped");
			}
			super.logParameters(params);
			// Puts the full value back so the caller's map is unchanged after logging.
			if (certParamVal != null) {
				params.put("cert", certParamVal);
			}
		}
		
		@ServiceParam(name="epid")
		public String getEndpointId() { return(epid); }
		public void setEndpointId(String epid) { this.epid = epid; }
		
		@ServiceParam
		public Boolean getBackup() { return(backup); }
		public void setBackup(Boolean backup) { this.backup = backup; }
		
		public Certificate getCertificate() { return(cert); };
		// Also stores the JSON text, so the exposed cert parameter reflects an object set
		// directly.
		public void setCertificate(Certificate cert) {
			this.cert = cert;
			this.certString = JsonUtil.toJsonString(cert);
		};
		@ServiceParam(name="cert", allowEmpty=false, validationError=4031)
		public String getCertificateString() { return(certString); }
		// Parses the text into a Certificate. If a non-empty string does not parse, both fields
		// end up null, so the cert parameter reads as missing. A null or empty string is stored as
		// given.
		public void setCertificate(String certString) {
			this.certString = certString;
			cert = JsonUtil.forJsonString(certString, Certificate.class);
			if ((cert == null) && (! StringUtil.isNullOrEmpty(certString))) {
				logger.warn("Invalid certificate.");
				this.certString = null;
			}
		}

		public Certificate getPublicCertificate() { return(pubcert); };
		public void setPublicCertificate(Certificate pubcert) {
			this.pubcert = pubcert;
			this.pubcertString = JsonUtil.toJsonString(pubcert);
		};
		@ServiceParam(name="pubcert", allowEmpty=false, validationError=4031)
		public String getPublicCertificateString() { return(pubcertString); }
		// Works like the cert string setter, except that the rejected text is written in full to
		// the warning.
		public void setPublicCertificate(String pubcertString) {
			this.pubcertString = pubcertString;
			pubcert = JsonUtil.forJsonString(pubcertString, Certificate.class);
			if ((pubcert == null) && (! StringUtil.isNullOrEmpty(pubcertString))) {
				logger.warn("Invalid public certificate: {}", pubcertString);
				this.pubcertString = null;
			}
		}
	}
	
	@RequestType(RequestType.ServiceRequestType.READ)
	@ServicePath("/cloak")
	@Authentication(params= {"user", "publicKeyOnly"})
	@SubServiceId("CLOAK")
	public static class ReadCloak extends CertificateServiceRequest {
		private String user;
		private Boolean publicKeyOnly;
		
		@ServiceParam
		public String getUser() { return(user); }
		public void setUser(String user) { this.user = user; }
		
		@ServiceParam
		public Boolean getPublicKeyOnly() { return(publicKeyOnly); }
		public void setPublicKeyOnly(Boolean publicKeyOnly) {
			this.publicKeyOnly = publicKeyOnly;
		}
	}

	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(params="criteria")
	@Version(value=0.5, supported=0.5)
	public static class Query extends CertificateServiceRequest {
		private String criteriaString = null;
		private CertificateCriteria criteria;
		
		public CertificateCriteria getCriteria() { return(criteria); }
		/**
		 * Keeps the JSON text in step so the criteria parameter is filled when an object is set.
		 */
		public void setCriteria(CertificateCriteria criteria) {
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(criteria); 
		}
		
		@ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1005)
		public String getCriteriaString() { return(criteriaString); }
		/**
		 * Unlike the certificate setters, the raw text is kept even when parsing yields no
		 * criteria object.
		 */
		public void setCriteria(String criteriaString) {
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, CertificateCriteria.class);
		}
	}
	
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	public static class Update extends CertificateServiceRequest {
	}
	
	@ServicePath("/{certId}")
	@Authentication(params= {"certId", "status"})
	@Version(value=0.5, supported=0.5)
	public static class UpdateCert extends Update {
		private SecurityCredentialStatus status;
		private String certId;
		
		@ServiceParam(type=ServiceParam.Type.PATH, validationError=4004)
		public String getCertId() { return(certId); }
		public void setCertId(String certId) { this.certId = certId; }
		
		// PENDING and SIGNED are excluded, so they cannot be set through this request.
		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, excludes={"PENDING", "SIGNED"}, validationError=4002)
		public SecurityCredentialStatus getStatus() { return(status); }
		public void setStatus(SecurityCredentialStatus status) { this.status = status; }
		// Converts the text to the enum through StringUtil.getEnum.
		public void setStatus(String status) {
			this.status = StringUtil.getEnum(SecurityCredentialStatus.class, status);
		}
	}
	
	@ServicePath("/sign/{certId}/{certSig}/{sigCertId}")
	@SubServiceId("SIGN")
	@Authentication(params= {"certId", "certSig", "sigCertId"})
	public static class Sign extends Update {
		protected String  certId;
		protected String  certSig;
		protected String  sigCertId;
		
		@ServiceParam(type=ServiceParam.Type.PATH, validationError=4004)
		public String getCertId() { return(certId); }
		public void setCertId(String certId) { this.certId = certId; }
		
		@ServiceParam(name="certSig", type=ServiceParam.Type.PATH, validationError=4005)
		public String getCertSignature() { return(certSig); }
		public void setCertSignature(String certSig) { this.certSig = certSig; }
		
		@ServiceParam(name="sigCertId", type=ServiceParam.Type.PATH, validationError=4006)
		public String getSigningCertId() { return(sigCertId); }
		public void setSigningCertId(String sigCertId) { this.sigCertId = sigCertId; }
	}
}
