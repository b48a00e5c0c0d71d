/*
 * Holds the replies of the payment service, with one nested class for each request operation under
 * the same name. Only RequestToken and Query add fields; the other replies carry nothing beyond
 * ServiceResult.
 */
package com.belvivik.vaultproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.PaymentInfo;

import java.util.List;

public class PaymentServiceResult extends ServiceResult {

	public PaymentServiceResult() {
	}
	
	public static class RequestToken extends PaymentServiceResult {
		
		/**
		 * The token issued in reply to a RequestToken call.
		 */
		public String token;
		
		public RequestToken() {
			super();
		}
	}
	
	public static class PayflowCallback extends PaymentServiceResult {

		public PayflowCallback() {
			super();
		}
	}
	
	public static class Verify extends PaymentServiceResult {
		
		public Verify() {
			super();
		}
	}
	
	public static class Delete extends PaymentServiceResult {
		
		public Delete() {
			super();
		}
	}
	
	public static class Query extends PaymentServiceResult {
		
		/**
		 * total is a nullable Long kept beside the list of PaymentInfo records named info.
		 */
		public Long total;
		public List<PaymentInfo> info;

		public Query() {
			super();
		}
	}
}
