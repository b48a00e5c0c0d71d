/*
 * Serves as a base for request and result parameters, holding a lazily generated request id and
 * validator error codes. The JSON methods never throw: if JsonUtil fails, they return the JSON
 * error text for status 1015.
 */
package com.belvivik.coreproxy.ws.parameter;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;

import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the base class for all service parameters including request and results.
 * 
 */

public class ServiceParameter
{	
	@SuppressWarnings("unused")
	private static final Logger logger = LogManager.getLogger(ServiceParameter.class);

	protected String requestId ;
	
	/**
	 * Filled or extended by ServiceRequest.validate(Validator, Object) when a checked object
	 * reports errors.
	 */
	protected List<Integer> validatorErrors = null ;
	
	public ServiceParameter()
	{
	}
	
	public byte[] toJson()
	{
		byte[] result = null ;
		try
		{
			result = JsonUtil.toJson(this);
		}
		catch(Exception exc)
		{
			// Any serialization failure becomes the status-1015 error payload instead of an
			// exception.
			result = StatusCode.getJsonErrorString(1015).getBytes();
		}
		return result ;
	}
	
	public String toJsonString()
	{
		String result = null ;
		try
		{
			result = JsonUtil.toJsonString(this);
		}
		catch(Exception exc)
		{
			result = StatusCode.getJsonErrorString(1015);
		}
		return result ;
	}
	
	public String getRequestId()
	{
		// The id is generated at most once per instance, so every later call, including logging
		// and serialization, sees the same value.
		if(requestId != null) return requestId ;
		
		// Return the random number as a hex string.
		Random random = new Random();
		requestId = StringUtil.getHexString(random.nextLong());
		return requestId ;
	}
	
	public void setRequestId(String requestId)
	{
		// Null or empty ids are ignored, so an existing or generated id is not cleared by blank
		// input.
		if(StringUtil.isNullOrEmpty(requestId)) return ;
		this.requestId = requestId ;
	}
	
	public List<Integer> getValidatorErrors()
	{
		return validatorErrors;
	}

	public void setValidatorErrors(List<Integer> validatorErrors)
	{
		this.validatorErrors = validatorErrors;
	}
	
}
