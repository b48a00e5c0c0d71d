/*
 * Holds the inputs for creating a license on one item: the item ID, a set of certificates, access
 * rights and an optional validity window. isValid() runs the inherited checks first, then requires
 * the item ID, certificates and rights, and stops at the first failure with a warning.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.Date;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateItemLicenseRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(CreateItemLicenseRequest.class);
	
	/**
	 * Must be non-empty for isValid() to pass.
	 */
	private String itemId;
	/**
	 * Only null is rejected, so an empty set passes validation.
	 */
	private Set<Certificate> certificates;
	private AccessRights rights;
	/**
	 * validFrom and expiry are never checked by isValid(), so either may stay null.
	 */
	private Date validFrom;
	private Date expiry;
	
	/**
	 * Returns false on the first missing field, after logging it; super.isValid() runs first so
	 * the inherited rules always apply.
	 */
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("Item ID cannot be null/empty.");
			return false;
		}
		if (certificates == null) {
			logger.warn("Certificates cannot be null.");
			return false;
		}
		if (rights == null) {
			logger.warn("Access rights cannot be null.");
			return false;
		}
		return true;
	}
	
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public Set<Certificate> getCertificates() {
		return certificates;
	}
	public void setCertificates(Set<Certificate> certificates) {
		this.certificates = certificates;
	}
	public AccessRights getRights() {
		return rights;
	}
	public void setRights(AccessRights rights) {
		this.rights = rights;
	}
	public Date getValidFrom() {
		return validFrom;
	}
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}
	public Date getExpiry() {
		return expiry;
	}
	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}
}
