/*
 * Holds an endpoint registered to a circle, together with its validity window. Endpoint type and
 * status are strings with enum setters and checks. The resolved circle and user certificate are
 * kept out of JSON and feed the circle-name and certificate-status helpers. Required fields
 * include the id, the circle, the key, the type, the status and the asset tag.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.enumeration.EndpointStatus;
import com.belvivik.common.enumeration.EndpointType;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class EndpointInfo extends ExpirableInfo {
	private static final long serialVersionUID = 1L;
	protected String circleId;
	protected String endpointKey;
	protected String endpointType;
	protected String status;
	protected Date registration;
	protected String description;
	protected String assetTag;

	public CircleInfo circle;
	public UserCertificateInfo certificateInfo;

	public EndpointInfo() {
		requiredFields = new String[] {"id", "circleId", "endpointKey", "endpointType", "status", "assetTag"};
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getEndpointKey() {
		return endpointKey;
	}

	public void setEndpointKey(String endpointKey) {
		this.endpointKey = endpointKey;
	}

	public String getEndpointType() {
		return endpointType;
	}

	@JsonProperty("endpointType")
	public void setEndpointType(String endpointType) {
		this.endpointType = endpointType;
	}

	@JsonIgnore
	public void setEndpointType(EndpointType type) {
		this.endpointType = StringUtil.getString(type);		
	}

	@JsonIgnore
	public boolean hasEndpointType(EndpointType type) {
		return StringUtil.equal(endpointType, type);
	}
	
	public String getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}
	
	@JsonIgnore
	public void setStatus(EndpointStatus status) {
		this.status = StringUtil.getString(status);		
	}
	
	@JsonIgnore
	public boolean hasStatus(EndpointStatus status) {
		// Compares against the enum's name() directly instead of through StringUtil.equal. A null
		// argument gives false, and so does a stored status that is not exactly the constant's
		// name.
		return status != null && status.name().equals(this.status);
	}

	public Date getRegistration() {
		return registration;
	}

	public void setRegistration(Date registration) {
		this.registration = registration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAssetTag() {
		return assetTag;
	}

	public void setAssetTag(String assetTag) {
		this.assetTag = assetTag;
	}
	
	@JsonIgnore
	public CircleInfo getCircle() {
		return circle;
	}

	@JsonIgnore
	public void setCircle(CircleInfo circle) {
		this.circle = circle;
	}

	/**
	 * Returns null when no circle object is attached, even if circleId is set.
	 */
	@JsonIgnore
	public String getCircleName() {
		return circle == null ? null : circle.getName();
	}

	@JsonIgnore
	public UserCertificateInfo getCertificateInfo() {
		return certificateInfo;
	}

	@JsonIgnore
	public void setCertificateInfo(UserCertificateInfo certificateInfo) {
		this.certificateInfo = certificateInfo;
	}

	@JsonIgnore
	public String getCertStatus() {
		// With no certificate attached this returns an empty string rather than null, unlike
		// getCircleName. Callers that test for null will therefore see "" for endpoints without a
		// certificate.
		return certificateInfo == null ? "" : certificateInfo.getStatus();
	}

	@JsonIgnore
	public void setCertStatus(String certStatus) {
		// Ignored; the value is derived from certificateInfo
	}
}
