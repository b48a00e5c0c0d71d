/*
 * Defines a service request that adds a required, non-empty "moduleName" parameter. Because the
 * name is also listed in its Authentication params, the module name is added to the annotated part
 * of the auth string.
 */
package com.belvivik.coreproxy.ws.parameter;

import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.ServiceParam;

/**
 * Base class for all composite service requests
 * 
 */

@Authentication(params = { "moduleName"})
public class CompositeServiceRequest extends ServiceRequest
{
	protected String moduleName  ;
	
	public CompositeServiceRequest()
	{
		super() ;
	}
	
	// Chains through this() before setting the field, so any base setup in ServiceRequest runs
	// before the module name is set.
	public CompositeServiceRequest(String moduleName)
	{
		this() ;
		setModuleName(moduleName);
	}

	@ServiceParam (name = "moduleName", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
	public String getModuleName()
	{
		return moduleName;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}
}
