package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.data.IdObject;
import com.belvivik.common.data.UuidObject;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Entity base class. Entity is different to IdObject in that it has an
 * uuid field.
 */
public class EntityInfo extends IdObject implements UuidObject, Serializable {
	private static final long serialVersionUID = 1L;
	protected String uuid;

	/** Names of the fields that must be set */
	protected String[] requiredFields;
	
	/**
	 * Getter for {@link #requiredFields}, ignored in JSON.
	 * @return
	 */
	@JsonIgnore
	public String[] getRequiredFields() {
		return requiredFields;
	}
	

	/**
	 * Setter for {@link #requiredFields}. See {@link #getRequiredFields()}.
	 */
	@JsonIgnore
	public void setRequiredFields(String[] requiredFields) {
		this.requiredFields = requiredFields;
	}


	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
