package com.belvivik.cmpproxy.ws.proxy.parameter;

import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class wraps parameters that are used when logging into an account.
 * 
 */
public class CmpLoginRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(CmpLoginRequest.class);
	
	private CmpAuthMethod method;
	private String gateway;
	private String systemId;
	private String userId;
	private String password;
	private long oneTimePasscode = 0;
	private String token;	// token used for token authentication

	@Override
	public boolean isValid() {
		if (StringUtil.isNullOrEmpty(gateway)) {
			logger.warn("Gateway cannot be empty.");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(systemId)) {
			logger.warn("System ID cannot be empty.");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(userId)) {
			logger.warn("User ID cannot be empty.");
			return false;
		}
		else if (method == null) {
			logger.warn("Authentication method cannot be null.");
			return false;
		}
		else if (method == CmpAuthMethod.PASSWORD || method == CmpAuthMethod.OTP) {
			if (StringUtil.isNullOrEmpty(password)) {
				logger.warn("Password cannot be empty.");
				return false;
			}
		}
		
		if (method == CmpAuthMethod.OTP && oneTimePasscode <= 0) {
			logger.warn("OTP is invalid.");
			return false;
		}
		else if (method == CmpAuthMethod.TOKEN && StringUtil.isNullOrEmpty(token)) {
			logger.warn("CMP token cannot be empty.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Get gateway.
	 * @return
	 */
	public String getGateway() {
		return gateway;
	}
	
	/**
	 * Set gateway.
	 * @param gateway
	 */
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	
	/**
	 * Get system ID.
	 * @return
	 */
	public String getSystemId() {
		return systemId;
	}
	
	/**
	 * Set system ID.
	 * @param systemId
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	
	/**
	 * Get user ID.
	 * @return
	 */
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Set user ID.
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Get password.
	 * @return
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Set password.
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Get one-time passcode.
	 * @return
	 */
	public long getOneTimePasscode() {
		return oneTimePasscode;
	}

	/**
	 * Set one-time passcode.
	 * @param oneTimePasscode
	 */
	public void setOneTimePasscode(long oneTimePasscode) {
		this.oneTimePasscode = oneTimePasscode;
	}

	/**
	 * Get CMP authentication method.
	 * @return
	 */
	public CmpAuthMethod getMethod() {
		return method;
	}

	/**
	 * Set CMP authentication method.
	 * @param method
	 */
	public void setMethod(CmpAuthMethod method) {
		this.method = method;
	}

	/**
	 * Get token used for token authentication.
	 * @return
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Set token used for token authentication.
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}
}
