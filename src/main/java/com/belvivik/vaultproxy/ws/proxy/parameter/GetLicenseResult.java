/*
 * Result object returning a list of LicenseInfo entries and a total count that is set separately.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.LicenseInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Response result for the retrieval of license information.
 */
public class GetLicenseResult extends ServiceProxyResult
{
	/**
	 * Null until setTotal is called; it is not computed from licenseInfo.
	 */
	private Long total;
	private List<LicenseInfo> licenseInfo;
	
	public GetLicenseResult()
	{
		// Starts as an empty list and setLicenseInfo ignores null, so getLicenseInfo always
		// returns a list; a result with no licenses yields an empty list rather than null.
		licenseInfo = new LinkedList<>();
	}

	public List<LicenseInfo> getLicenseInfo()
	{
		return licenseInfo;
	}
	
	public void setLicenseInfo(List<LicenseInfo> licenseInfo)
	{
		if (licenseInfo != null)
		{
			this.licenseInfo = licenseInfo;
		}
	}

	public Long getTotal() 
	{
		return total;
	}

	public void setTotal(Long total) 
	{
		this.total = total;
	}
	
}
