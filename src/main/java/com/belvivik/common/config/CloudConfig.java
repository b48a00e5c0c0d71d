/*
 * Holds the provider type, key id and key for cloud storage access; each is null until set. The
 * fields are protected, so subclasses can read and replace them directly.
 */
package com.belvivik.common.config;

import com.belvivik.common.enumeration.CloudType;

/**
 * Cloud storage access: provider type, key id and key.
 */
public class CloudConfig {
	protected CloudType type = null;
	protected String keyId = null;
	protected String key = null;

	public CloudType getType() {
		return type;
	}

	public void setType(CloudType type) {
		this.type = type;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
