/*
 * Describes the cache service's requests as annotated nested subclasses of one request class.
 * Create carries an object and a validity, and both are named as authentication parameters. Read
 * is addressed by an access code that comes from its path.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("CacheService")
@ServicePath("/cache")
@Version(0.3)
public class CacheServiceRequest extends ServiceRequest {
	
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(required=true, params= {"object", "validity"})
	public static class Create extends CacheServiceRequest {
		protected String object;
		// Boxed type, so it stays null when no validity is supplied.
		protected Integer validity;
		
		@ServiceParam
		public String getObject() { return(object); }
		public void setObject(String object) { this.object = object; }

		@ServiceParam
		public Integer getValidity() { return(validity); }
		public void setValidity(Integer validity) { this.validity = validity; }
	}
	
	@RequestType(RequestType.ServiceRequestType.READ)
	@ServicePath("/{accessCode}")
	@Authentication(required=false)
	public static class Read extends CacheServiceRequest {
		protected String accessCode;
		
		@ServiceParam
		public String getAccessCode() { return(accessCode); }
		public void setAccessCode(String accessCode) { this.accessCode = accessCode; }
	}
}
