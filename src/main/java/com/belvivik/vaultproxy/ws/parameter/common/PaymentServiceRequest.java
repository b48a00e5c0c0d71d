/*
 * Describes the parameters of the payment web service under /payment, with one nested class per
 * operation. Unlike the bill requests, each nested class states its own request type and
 * authentication: the token request and the callback set required to false, while verify, delete
 * and query set it to true. RequestToken lists PAYFLOW as its single type value, the same text as
 * the callback's sub-service id. Query pairs a criteria object with its JSON text in the same way
 * as the bill requests.
 */
package com.belvivik.vaultproxy.ws.parameter.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.PaymentCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServicePath("/payment")
@ServiceName("PaymentService")
@Version(0.7)
public class PaymentServiceRequest extends ServiceRequest {

	/**
	 * Used only by Query, to warn about criteria text that fails to parse.
	 */
	private static final Logger logger = LogManager.getLogger(PaymentServiceRequest.class);
	
	public PaymentServiceRequest() {
	}

	/**
	 * Requests a payment token with authentication set to false; type, user and product are marked
	 * ALWAYS required, while details has a bare annotation with no settings.
	 */
	@ServicePath("/token")
	@SubServiceId("TOKEN")
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(required = false)
	public static class RequestToken extends PaymentServiceRequest {
		
		private String type;
		private String user;
		private String product;
		private String details;
		
		public RequestToken() {
			super();
		}

		/**
		 * @return the type
		 */
		@ServiceParam(required = ServiceParam.Required.ALWAYS, 
				includes = {"PAYFLOW"},
				validationError = 3008)
		public String getType() {
			// PAYFLOW is the single value listed in includes, the same text as PayflowCallback's
			// sub-service id.
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return the user
		 */
		@ServiceParam(required = ServiceParam.Required.ALWAYS, 
				regex = "\\b[a-zA-Z0-9._%+-:]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b", 
				validationError = 2005)		
		public String getUser() {
			// The regex describes an email-shaped value: characters from a class, an @, a domain
			// with a dot, and a final part of two to four letters, bounded by \b word boundaries.
			return user;
		}

		/**
		 * @param user the user to set
		 */
		public void setUser(String user) {
			this.user = user;
		}

		/**
		 * @return the product
		 */
		@ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false, 
				validationError = 5102)
		public String getProduct() {
			// product must be present and non-empty, and fails with code 5102.
			return product;
		}

		/**
		 * @param product the product to set
		 */
		public void setProduct(String product) {
			this.product = product;
		}

		/**
		 * @return the details
		 */
		@ServiceParam
		public String getDetails() {
			return details;
		}

		/**
		 * @param details the details to set
		 */
		public void setDetails(String details) {
			this.details = details;
		}
	}
	
	/**
	 * Receives the callback at /callback/payflow with authentication set to false; the annotation
	 * names USER1, PNREF, PPREF, RESULT and RESPMSG differ from the property names, so the getter
	 * names do not show the parameter names.
	 */
	@ServicePath("/callback/payflow")
	@SubServiceId("PAYFLOW")
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(required = false)
	public static class PayflowCallback extends PaymentServiceRequest {
		
		private String token;
		private String gatewayTransId;
		private String paypalTransId;
		private String transOutcome;
		private String respMsg;
		
		public PayflowCallback() {
			super();
		}

		/**
		 * @return the token
		 */
		@ServiceParam(name = "USER1", required = ServiceParam.Required.ALWAYS, 
				validationError = 3029)
		public String getToken() {
			// The token is read from USER1 and, alone among the callback fields, fails with code
			// 3029; PNREF, PPREF and RESULT share code 3006, and RESPMSG sets no required level.
			return token;
		}

		/**
		 * @param token the token to set
		 */
		public void setToken(String token) {
			this.token = token;
		}

		/**
		 * @return the gatewayTransId
		 */
		@ServiceParam(name = "PNREF", required = ServiceParam.Required.ALWAYS, 
				validationError = 3006)
		public String getGatewayTransId() {
			return gatewayTransId;
		}

