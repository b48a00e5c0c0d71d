/*
 * Registers a new user by copying UserRegistrationInfo into a registration request, together with
 * details about the local machine. The result's userExists flag is stored on the client, so
 * callers can read it after register returns. The return value only reports whether the result
 * status was 0.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.HardwareUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.parameter.common.RegistrationServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.RegistrationServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegistrationClient extends ServiceClient
{
    private static final Logger logger = LogManager.getLogger(RegistrationClient.class);
    /**
     * Set only from a non-null registration result; a call that returns no result leaves the
     * previous value in place.
     */
    private boolean userExists;

    public boolean isUserExists()
    {
        return userExists;
    }

    public void setUserExists(boolean userExists)
    {
        this.userExists = userExists;
    }

    public RegistrationClient()
    {
        super();
    }

    public RegistrationClient(CoreServiceProxyManager manager)
    {
        super(manager);
    }
    
    public boolean register(UserRegistrationInfo userInfo)
    {
        // The service type and a non-empty username are required; the other fields may be null and
        // are copied as they are.
        if(userInfo == null || userInfo.getServiceType() == null || StringUtil.isNullOrEmpty( userInfo.getUsername() ))
        {
            logger.warn("Service/User details not given or username is empty.");
            status = 100002;
            return false;
        }

        RegistrationServiceRequest request = new RegistrationServiceRequest();
        
        String osName = System.getProperty("os.name");
        String osVer = System.getProperty("os.version");
        
        // The service field is the enum constant's name in lower case, so a constant named BASIC
        // is sent as "basic"; lowercasing uses the default locale.
        request.setService(userInfo.getServiceType().name().toLowerCase());
        // The referrer is the OS name and version joined by a space, such as "Linux 5.15"; a
        // missing property appears as "null".
        request.setReferrer(osName + " " + osVer);
        request.setClientIp( HardwareUtil.getIpAddress() );
        request.setCouponCode( userInfo.getCouponCode() );
        request.setDescription( userInfo.getDescription() );
        request.setFirstName( userInfo.getFirstName() );
        request.setLastName( userInfo.getLastName() );
        request.setPhoneNumber( userInfo.getPhoneNumber() );
        request.setTitle( userInfo.getTitle() );
        request.setUsername(userInfo.getUsername());
        request.setPassword(userInfo.getPassword());
        
        RegistrationServiceResult result = getResult(request, RegistrationServiceResult.class);
        if(result != null)
            setUserExists( result.userExists );
        
        return result == null ? false : result.status == 0;
    }
}
