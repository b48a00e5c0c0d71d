/*
 * Authenticated role service requests under /role, arranged as nested subclasses so that each one
 * inherits fields, getters and annotations from its parent. Read marks the READ type, and ListAll
 * adds nothing to it. GetUserCircle adds user and circleId path parameters, and both are named for
 * authentication. Assign extends GetUserCircle with a role path parameter and the UPDATE type,
 * while Revoke reuses GetUserCircle's parameters with the DELETE type.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.RoleType;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("RoleService")
@ServicePath("/role")
@Authentication(required=true)
@Version(0.3)
public class RoleServiceRequest extends ServiceRequest
{
    @RequestType(RequestType.ServiceRequestType.READ)
    public static class Read extends RoleServiceRequest { }
    
    public static class ListAll extends Read { }
    
    @ServicePath("/{user}/{circleId}")
    @Authentication(params = { "user", "circleId" })
    public static class GetUserCircle extends Read
    {
        protected String user;
        protected String circleId;

        @ServiceParam(type = ServiceParam.Type.PATH, allowEmpty = false,
                validationError = 2005)
        public String getUser() { return user; }
        public void setUser(String user) { this.user = user; }
        
        @ServiceParam(type = ServiceParam.Type.PATH, allowEmpty = false,
                validationError = 2008)
        public String getCircleId() { return circleId; }
        public void setCircleId(String circleId) { this.circleId = circleId; }
    }
    
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @ServicePath("/{role}")
    @Authentication(params="role")
    public static class Assign extends GetUserCircle
    {
        protected RoleType role;
        
        @ServiceParam(type = ServiceParam.Type.PATH, allowEmpty = false,
                validationError = 2016)
        public RoleType getRole() { return role; }
        public void setRole(RoleType role) { this.role = role; }
        /**
         * String overload for role names; the conversion to RoleType is left to
         * StringUtil.getEnum.
         */
        public void setRole(String roleName)
        {
        	this.role = StringUtil.getEnum(RoleType.class, roleName);
        }
    }
    
    @RequestType(RequestType.ServiceRequestType.DELETE)
    public static class Revoke extends GetUserCircle { }
}
