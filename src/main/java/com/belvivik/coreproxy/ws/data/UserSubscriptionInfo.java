/*
 * Describes a user's subscription to a service as a JSON bean built on ExpirableInfo. The service
 * is held as an embedded ServiceInfo whose id is exposed as the serviceId property, so JSON
 * carries only the id while the full service object stays internal. The user, creator and approver
 * are likewise sent only as ids. Their UserInfo objects are kept out of JSON and are used to
 * derive usernames, which stay null until those objects are attached.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.config.ServiceLicense;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

public class UserSubscriptionInfo extends ExpirableInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ServiceInfo so that getServiceId and setServiceId work before any service
	 * is attached.
	 */
	private ServiceInfo   service = new ServiceInfo();
	private String        userId;
	private String        approverId;
	private String        creatorId;
	private String        status;
	private Date          requested;
	private Date          approved;
	private String        licenseType;
	/**
	 * Starts non-null, so a new instance returns an empty ServiceLicense rather than null.
	 */
	private ServiceLicense serviceLicense = new ServiceLicense();
	
	private UserInfo user;
	private UserInfo creator;
	private UserInfo approver;

	public UserSubscriptionInfo() {
		// serviceId is listed although there is no such field; it names the property backed by the
		// embedded ServiceInfo.
		requiredFields = new String[] {"userId", "approverId", "creatorId", "serviceId", "status", "licenseType"};
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JsonIgnore
	public ServiceInfo getServiceInfo() {
		return service;
	}

	/**
	 * Replacing the ServiceInfo also changes serviceId, because that property reads the embedded
	 * object's id.
	 */
	@JsonIgnore
	public void setServiceInfo(ServiceInfo service) {
		this.service = service;
	}

	public String getServiceId() {
		return service.getId();
	}

	/**
	 * Writes into the current ServiceInfo object, so if that object came in through
	 * setServiceInfo, the caller's instance changes too.
	 */
	public void setServiceId(String serviceId) {
		this.service.setId(serviceId);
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

	public void setStatus(String status) {
		this.status = status;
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

	public String getLicenseType() {
		return licenseType;
	}
	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	@JsonIgnore
	public UserInfo getUser() {
		return user;
	}

	@JsonIgnore
	public void setUser(UserInfo user) {
		this.user = user;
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

	/**
	 * Returns null until setUser attaches the UserInfo; setting userId alone does not fill it.
	 */
	@JsonIgnore
	public String getUsername() {
		return user == null ? null : user.getUsername();
	}

	@JsonIgnore
	public String getCreatorUsername() {
		return creator == null ? null : creator.getUsername();
	}

	@JsonIgnore
	public String getApproverUsername() {
		return approver == null ? null : approver.getUsername();
	}

	@JsonIgnore
	public String getServiceName() {
		return service == null ? null : service.getName();
	}
}
