/*
 * Result holders for the key service. A new key request returns its id. A query returns the total,
 * the page of key requests, and maps of users and profiles keyed by string. Update has no fields
 * of its own.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.KeyRequestInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;

public class KeyServiceResult extends ServiceResult
{
	public static class RequestKey extends KeyServiceResult
	{
		public String id;
	}

	public static class QueryKeyRequest extends KeyServiceResult
	{
		public Long total;
		public List<KeyRequestInfo> list;
		public Map<String, UserInfo> users;
		public Map<String, UserProfileInfo> profiles;
	}

	public static class UpdateKeyRequest extends KeyServiceResult
	{
	}
}
