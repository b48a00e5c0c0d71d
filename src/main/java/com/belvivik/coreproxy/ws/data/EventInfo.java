/*
 * Holds one event record: what kind of event it was, when it happened, its status, and who and
 * where it came from (user name, IP address, endpoint id, asset tag). Each field is a plain string
 * or date with a matching getter and setter, and none of them is checked. Every field starts null.
 * AdminEventInfo extends this class without adding fields.
 */
package com.belvivik.coreproxy.ws.data;

import java.util.Date;

/**
 * Base of the events the service records (user events, document events).
 */
public class EventInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String eventType;
	/**
	 * The setter stores the caller's Date reference as it is and the getter returns that same
	 * reference, so changing the Date afterwards changes this record too.
	 */
	protected Date eventTimeStamp;
	protected String status;
	protected String username;
	protected String ipAddr;
	protected String endpointId;
	protected String assetTag;

	public EventInfo() {
		super();
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Date getEventTimeStamp() {
		return eventTimeStamp;
	}

	public void setEventTimeStamp(Date eventTimeStamp) {
		this.eventTimeStamp = eventTimeStamp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getEndpointId() {
		return endpointId;
	}

	public void setEndpointId(String endpointId) {
		this.endpointId = endpointId;
	}

	public String getAssetTag() {
		return assetTag;
	}

	public void setAssetTag(String assetTag) {
		this.assetTag = assetTag;
	}
}
