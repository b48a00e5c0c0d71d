/*
 * Logs a user in with an OAuth provider token and hands session handling to an AuthClient.
 * setManager both stores the manager and creates or repoints the one AuthClient, which logout and
 * both renew methods delegate to. login reads the user credential, gets a timestamp for the
 * username from the manager, signs a token-login request and sends it. On success it passes the
 * result to the AuthClient and marks the manager online. validateCredential checks locally that
 * client id and key, provider and token are all present.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.parameter.common.OAuthLoginServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.OAuthLoginServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyStatus;

import java.security.SecureRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OAuthLoginClient extends ServiceClient implements AuthProvider
{
    private static Logger logger = LogManager.getLogger(OAuthLoginClient.class);
    public static final String NAME = "oauth";

    /**
     * Assigned only in setManager, so logout and both renew methods depend on setManager having
     * run first.
     */
    private AuthClient authClient;

    public OAuthLoginClient()
    {
        super();
    }

    public OAuthLoginClient(CoreServiceProxyManager manager)
    {
        super(manager);
    }

    /**
     * The first call builds the AuthClient with this manager; later calls only point the existing
     * one at the new manager, so this client and its AuthClient keep the same manager.
     */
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
        logger.trace( "login using user credential {}", userCredential );
    
        // Authentication validations
        timestamp = manager.getTimestamp(userCredential.getUsername());
        // A non-positive timestamp for the username stops the login with status 100004 before any
        // request is built.
        if(timestamp <= 0)
        {
            status = 100004;
            return false;
        }

        // Login request
        OAuthLoginServiceRequest.TokenLogin request = new OAuthLoginServiceRequest.TokenLogin();
        request.setUserCredential(userCredential);
        // The nonce is a fresh random long written in base 32, so 1024 becomes "100"; negative
        // values keep a leading minus sign.
        request.setNonce(Long.toString(new SecureRandom().nextLong(), 32));
        request.setTimestamp(timestamp);
        request.setClientId(userCredential.getClientId());
        request.setToken( userCredential.getOAuthToken() );
        request.setProvider(userCredential.getProvider());
        
        // Make authentication signature
        try
        {
            String msg = request.getAuthString();
            // The signing key is the client key followed directly by the endpoint key, and the
            // signature is computed from the auth string only after every other request field has
            // been set.
            String key = userCredential.getClientKey() + userCredential.getEndpointKey();
            signature = ce.simpleHmac(msg, StringUtil.getByteArray(key));
            request.setSignature(signature);
        }
        catch(Exception e)
        {
            logger.error("Failed to compute user login signature.", e);
            // A signing failure returns false without changing status.
            return false;
        }

        // Login
        OAuthLoginServiceResult.TokenLogin result = getResult(request, OAuthLoginServiceResult.TokenLogin.class);
        
        if(result == null)
            return false;
        
        // The user status is copied onto the credential before the status check, so it is recorded
        // even when the login fails.
        userCredential.setUserStatus(result.userStatus);
        
        // A non-zero result status returns false before the AuthClient is updated or the manager
        // is set online; both happen only on status 0.
        if(result.status != 0)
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
        // Checks run in order: credential present, then client id and key, then provider and
        // token; the first failure sets status 100002 and returns false.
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

        if(StringUtil.isNullOrEmpty(credential.getProvider()) || StringUtil.isNullOrEmpty(credential.getOAuthToken()))
        {
            logger.warn("OAuth provider/token cannot be empty.");
            status = 100002;
            return false;
        }
        else
            return true;
    }
}