		/**
		 * @param gatewayTransId the gatewayTransId to set
		 */
		public void setGatewayTransId(String gatewayTransId) {
			this.gatewayTransId = gatewayTransId;
		}

		/**
		 * @return the paypalTransId
		 */
		@ServiceParam(name = "PPREF", required = ServiceParam.Required.ALWAYS, 
				validationError = 3006)
		public String getPaypalTransId() {
			return paypalTransId;
		}

		/**
		 * @param paypalTransId the paypalTransId to set
		 */
		public void setPaypalTransId(String paypalTransId) {
			this.paypalTransId = paypalTransId;
		}

		/**
		 * @return the transOutcome
		 */
		@ServiceParam(name = "RESULT", required = ServiceParam.Required.ALWAYS, 
				validationError = 3006)
		public String getTransOutcome() {
			return transOutcome;
		}

		/**
		 * @param transOutcome the transOutcome to set
		 */
		public void setTransOutcome(String transOutcome) {
			this.transOutcome = transOutcome;
		}
		
		/**
		 * @return the respMsg
		 */
		@ServiceParam(name = "RESPMSG")
		public String getRespMsg() {
			return respMsg;
		}

		/**
		 * @param respMsg the respMsg to set
		 */
		public void setRespMsg(String respMsg) {
			this.respMsg = respMsg;
		}
	}
	
	/**
	 * Verifies one payment by id; authentication is required and lists id as its parameter.
	 */
	@ServicePath("/verify")
	@SubServiceId("VERIFY")
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(required = true, params = "id")
	public static class Verify extends PaymentServiceRequest {
		
		private String id;
		
		public Verify() {
			super();
		}

		/**
		 * @return the id
		 */
		@ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false, 
				regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 2003)
		public String getId() {
			// The regex accepts either 1 to 11 decimal digits or five hyphen-separated hex groups
			// of 8, 4, 4, 4 and 12 digits. Example: 4711 matches the first form, a 12-digit number
			// matches neither, and both upper- and lower-case hex pass the second.
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
	}
	
	@RequestType(RequestType.ServiceRequestType.DELETE)
	@Authentication(required = true, params = "id")
	public static class Delete extends PaymentServiceRequest {
		
		private String id;
		
		public Delete() {
			super();
		}

		/**
		 * @return the id
		 */
		@ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false, 
				regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 2003)
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
	}
	
	/**
	 * Reads payments by a PaymentCriteria carried as JSON under criteria, using the same
	 * object-and-text pairing as the bill requests.
	 */
	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(required = true, params = "criteria")
	public static class Query extends PaymentServiceRequest {

		private PaymentCriteria criteria;
		private String criteriaString;
		
		public Query() {
			super();
		}

		/**
		 * @return the criteria
		 */
		public PaymentCriteria getCriteria() {
			return criteria;
		}

		/**
		 * @param criteria the criteria to set
		 */
		public void setCriteria(PaymentCriteria criteria) {
			this.criteria = criteria;
			criteriaString = JsonUtil.toJsonString(this.criteria);
		}

		/**
		 * @return the criteriaString
		 */
		@ServiceParam(name = "criteria", required = ServiceParam.Required.ALWAYS, 
				allowEmpty = false, validationError = 1005)
		public String getCriteriaString() {
			return criteriaString;
		}

		/**
		 * @param criteriaString the criteriaString to set
		 */
		public void setCriteria(String criteriaString) {
			// Parses the text and clears it when non-empty text yields no object; the two tests
			// come in the reverse order from the bill setters, with the same outcome. Example: "{"
			// logs a warning and leaves both fields null.
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, PaymentCriteria.class);
			if (this.criteria == null && !StringUtil.isNullOrEmpty(criteriaString)) {
				logger.warn("Invalid payment criteria string: {}", criteriaString);
				this.criteriaString = null;
			}
		}
	}
}
