package com.belvivik.coreproxy.ws.parameter;

/**
 * Base Service results class
 * 
 */

public class ServiceResult extends ServiceParameter
{	
	public int   status  = 0 ;
	
	public ServiceResult()
	{
		super();
	}
}
