/*
 * Request to store an object in the cache with a validity value; the object is held as given, not
 * converted to JSON here.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class PutCacheObjectRequest extends ServiceProxyRequest {
	private Object object;
	private Integer validity;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Integer getValidity() {
		return validity;
	}

	public void setValidity(Integer validity) {
		this.validity = validity;
	}
}
