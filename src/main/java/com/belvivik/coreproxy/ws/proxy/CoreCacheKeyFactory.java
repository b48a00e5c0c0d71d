/*
 * Builds slash-separated cache key strings: each public method passes a fixed category segment
 * plus identifiers to getKey, which joins them into a path such as "/folderinfo/f1/c1". The report
 * and event methods first decide whether a request is cachable at all. They return null for later
 * pages or filtered queries, and otherwise fold their identifying fields into one segment.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.common.ws.criteria.UserEventCriteria;
import com.belvivik.common.ws.report.ReportParam;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoreCacheKeyFactory 
{
	public static final String USER_INFO_PATH = "users";
	
	/**
	 * Null or empty segments are skipped, each kept segment gets a leading slash, and backslashes
	 * become slashes, so getKey("a", null, "b\\c") gives "/a/b/c". With no arguments the key is
	 * "/cache"; if every segment is empty the result is an empty string.
	 */
	public static String getKey(String... folders)
	{
		if (folders == null || folders.length == 0)
			folders = new String[]{"cache"};
		
		StringBuilder sb = new StringBuilder();
		for (String s : folders)
		{
			if (StringUtil.isNullOrEmpty(s))
				continue;

			s = s.replace("^[\\s\\\\/]*(.*)[\\s\\\\/]*$", "$1");
			if (StringUtil.isNullOrEmpty(s))
				continue;
			
			sb.append("/");
			sb.append(s.replaceAll("\\\\", "/"));
		}
		// Collapses doubled slashes that arise when a segment already starts with one, e.g.
		// "/x//y" becomes "/x/y".
		return sb.toString().replaceAll("\\/+", "/");
	}

	public static String getSubFolderListCacheKey(String folderId)
	{
		return getKey("subfolders", folderId);
	}


	public static String getFolderDocumentListCacheKey(String folderId)
	{
		return getKey("folderdocs", folderId);
	}


	public static String getFolderInfoCacheKey(String folderId, String companyId)
	{
		return getKey("folderinfo", folderId, companyId);
	}

	public static String getCompanyCirclesCacheKey(String companyId)
	{
		return getKey("company-circles", companyId);
	}

	public static String getUserEndpointCacheKey(String userId)
	{
		return getKey("endpoint", userId);
	}

	public static String getInboxItemsCacheKey(String userId)
	{
		return getKey("inbox", userId);
	}

	public static String getOutboxItemsCacheKey(String userId, String companyId)
	{
		return getKey("outbox", userId, companyId);
	}


	public static String getCompanyUserListCacheKey(String companyId)
	{
		return getKey("company-users", companyId);
	}

	public static String getLicenseKey(String companyId, String type)
	{
		return getKey("license", companyId, type);
	}

	public static String getUserCertCacheKey(String userId)
	{
		return getKey("certificate", userId);
	}


	public static String getReportCacheKey(ReportParam param)
	{
		if (param == null)
			return null;
		
		//Do not cache beyond first page.
		if (param.getOffset() != null && param.getOffset() != 0)
			return null;
		
		// Concatenates the record type's simple name, companyId, userId and formatted dates
		// without separators, e.g. type "X", companyId "c1", userId "u2" give "/report/Xc1u2".
		StringBuilder sb = new StringBuilder();

		sb.append(param.getRecordType().getSimpleName());

		if (param.getParam("companyId") != null)
			sb.append(param.getParam("companyId"));

		if (param.getParam("userId") != null)
			sb.append(param.getParam("userId"));

		// Dates are cut to day precision, so requests differing only in time of day share a key.
		if (param.getParam("start") != null)
		{
			Date value = (Date)param.getParam("start");
			sb.append("start").append(new SimpleDateFormat("yyyy-MM-dd").format(value));
		}

		if (param.getParam("end") != null)
		{
			Date value = (Date)param.getParam("end");
			sb.append("end").append(new SimpleDateFormat("yyyy-MM-dd").format(value));
		}

		return getKey("report", sb.toString());
	}
	
	/**
	 * Returns null for null or non-cachable criteria; otherwise joins companyId, userId and
	 * username into one segment, e.g. companyId "c1" and username "bob" give "/user-event/c1bob",
	 * and all three null give "/user-event".
	 */
	public static String getEventCacheKey(UserEventCriteria criteria)
	{
		if (criteria == null)
			return null;
		
		StringBuilder sb = new StringBuilder();

		if (!isCachable(criteria))
			return null;

		if (criteria.getCompanyId() != null)
			sb.append(criteria.getCompanyId());

		if (criteria.getUserId() != null)
			sb.append(criteria.getUserId());
		
		if (criteria.getUsername() != null)
			sb.append(criteria.getUsername());
		
		return getKey("user-event", sb.toString()); 
	}
	
	/**
	 * Cachable only on the first page with none of the listed filters set; companyId, userId and
	 * username go unchecked because they become part of the key.
	 */
	private static boolean isCachable(UserEventCriteria eventCriteria)
	{
		if (eventCriteria == null)
			return false;
		
		if (eventCriteria.getOffset() != null && eventCriteria.getOffset() != 0)
			return false;

		if (	   eventCriteria.getAssetTag() == null 
				&& eventCriteria.getCircle() == null
				&& eventCriteria.getDate() == null
				&& eventCriteria.getEndpointId() == null
				&& eventCriteria.getId() == null
				&& eventCriteria.getIpAddr() == null 
				&& eventCriteria.getOrderBy() == null
				&& eventCriteria.getStatus() == null
				&& eventCriteria.getType() == null)
			return true;
		else
			return false;
	}

	/**
	 * Same rule as the user-event overload with more filters, the first-page offset test folded
	 * into the same condition.
	 */
	private static boolean isCachable(DocumentEventCriteria eventCriteria)
	{
		if (eventCriteria == null)
			return false;
		
		if (	   eventCriteria.getAssetTag() == null 
				&& eventCriteria.getCircle() == null
				&& eventCriteria.getDate() == null
				&& eventCriteria.getEndpointId() == null
				&& eventCriteria.getFormat() == null
				&& eventCriteria.getId() == null
				&& eventCriteria.getIpAddr() == null
				&& eventCriteria.getName() == null
				&& eventCriteria.getOldDocumentId() == null
				&& eventCriteria.getOrderBy() == null
				&& eventCriteria.getOwnerId() == null
				&& eventCriteria.getOwnerUsername() == null
				&& eventCriteria.getPath() == null
				&& eventCriteria.getRevision() == null 
				&& eventCriteria.getStatus() == null
				&& eventCriteria.getType() == null
				&& (eventCriteria.getOffset() == null || eventCriteria.getOffset() == 0))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Concatenates companyId, documentId, userId and username without separators, e.g. documentId
	 * "d1" and userId "u2" give "/document-event/d1u2".
	 */
	public static String getEventCacheKey(DocumentEventCriteria criteria)
	{
		if (criteria == null)
			return null;
		
		StringBuilder sb = new StringBuilder();

		if (!isCachable(criteria))
			return null;

		if (criteria.getCompanyId() != null)
			sb.append(criteria.getCompanyId());

		if (criteria.getDocumentId() != null)
			sb.append(criteria.getDocumentId());
		
		if (criteria.getUserId() != null)
			sb.append(criteria.getUserId());
		
		if (criteria.getUsername() != null)
			sb.append(criteria.getUsername());
		
		return getKey("document-event", sb.toString()); 
	}
	
	/**
	 * Unlike the other factories this is an instance method, so it needs an object to call; it
	 * yields "/users/<userId>".
	 */
	public String getUserInfoKey(String userId)
	{
		return getKey(USER_INFO_PATH, userId);
	}
	
	public static String getPublicCertKey(String userId){
		return getKey("pubcert", userId);
	}
}
