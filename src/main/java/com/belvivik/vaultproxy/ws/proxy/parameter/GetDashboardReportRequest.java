/*
 * Carries the filters of a dashboard report request: the record type that selects the report,
 * optional company and user ids, a date range and paging values. isValid accepts the request once
 * the base checks pass and a record type is set.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter for a dashboard report: the record type names the report.
 */
public class GetDashboardReportRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(GetDashboardReportRequest.class);

	private Class<?> recordType;
	private String companyId;
	private String userId;
	private Date start;
	private Date end;
	/**
	 * Boxed Integers keep "not set" (null) apart from zero; this class puts no range rule on
	 * offset or limit, and no ordering rule on start and end.
	 */
	private Integer offset;
	private Integer limit;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// The record type is the only required field; every other filter, including both dates,
		// may be null.
		if (recordType == null)
		{
			logger.warn("Record type cannot be null.");
			return false;
		}
		return true;
	}

	public Class<?> getRecordType()
	{
		return recordType;
	}

	public void setRecordType(Class<?> recordType)
	{
		this.recordType = recordType;
	}

	public String getCompanyId()
	{
		return companyId;
	}

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public Date getStart()
	{
		return start;
	}

	public void setStart(Date start)
	{
		this.start = start;
	}

	public Date getEnd()
	{
		return end;
	}

	public void setEnd(Date end)
	{
		this.end = end;
	}

	public Integer getOffset()
	{
		return offset;
	}

	public void setOffset(Integer offset)
	{
		this.offset = offset;
	}

	public Integer getLimit()
	{
		return limit;
	}

	public void setLimit(Integer limit)
	{
		this.limit = limit;
	}
}
