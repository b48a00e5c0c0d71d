/*
 * Describes the parameters of each license operation as nested request beans, each extending this
 * outer type and carrying annotations for its path, request type, sub-service id and the
 * parameters listed for authentication. Getters marked with @ServiceParam name a parameter, say
 * whether it comes from the path or must be present and non-empty, and give the error code tied to
 * it. Where a parameter carries JSON, the bean holds both the parsed object and the raw string,
 * and each setter fills both. The Read beans build on one another, and each Revoke bean reuses one
 * of them with only the request type changed.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.security.License;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.LicenseCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("LicenseService")
@ServicePath("/license")
@Authentication(required = true)
@Version(value = 0.6, supported = 0.2)
public class LicenseServiceRequest extends ServiceRequest {

	/**
	 * Shared by the nested beans and used only to warn about rejected license input.
	 */
	private static final Logger logger = LogManager.getLogger(LicenseServiceRequest.class);
 
	@ServicePath("/{itemId}/{certId}")
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params={"itemId", "certId", "license"})
	public static class Create extends LicenseServiceRequest {
    	
    	// Path values for the document item and certificate, stored by the setters as given.
    	protected String itemId = null;
    	protected String certId = null;
    	
        // Raw JSON beside the parsed object; the "license" parameter reads this string, so it is
        // null whenever no License object could be produced from it.
        protected String licenseString = null;
        protected License license = null;
        
        // Returns 0 when valid, otherwise an error code: the inherited check runs first and any
        // nonzero code it gives is returned unchanged, then the license dates are tested, both
        // failures giving 1020. Example: an expiry one day before now fails the first test; a
        // validFrom two days after the expiry fails the second. When expiry is null, validFrom is
        // never looked at and the result is 0.
        @Override
        public int validate() {
        	
        	int error = super.validate();
        	if (error != 0) {
        		return error;
        	}
        	
        	if (license.getExpiry() != null) {
        		if (license.getExpiry().before(new Date())) {
        			logger.warn("License expires in the past? Not allowed.");
        			return 1020;
        		}
        		if (license.getValidFrom() != null &&
        				license.getValidFrom().after(license.getExpiry())) {
        			logger.warn("Expiration date is before effective date? Not allowed.");
        			return 1020;
        		}
        	}

        	return 0;
        }
        
        @ServiceParam(name="itemId", type=ServiceParam.Type.PATH, validationError=3007)
    	public String getDocumentItemId() {
    		return itemId;
    	}
    	public void setDocumentItemId(String id) {
    		this.itemId = id;
    	}
    	
        @ServiceParam(name="certId", type=ServiceParam.Type.PATH, validationError=4004)
    	public String getCertificateId() {
    		return certId;
    	}
    	public void setCertificateId(String certId) {
    		this.certId = certId;
    	}
    	
    	@ServiceParam(name="license", required=ServiceParam.Required.ALWAYS, allowEmpty=false,
    			validationError=4038)
    	public String getLicenseString() {
    		return licenseString;
    	}
    	
    	public License getLicense() {
    		return license;
    	}
    	
    	// Serialises the given object so the string parameter always matches it.
    	public void setLicense(License license) {
    		this.license = license;
    		this.licenseString = JsonUtil.toJsonString(license);
    	}
    	
    	// Parses first and keeps the string only if a non-null License resulted; a parse exception
    	// is logged and leaves both fields null, so the required, non-empty "license" parameter
    	// then has no value.
    	public void setLicense(String json) {
    		try {
    			license = JsonUtil.forJsonString(json, License.class);
    		} catch (Exception ex) {
    			logger.warn("Failed to convert raw license data to license object.");
    			license = null;
    		}
    		
    		this.licenseString = (license == null) ? null : json;
    	}
    	
    }
    
    @RequestType(RequestType.ServiceRequestType.CREATE)
    @Authentication(params={"license"})
    @SubServiceId("BATCH")
    public static class BatchCreate extends LicenseServiceRequest {
    	
        // Parsed list and its JSON; the "license" parameter reads the string, not the list.
        private List<License> license;
        private String licenseString;
        
        public List<License> getLicense() {
        	return license;
        }
        
        public void setLicense(List<License> license) {
        	this.license = license;
        	this.licenseString = JsonUtil.toJsonString(license);
        }
        
        @ServiceParam(name="license", required=ServiceParam.Required.ALWAYS, allowEmpty=false)
        public String getLicenseString() {
        	return licenseString;
        }
        
        // Stores the raw string before parsing, then clears it only when parsing gave null for
        // non-empty input; null or empty input is kept as given, and the list is whatever the
        // parser returned.
        public void setLicense(String licenseString) {
        	this.licenseString = licenseString;
        	this.license = JsonUtil.forJsonString(licenseString, new TypeReference<List<License>>() {});
        	
        	if (this.license == null && !StringUtil.isNullOrEmpty(licenseString)) {
        		logger.warn("Invalid license string: {}", licenseString);
        		this.licenseString = null;
        	}
        }
    }

    /**
     * Signing request: the license id comes from the path, while the signature and signing
     * certificate id are marked required and non-empty.
     */
    @ServicePath("/sign/{licenseId}")
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @Authentication(params={"licenseId", "licenseSignature", "signingCertId"})
    @Version(value=0.3)
	@SubServiceId("SIGN")
	public static class Update extends LicenseServiceRequest {
    	
    	protected String lic_id;
    	protected String lic_sig;
    	protected String sig_cert_id;
    	
    	@ServiceParam(type=ServiceParam.Type.PATH, validationError=4007)
    	public String getLicenseId() {
    		return lic_id;
    	}
    	public void setLicenseId(String id) {
    		lic_id = id;
    	}
    	
    	@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=4027)
    	public String getLicenseSignature() {
			return lic_sig;
		}
		public void setLicenseSignature(String license_sig) {
			this.lic_sig = license_sig;
		}
    	
		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=4006)
    	public String getSigningCertId() {
			return sig_cert_id;
		}
		public void setSigningCertId(String signing_cert_id) {
			this.sig_cert_id = signing_cert_id;
		}
	}

    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params={"infoOnly"})
    public static class Read extends LicenseServiceRequest {
    
    	// Defaults to false; being a Boolean it can still be set to null through the setter.
    	protected Boolean infoOnly = false;

    	@ServiceParam(name="infoOnly")
    	public Boolean isInfoOnly() {
			return infoOnly;
		}
		public void setInfoOnly(Boolean infoOnly) {
			this.infoOnly = infoOnly;
		}
    }
    	
    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params={"criteria"})
    public static class Query extends LicenseServiceRequest {

    	private LicenseCriteria criteria;
    	private String criteriaString;
    	
    	public LicenseCriteria getCriteria() {
    		return criteria;
    	}
    	
    	// Serialises the object so criteriaString always mirrors it.
    	public void setCriteria(LicenseCriteria criteria) {
    		this.criteria = criteria;
    		this.criteriaString = JsonUtil.toJsonString(criteria);
    	}
    	
    	@ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, 
    			allowEmpty=false, validationError=1005)
    	public String getCriteriaString() {
    		return criteriaString;
    	}
    	
    	// Unlike Create, keeps the string whatever the parse returns, so criteriaString can be
    	// non-empty while criteria is null.
    	public void setCriteria(String criteria) {
    		this.criteriaString = criteria;
    		this.criteria = JsonUtil.forJsonString(criteria, LicenseCriteria.class);
    	}
    	
    }
    
    /**
     * Read subclasses inherit infoOnly and add the identifiers named in their own path.
     */
    @ServicePath("/id/{licenseId}")
    @Authentication(params={"licenseId"})
    @SubServiceId("BY_ID")
    public static class ReadById extends LicenseServiceRequest.Read {
    	
    	protected String licId;
    	
    	@ServiceParam(type=ServiceParam.Type.PATH, validationError=4007)
    	public String getLicenseId() {
    		return licId;
    	}
    	public void setLicenseId(String licenseId) {
    		this.licId = licenseId;
    	}
    }
    
    /**
     * Same item and certificate path values and error codes as Create, here used to look up rather
     * than create.
     */
    @ServicePath("/doc/{itemId}/{certId}")
    @Authentication(params={"itemId", "certId"})
    @SubServiceId("BY_DOC_CERT")
    public static class ReadByDocCert extends LicenseServiceRequest.Read {
    	
    	protected String itemId;
    	protected String certId;
    	
        @ServiceParam(name="itemId", type=ServiceParam.Type.PATH, validationError=3007)
    	public String getDocumentItemId() {
    		return itemId;
    	}
    	public void setDocumentItemId(String id) {
    		this.itemId = id;
    	}
    	
        @ServiceParam(name="certId", type=ServiceParam.Type.PATH, validationError=4004)
    	public String getCertificateId() {
    		return certId;
    	}
    	public void setCertificateId(String certId) {
    		this.certId = certId;
    	}
    }
    
    @ServicePath("/u/{username}")
    @Authentication(params={"username"})
    @SubServiceId("BY_USER")
    public static class ReadByUser extends LicenseServiceRequest.Read {
    
    	protected String user;
    	
    	@ServiceParam(type=ServiceParam.Type.PATH, validationError=2006)
		public String getUsername() {
			return user;
		}
		public void setUsername(String username) {
			this.user = username;
		}
    }
    
    /**
     * Extends ReadByUser, so an instance carries both the username and this endpoint id.
     */
    @ServicePath("/{endpointId}")
    @Authentication(params={"endpointId"})
    @SubServiceId("BY_USER_EP")
    public static class ReadByUserEndpoint extends LicenseServiceRequest.ReadByUser {
    	
    	protected String endpointId;
    	
    	@ServiceParam(type=ServiceParam.Type.PATH, validationError=7001)
		public String getEndpointId() {
			return endpointId;
		}
		public void setEndpointId(String endpointId) {
			this.endpointId = endpointId;
		}
    }
    
    /**
     * Each Revoke bean inherits the path, parameters and sub-service id of its Read counterpart
     * and differs only in marking the request type UPDATE.
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    public static class RevokeById extends LicenseServiceRequest.ReadById {}
    
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    public static class RevokeByDocCert extends LicenseServiceRequest.ReadByDocCert {}
    
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    public static class RevokeByUserEndpoint extends LicenseServiceRequest.ReadByUserEndpoint {}
    
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    public static class RevokeByUser extends LicenseServiceRequest.ReadByUser {}
}
