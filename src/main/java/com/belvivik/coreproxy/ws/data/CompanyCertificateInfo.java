/*
 * Holds a company certificate record together with the validity window from ExpirableInfo. Status
 * and type are strings with enum setters and checks layered on top; the String setters are the
 * ones marked for JSON. The issuer's UserInfo and a Certificate object are carried next to the
 * issuer id.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.enumeration.CompanyCertificateType;
import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class CompanyCertificateInfo extends ExpirableInfo {
	private static final long serialVersionUID = 1L;
	private String companyId;
	private String issuerId;
	private Date  issueDate;
	private String path = null;
	private String passphrase = null;
	private String status = null;
	private String type = null;
	private UserInfo issuerInfo;
	private Certificate certificate;


	public CompanyCertificateInfo() {
		// Required properties cover the company, the issuer, the path, the passphrase, the status
		// and the type. Issue date and the validity window are not listed.
		requiredFields = new String[] {"companyId", "issuerId", "path", "passphrase", "status", "type"};
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getIssuerId() {
		return issuerId;
	}

	public void setIssuerId(String issuerId) {
		this.issuerId = issuerId;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}

	@JsonIgnore
	public void setStatus(SecurityCredentialStatus status) {
		this.status = StringUtil.getString(status);
	}

	/**
	 * Matches when the stored string and the enum agree under StringUtil.equal, so a status set
	 * through either setter can be checked this way.
	 */
	public boolean hasStatus(SecurityCredentialStatus status) {
		return StringUtil.equal(this.status, status);
	}

	public String getType() {
		return type;
	}

	/**
	 * Same arrangement as status: the String setter binds from JSON and the enum setter below is
	 * ignored.
	 */
	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonIgnore
	public void setType(CompanyCertificateType type) {
		this.type = StringUtil.getString(type);
	}

	public boolean hasType(CompanyCertificateType type) {
		return StringUtil.equal(this.type, type);
	}

	public UserInfo getIssuerInfo() {
		return issuerInfo;
	}

	public void setIssuerInfo(UserInfo issuerInfo) {
		this.issuerInfo = issuerInfo;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}
}
