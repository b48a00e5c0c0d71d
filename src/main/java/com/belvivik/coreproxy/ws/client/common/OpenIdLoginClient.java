/*
 * Runs a two-step OpenID login against the core service. getHandle sends an HMAC-signed request
 * carrying the callback and return address, then keeps the returned handle and auth URL. login
 * sends a signed request with a fresh nonce and the credential's OpenID handle. On success, login
 * passes the result to an AuthClient and marks the proxy manager online. Logout and renewal go
 * straight to that AuthClient, which exists only after setManager has run. Each call overwrites
 * the inherited status, timestamp and signature fields.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.parameter.common.OpenIdLoginServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.OpenIdLoginServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyStatus;

import java.security.SecureRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenIdLoginClient extends ServiceClient implements AuthProvider
{
     private static final Logger logger = LogManager.getLogger( OpenIdLoginClient.class );
    public static final String NAME = "openid";
	
	/**
	 * Created or rebound only in setManager, and dereferenced without a null check by logout and
	 * both renew methods.
	 */
	private AuthClient authClient;
    /**
     * handle and authUrl are written only by a successful getHandle; callback and returnTo are
     * sent unchanged in the handle request.
     */
    private String handle, callback, returnTo, authUrl;

    public OpenIdLoginClient()
    {
        super();
    }

    public OpenIdLoginClient(CoreServiceProxyManager manager)
    {
        super(manager);
    }

	public String getReturnTo()
    {
		return returnTo;
	}

	public void setReturnTo(String returnTo)
    {
		this.returnTo = returnTo;
	}
	
	@Override
    public void setManager(CoreServiceProxyManager manager)
	{
		super.setManager(manager);
        
        // Initialize AuthClient
        if(authClient == null)
            authClient = new AuthClient(manager);
        else
            authClient.setManager(manager);
	}

	public String getCallback()
    {
		return callback;
	}

	public void setCallback(String callback)
    {
		this.callback = callback;
	}
	
	public String getAuthUrl()
    {
		return authUrl;
	}
	
	@Override
	public String getName()
	{
	    return NAME;
	}
	
	@Override
	public boolean logout()
	{
		return authClient.logout();
	}

	@Override
	public boolean renew()
	{
		return authClient.renew();
	}
	
	@Override
	public boolean renew(Long timestamp)
	{
		return authClient.renew(timestamp);
	}

	/**
	 * Returns the new handle, or null if the manager is unset (status 100002), the timestamp is
	 * not positive (status 100004), signing throws, or the result is null or has a non-zero
	 * status.
	 */
	public String getHandle()
	{
		if(manager == null)
        {
            logger.error("Manager must be set");
            status = 100002;
            return null;
        }
		
		// Authentication validations
		timestamp = manager.getTimestamp();
        // The timestamp goes into the request and so into the auth string, which lets the
        // signature cover it.
        if(timestamp <= 0)
        {
            status = 100004;
            return null;
        }
		
        CoreUserCredential userCredential = getUserCredential();
        
		OpenIdLoginServiceRequest.RequestHandle request = new OpenIdLoginServiceRequest.RequestHandle();
        request.setUserCredential(userCredential);
		request.setTimestamp(timestamp);
		request.setClientId(userCredential.getClientId());
        request.setProvider( userCredential.getProvider() );
		request.setCallback(callback);
		request.setReturnTo(returnTo);
		
		// Make authentication signature
		try 
        {
			String msg = request.getAuthString();
			// The handle request is signed with the client key alone; login instead signs with the
			// client key followed by the endpoint key.
			String key = userCredential.getClientKey();
			signature = ce.simpleHmac(msg, StringUtil.getByteArray(key));
			request.setSignature(signature);
		}
        catch (Exception e)
        {
			logger.error("Failed to compute user login signature.", e);
			return null;
		}

		OpenIdLoginServiceResult.RequestHandle result = getResult(request, OpenIdLoginServiceResult.RequestHandle.class);
		if (result == null || result.status != 0)
		{
			return null;
		}

		// These fields are assigned only on success, so a failed call keeps the previous handle
		// and auth URL.
		handle = result.handle;
		authUrl = result.authUrl;
        
        logger.debug( "Has auth url: {}", authUrl );

		return handle;
	}
	
	@Override
	public boolean login()
	{
		if(manager == null)
        {
            logger.error("Manager must be set");
            status = 100002;
            return false;
        }
        
        CoreUserCredential userCredential = getUserCredential();
        logger.trace( "login using user credential for user {}", userCredential == null ? null : userCredential.getUserId() );

        // Authentication validations
        timestamp = manager.getTimestamp();
		if(timestamp <= 0)
		{
			status = 100004;
			return false;
		}

        // Login request
		OpenIdLoginServiceRequest.Login request = new OpenIdLoginServiceRequest.Login();
        request.setUserCredential(userCredential);
		// A random 64-bit value written in base 32: for example 32 becomes "10" and -33 becomes
		// "-11", so the nonce may start with a minus sign.
		request.setNonce(Long.toString(new SecureRandom().nextLong(), 32));
		// The handle comes from the credential, not from the handle field set by getHandle, so the
		// caller must put it on the credential first.
		request.setHandle(userCredential.getOpenIdHandle());
		request.setTimestamp(timestamp);
		request.setClientId(userCredential.getClientId());
		
		// Make authentication signature
		try 
        {
			String msg = request.getAuthString();
			// Plain string concatenation: a client key "ab" and an endpoint key "cd" give the HMAC
			// key "abcd".
			String key = userCredential.getClientKey() + userCredential.getEndpointKey();
			signature = ce.simpleHmac(msg, StringUtil.getByteArray(key));
			request.setSignature(signature);
		} 
        catch (Exception e)
        {
			logger.error("Failed to compute user login signature.", e);
			return false;
		}

		// Login
		OpenIdLoginServiceResult.Login result = getResult(request, OpenIdLoginServiceResult.Login.class);
		
		if (result == null)
		{		    
			return false;
		}
        
        // The user status is copied before the status check, so the credential reflects it even
        // when the login is rejected.
        userCredential.setUserStatus(result.userStatus);
		
		if (result.status != 0)
		{
			logger.error( "Failed to login: {}", StatusCode.toString(status) );
			return false;
		}

        // Update session
        authClient.updateUserCredential(userCredential, result);
        
        // Set online status
        manager.setStatus( ProxyStatus.ONLINE );

		return true;
	}

    @Override
    public boolean validateCredential()
    {
        // Passes only when a credential exists and its client ID, client key, provider and OpenID
        // handle are all non-empty; each failure sets status 100002.
        CoreUserCredential credential = getUserCredential();
        
        if(credential == null)
        {
            status = 100002;
            logger.warn("User credential cannot be null.");
            return false;
        }

        if(StringUtil.isNullOrEmpty(credential.getClientId()) || StringUtil.isNullOrEmpty(credential.getClientKey()))
        {
            status = 100002;
            logger.warn( "Client ID/key must be set." );
            return false;
        }

        if(StringUtil.isNullOrEmpty(credential.getProvider()) || StringUtil.isNullOrEmpty(credential.getOpenIdHandle()))
        {
            logger.warn("OpenID provider/handle cannot be empty.");
            status = 100002;
            return false;
        }
        else
            return true;
    }
}
