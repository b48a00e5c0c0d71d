/*
 * Carries one message between users. The owner, sender and recipient are serialized as id strings.
 * The UserInfo objects resolved for each of them are marked JsonIgnore on both getter and setter,
 * so Jackson neither writes them nor reads them back.
 */
package com.belvivik.coreproxy.ws.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MessageInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String userId = null;
	protected String sender = null;
	protected String recipient = null;
	/**
	 * These three are for local lookups only; a Jackson JSON form of this object carries just the
	 * id strings above.
	 */
	protected UserInfo userInfo;
	protected UserInfo senderInfo;
	protected UserInfo recipientInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	@JsonIgnore
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@JsonIgnore
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@JsonIgnore
	public UserInfo getSenderInfo() {
		return senderInfo;
	}

	@JsonIgnore
	public void setSenderInfo(UserInfo senderInfo) {
		this.senderInfo = senderInfo;
	}

	@JsonIgnore
	public UserInfo getRecipientInfo() {
		return recipientInfo;
	}

	@JsonIgnore
	public void setRecipientInfo(UserInfo recipientInfo) {
		this.recipientInfo = recipientInfo;
	}
}
