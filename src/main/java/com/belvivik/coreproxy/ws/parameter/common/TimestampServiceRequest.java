/*
 * Unauthenticated READ request for the service named LoginService at /login/{user}; its only
 * parameter is the optional user path value.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("LoginService")
@ServicePath("/login/{user}")
@Version(value=0.8, supported=0.1)
@Authentication(required=false) // disable authentication
@RequestType(RequestType.ServiceRequestType.READ)
public class TimestampServiceRequest extends ServiceRequest
{
    private String user;
    
    // falls back to "ts" when no user is given
    @ServiceParam(type=ServiceParam.Type.PATH)
    public String getUser() {
        // The field keeps whatever was set; only the getter substitutes, so the path value it
        // supplies is never null or empty.
        return StringUtil.isNullOrEmpty(user) ? "ts" : user;
    }

    public void setUser(String user) {
        this.user = user;
    }    
}
