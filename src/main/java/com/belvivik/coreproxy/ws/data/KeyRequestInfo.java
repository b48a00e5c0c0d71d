/*
 * Carries a key request between the web service and its callers as a JSON bean. The request type
 * and status travel as plain strings, and enum overloads and has-checks let code set and test them
 * with the typed constants. The identity, network and timestamp fields are plain properties. The
 * requestor and responder users are kept out of JSON and serve only to derive display names.
 * Per-request details such as user, endpoint and document live inside a KeyRequestParam: the flat
 * accessors here read through it, return null when it is absent, and create it on the first write.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.data.KeyRequestParam;
import com.belvivik.common.enumeration.KeyRequestStatus;
import com.belvivik.common.enumeration.KeyRequestType;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class KeyRequestInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	private String type;
	private String requestorId;
	private String responderId;
	private String requestIp;
	private String clientIp;
	private String status;
	private Date   requested;
	private Date   responded;
	private String reference;
	/**
	 * Holds the request's details and may be null until a flat setter such as setUser or
	 * setEndpointId creates it.
	 */
	private KeyRequestParam params;
	
	// Referenced objects
	private UserInfo requestor;
	private UserInfo responder;

	public KeyRequestInfo() {
		// Marks type and params as the required properties through the requiredFields array
		// inherited from EntityInfo.
		requiredFields = new String[] {"type", "params"};
	}

	@JsonProperty("type")
	public String getType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}
	
	@JsonIgnore
	public void setType(KeyRequestType type) {
		// Converts the enum through StringUtil.getString so the field stays a string and
		// serializes the same way as a value set directly.
		this.type = StringUtil.getString(type);
	}
	
	@JsonIgnore
	public boolean hasType(KeyRequestType type) {
		// Delegates the comparison of the stored string with the enum constant to
		// StringUtil.equal.
		return StringUtil.equal(this.type, type);
	}
	
	public String getRequestorId() {
		return requestorId;
	}

	public void setRequestorId(String requestorId) {
		this.requestorId = requestorId;
	}

	public String getResponderId() {
		return responderId;
	}

	public void setResponderId(String responderId) {
		this.responderId = responderId;
	}

	public String getRequestIp() {
		return requestIp;
	}

	public void setRequestIp(String requestIp) {
		this.requestIp = requestIp;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * Same pattern as type: the explicit annotations keep status serialized despite the ignored
	 * enum overload.
	 */
	@JsonProperty("status")
	public String getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}
	
	@JsonIgnore
	public void setStatus(KeyRequestStatus status) {
		this.status = StringUtil.getString(status);
	}
	
	@JsonIgnore
	public boolean hasStatus(KeyRequestStatus status) {
		return StringUtil.equal(this.status, status);
	}
	
	public Date getRequested() {
		return requested;
	}

	public void setRequested(Date requested) {
		this.requested = requested;
	}
	
	public Date getResponded() {
		return responded;
	}

	public void setResponded(Date responded) {
		this.responded = responded;
	}
	
	public KeyRequestParam getParams() {
		return params;
	}
	
	public void setParams(KeyRequestParam params) {
		this.params = params;
	}
	
	public String getReference() {
		return reference;
	}
	
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	@JsonIgnore
	public UserInfo getRequestor() {
		return requestor;
	}

	@JsonIgnore
	public void setRequestor(UserInfo requestor) {
		this.requestor = requestor;
	}

	@JsonIgnore
	public UserInfo getResponder() {
		return responder;
	}

	@JsonIgnore
	public void setResponder(UserInfo responder) {
		this.responder = responder;
	}

	/**
	 * Picks the most readable label available. With no requestor object it returns requestorId,
	 * for example the raw id. Otherwise it returns the profile's full name when that is non-empty,
	 * and else the requestor's username.
	 */
	@JsonIgnore
	public String getRequestorName() {
		if (requestor == null) return requestorId;
		// UserInfo.getProfile creates an empty profile when none is set, so for a UserInfo this
		// test passes and the result depends only on whether the full name is empty.
		if (requestor.getProfile() != null) {
			String name = requestor.getProfile().getFullName();
			if (!StringUtil.isNullOrEmpty(name)) return name;
		}
		return requestor.getUsername();
	}

	@JsonIgnore
	public void setRequestorName(String requestorName) {
	}

	/**
	 * Mirrors getRequestorName for the responder: its id, then a non-empty full name, then its
	 * username.
	 */
	@JsonIgnore
	public String getResponderName() {
		if (responder == null) return responderId;
		if (responder.getProfile() != null) {
			String name = responder.getProfile().getFullName();
			if (!StringUtil.isNullOrEmpty(name)) return name;
		}
		return responder.getUsername();
	}

	@JsonIgnore
	public void setResponderName(String responderName) {
	}
	
	@JsonIgnore
	public String getUser() {
		// Reads through params, so a request without params yields null here instead of an
		// exception.
		return params == null ? null : params.getUser();
	}
	
	@JsonIgnore
	public void setUser(String user) {
		// Creating params on demand means setUser on a new instance leaves params non-null, which
		// also fills the params field listed as required.
		if (params == null) params = new KeyRequestParam();
		params.setUser(user);
	}

	@JsonIgnore
	public String getEndpointId() {
		return params == null ? null : params.getEndpointId();
	}
	
	@JsonIgnore
	public void setEndpointId(String endpointId) {
		if (params == null) params = new KeyRequestParam();
		params.setEndpointId(endpointId);
	}
	
	/**
	 * Asset tag and description come from the endpoint details inside params; this class keeps no
	 * field of its own for them.
	 */
	@JsonIgnore
	public String getAssetTag() {
		return params == null ? null : params.getEndpointAssetTag();
	}
	
	@JsonIgnore
	public void setAssetTag(String assetTag) {
	}

	@JsonIgnore
	public String getDescription() {
		return params == null ? null : params.getEndpointDescription();
	}

	@JsonIgnore
	public void setDescription(String description) {
	}

	/**
	 * The new-endpoint accessors follow the same rule: null on read without params, and params
	 * created on write.
	 */
	@JsonIgnore
	public String getNewEndpointId() {
		return params == null ? null : params.getNewEndpointId();
	}
	
	@JsonIgnore
	public void setNewEndpointId(String newEndpointId) {
		if (params == null) params = new KeyRequestParam();
		params.setNewEndpointId(newEndpointId);
	}

	@JsonIgnore
	public String getNewAssetTag() {
		return params == null ? null : params.getNewEndpointAssetTag();
	}
	
	@JsonIgnore
	public void setNewAssetTag(String newAssetTag) {
	}

	@JsonIgnore
	public String getNewDescription() {
		return params == null ? null : params.getNewEndpointDescription();
	}

	@JsonIgnore
	public void setNewDescription(String newDescription) {
	}

	@JsonIgnore
	public String getDocumentId() {
		return params == null ? null : params.getDocumentId();
	}
	
	@JsonIgnore
	public void setDocumentId(String documentId) {
		if (params == null) params = new KeyRequestParam();
		params.setDocumentId(documentId);
	}

}
