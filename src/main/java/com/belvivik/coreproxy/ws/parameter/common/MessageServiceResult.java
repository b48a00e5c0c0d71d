/*
 * Response shapes of the message service: Read returns a total count, a list of messages, and maps
 * of users and profiles keyed by strings, while Create, Update and Delete return nothing extra.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.MessageInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;

public class MessageServiceResult extends ServiceResult {

	public static class Read extends MessageServiceResult {
		public Long total;
		public List<MessageInfo> messages;
		public Map<String, UserInfo> users;
		public Map<String, UserProfileInfo> profiles;
	}

	public static class Create extends MessageServiceResult {
	}

	public static class Update extends MessageServiceResult {
	}

	public static class Delete extends MessageServiceResult {
	}
}
