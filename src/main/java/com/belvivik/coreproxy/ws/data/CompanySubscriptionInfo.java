/*
 * Holds a company's subscription to a service, including the validity window inherited from
 * ExpirableInfo. It carries ids for the service, company, approver and creator, plus optional
 * resolved objects used for display helpers that return null when the object is absent.
 * serviceInfo and serviceLicense start as empty objects rather than null. Status is a string with
 * enum setter and check.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.config.ServiceLicense;
import com.belvivik.common.enumeration.SubscriptionStatus;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class CompanySubscriptionInfo extends ExpirableInfo {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty ServiceInfo, so getServiceName returns that object's name rather than
	 * null unless null is set explicitly.
	 */
	private ServiceInfo serviceInfo = new ServiceInfo();
	private String serviceId;

	private String companyId;
	private String approverId;
	private String creatorId;
	private String status;

	private Date requested;
	private Date approved;

	/**
	 * Starts as an empty license, so callers reading it get an object even when none was supplied.
	 */
	private ServiceLicense serviceLicense = new ServiceLicense();
	
	private CompanyInfo company;
	private UserInfo creator;
	private UserInfo approver;
	
	public CompanySubscriptionInfo() {
		// Required properties are the ids and the status; requested, approved and the validity
		// dates are optional.
		requiredFields = new String[] {"companyId", "approverId", "creatorId", "serviceId", "status"};
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getApproverId() {
		return approverId;
	}

	public void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Enum overload is hidden from Jackson; it stores the enum in string form through
	 * StringUtil.getString, which is the same field the String setter fills.
	 */
	@JsonIgnore
	public void setStatus(SubscriptionStatus status) {
		this.status = StringUtil.getString(status);		
	}

	public boolean hasStatus(SubscriptionStatus status) {
		return StringUtil.equal(this.status, status);
	}
	
	public Date getRequested() {
		return requested;
	}

	public void setRequested(Date requested) {
		this.requested = requested;
	}

	public Date getApproved() {
		return approved;
	}

	public void setApproved(Date approved) {
		this.approved = approved;
	}

	public ServiceLicense getServiceLicense() {
		return serviceLicense;
	}

	public void setServiceLicense(ServiceLicense serviceLicense) {
		this.serviceLicense = serviceLicense;
	}

	/**
	 * The company, creator and approver objects are attached after loading and excluded from JSON;
	 * only their ids travel.
	 */
	@JsonIgnore
	public CompanyInfo getCompany() {
		return company;
	}

	@JsonIgnore
	public void setCompany(CompanyInfo company) {
		this.company = company;
	}

	@JsonIgnore
	public UserInfo getCreator() {
		return creator;
	}

	@JsonIgnore
	public void setCreator(UserInfo creator) {
		this.creator = creator;
	}

	@JsonIgnore
	public UserInfo getApprover() {
		return approver;
	}

	@JsonIgnore
	public void setApprover(UserInfo approver) {
		this.approver = approver;
	}
	
	@JsonIgnore
	public String getServiceName() {
		return serviceInfo == null ? null : serviceInfo.getName();
	}

	@JsonIgnore
	public String getCompanyName() {
		return company == null ? null : company.getName();
	}

	/**
	 * Returns null when no creator object is attached, even if creatorId is set.
	 */
	@JsonIgnore
	public String getCreatorUsername() {
		return creator == null ? null : creator.getUsername();
	}

	@JsonIgnore
	public String getApproverUsername() {
		return approver == null ? null : approver.getUsername();
	}
}
