/*
 * Runs a CMP login. login wraps the request in a ProxyWorker whose doWork calls doCmpLogin, and
 * hands it to the manager's dispatch. doCmpLogin checks the request and stores the username,
 * password and login mode in the manager's ServiceProxyContext. It then builds a CmpAuthRequest,
 * stores it through CmpUtil along with a token for the TOKEN method, and calls startLogin to fill
 * the result.
 */
package com.belvivik.cmpproxy.ws.proxy;

import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpproxy.ws.proxy.parameter.CmpLoginRequest;
import com.belvivik.cmpproxy.ws.proxy.parameter.CmpLoginResult;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.LoginProxy;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.ServiceProxyContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmpLoginProxy extends LoginProxy {
	private static final Logger logger = LogManager.getLogger(CmpLoginProxy.class);

	public CmpLoginProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	
	public void login(final CmpLoginRequest loginRequest) {
		ProxyWorker<CmpLoginRequest,CmpLoginResult> proxy = new ProxyWorker<CmpLoginRequest,CmpLoginResult>(this,loginRequest) {
			@Override
			public CmpLoginResult doWork(CmpLoginRequest request) {
				return CmpLoginProxy.this.doCmpLogin(request);
			}
		};
		this.manager.dispatch(proxy);
	}
	
	public CmpLoginResult doCmpLogin(CmpLoginRequest request) {
		CmpLoginResult result = new CmpLoginResult();
		// A null or invalid request returns status 100002 before the shared context is touched.
		if ((request == null) || (!request.isValid())) {
			logger.warn("Login request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		ServiceProxyContext ctx = this.manager.getContext();
		ctx.setUsername(request.getUserId());
		ctx.setPassword(request.getPassword());
		// TOKEN and PASSWORD share one login mode. Any other method returns 100002 after the
		// username and password are already set on ctx.
		switch (request.getMethod()) {
		case TOKEN:
		case PASSWORD:
			ctx.setLoginMode("LOGIN_MODE_CMP_TOKEN");
			break;
		case OTP:
			ctx.setLoginMode("LOGIN_MODE_CMP_OTP");
			break;
		default:
			logger.warn("Authentication method not supported: {}",request.getMethod());
			result.setStatus(100002);
			return result;
		}
		// The context is written back only once a supported mode is chosen, so startLogin sees the
		// credentials together with that mode.
		this.manager.setContext(ctx);
		
		CmpAuthRequest authRequest = new CmpAuthRequest();
		authRequest.setMethod(request.getMethod());
		authRequest.setGateway(request.getGateway());
		authRequest.setSystemId(request.getSystemId());
		authRequest.setUserId(request.getUserId());
		authRequest.setOtp(request.getOneTimePasscode());
		CmpUtil.setCmpCredential(this.manager, authRequest);
		// Only TOKEN logins store a token.
		if (request.getMethod() == CmpAuthMethod.TOKEN) {
			CmpUtil.setCmpToken(this.manager, request.getToken());
		}
		
		this.startLogin(result);
		return result;
	}
}
