/*
 * Result holding a cached object as a JSON string, which the typed getters deserialize on demand
 * through JsonUtil.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.util.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

public class GetCacheObjectResult extends ServiceProxyResult {
	private String object;

	public String getObject() {
		return object;
	}

	public <T> T getObject(Class<T> clazz) {
		// A null type returns null without parsing.
		if (clazz == null) {
			return null;
		}
		return JsonUtil.forJsonString(object, clazz);
	}

	public <T> T getObject(TypeReference<T> ref) {
		if (ref == null) {
			return null;
		}
		return JsonUtil.forJsonString(object, ref);
	}

	public void setObject(String object) {
		this.object = object;
	}

	/**
	 * Objects are serialized to JSON on set; an argument whose static type is String binds to the
	 * String overload instead and is stored as is.
	 */
	public void setObject(Object object) {
		this.object = JsonUtil.toJsonString(object);
	}
}
