/*
 * Defines the four message service calls as nested request types. Annotations tie each one to the
 * /message path, to a request type, and to the parameters included in the signed auth string. Read
 * and Create take structured objects but store them as JSON text when set, so their getters hand
 * over ready strings. Update and Delete take a message id, which the class comment says may also
 * be a JSON list. Every parameter is marked required.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.MessageStatus;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.MessageCriteria;
import com.belvivik.coreproxy.ws.data.MessageInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

/**
 * Messages between users. {@code id} is one message id or a JSON list of them.
 */
@ServiceName("MessageService")
@ServicePath("/message")
@Version(0.8)
@Authentication(required=true)
public class MessageServiceRequest extends ServiceRequest {

	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(params={"criteria"})
	public static class Read extends MessageServiceRequest {
		// Stays null until setCriteria is called; because the parameter is required, sending a
		// Read without it fails validation.
		private String criteriaString = null;

		// Exposed under the parameter name 'criteria'. There is no setter that takes a string, so
		// the value can be set only through setCriteria.
		@ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1005)
		public String getCriteriaString() {
			return criteriaString;
		}

		// The JSON string is taken at call time, so later changes to the criteria object are not
		// sent unless this is called again.
		public void setCriteria(MessageCriteria criteria) {
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}
	}

	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params={"message"})
	public static class Create extends MessageServiceRequest {
		private String messageString = null;

		@ServiceParam(name="message", required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getMessageString() {
			return messageString;
		}

		// The same rule as in Read applies: the JSON is captured when this method runs, so later
		// edits to the MessageInfo are not sent.
		public void setMessage(MessageInfo message) {
			this.messageString = JsonUtil.toJsonString(message);
		}
	}

	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(params={"id", "status"})
	public static class Update extends MessageServiceRequest {
		private String id;
		// Required like id, but unlike id it carries no allowEmpty setting.
		private MessageStatus status;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		@ServiceParam(required=ServiceParam.Required.ALWAYS)
		public MessageStatus getStatus() {
			return status;
		}

		public void setStatus(MessageStatus status) {
			this.status = status;
		}
	}

	@RequestType(RequestType.ServiceRequestType.DELETE)
	@Authentication(params={"id"})
	public static class Delete extends MessageServiceRequest {
		private String id;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
