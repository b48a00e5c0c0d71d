/*
 * Reads and changes users' roles within circles as an authenticated client. Each method builds one
 * role request, sends it through the inherited getResult, and reads the list, role name or status
 * from the result. Methods that take a user and circle id reject empty values locally with status
 * 100002 and make no service call; assign also needs a role.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.enumeration.RoleType;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.RoleInfo;
import com.belvivik.coreproxy.ws.parameter.common.RoleServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.RoleServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RoleClient extends AuthenticatedServiceClient
{
    private static final Logger logger = LogManager.getLogger(RoleClient.class);

    public RoleClient()
    {
        super();
    }

    public RoleClient(CoreServiceProxyManager manager)
    {
        super(manager);
    }
    
    /**
     * Takes no arguments and returns the service's full role list, or null when no result comes
     * back.
     */
    public List<RoleInfo> getAllRoles()
    {
        RoleServiceRequest.ListAll request = new RoleServiceRequest.ListAll();
        RoleServiceResult.ListAll result = getResult(request, RoleServiceResult.ListAll.class);

        return result == null ? null : result.list;
    }
    
    /**
     * Returns the role as a plain string, not a RoleType, and null for empty input or when no
     * result comes back.
     */
    public String getRoleInCircle(String user, String circleId)
    {
        if(StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(circleId))
        {
            status = 100002;
            return null;
        }
        
        RoleServiceRequest.GetUserCircle request = new RoleServiceRequest.GetUserCircle();
        request.setUser(user);
        request.setCircleId(circleId);
        RoleServiceResult.GetUserCircle result = getResult(request, RoleServiceResult.GetUserCircle.class);

        return result == null ? null : result.role;
    }

    /**
     * Success means a result came back with status 0; this is the only method here that logs its
     * argument failure.
     */
    public boolean assign(String user, String circleId, RoleType role)
    {
        if(StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(circleId) || role == null)
        {
            logger.warn( "User/circleId/role cannot be null/emtpy" );
            status = 100002;
            return false;
        }

        RoleServiceRequest.Assign request = new RoleServiceRequest.Assign();
        request.setUser(user);
        request.setCircleId(circleId);
        request.setRole(role);
        RoleServiceResult.Assign result = getResult(request, RoleServiceResult.Assign.class);

        return result == null ? false : result.status == 0;
    }

    /**
     * No role is sent; the request carries only the user and circle id, and success again needs a
     * result with status 0.
     */
    public boolean revoke(String user, String circleId)
    {
        if(StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(circleId))
        {
            status = 100002;
            return false;
        }

        RoleServiceRequest.Revoke request = new RoleServiceRequest.Revoke();
        request.setUser(user);
        request.setCircleId(circleId);
        RoleServiceResult.Revoke result = getResult(request, RoleServiceResult.Revoke.class);

        return result == null ? false : result.status == 0;
    }
}
