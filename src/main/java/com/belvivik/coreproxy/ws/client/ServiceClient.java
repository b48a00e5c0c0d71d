/*
 * Sends signed requests to a remote JSON web service over JAX-RS and turns the replies into
 * ServiceResult objects. The typed entry points (getResult, get, post, put, delete) all end in the
 * byte-array method, which checks setup, signs and validates requests that need a login, and
 * URL-encodes the parameters. It then sends the request with retries and reports ONLINE or OFFLINE
 * to the shared CoreServiceProxyManager. The API, the user credential and the timestamp all come
 * from that manager, so setManager must be called before any request. Status, request id,
 * signature and validator errors are instance fields that each call overwrites, so they describe
 * only the most recent request.
 */
package com.belvivik.coreproxy.ws.client;

import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.RequestType.HttpMethod;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyStatus;
import com.fasterxml.jackson.core.type.TypeReference;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceClient {
	private static Logger logger = LogManager.getLogger(ServiceClient.class);

	public static String CLIENT_VERSION = "Java Proxy";

	/**
	 * 1000 * 60 * 60 = 3,600,000 milliseconds.
	 */
	public static final long SESSION_TIMEOUT = 1000 * 60 * 60; // default is 1 hour
	/**
	 * With 3 attempts and 2000 ms between them, a dead connection costs about 6 seconds of
	 * sleeping before the call gives up.
	 */
	public static int RETRY = 3;
	public static int RETRY_INTERVAL = 2000; // milliseconds

	/**
	 * A new client is built on every attempt and closed in that attempt's finally block, so this
	 * field only points at the latest one.
	 */
	protected Client client = null;
	protected CoreServiceProxyManager manager = null;

	/**
	 * These four fields are written during a call and read back through the getters; a later call
	 * on the same instance replaces them.
	 */
	protected long timestamp = 0;
	protected String signature = null; // the HMAC signature passed in request
	protected String requestId = null; // the request id return by server
	protected int status = 0;

	protected CryptoEngine ce = CryptoEngine.getInstance();

	/**
	 * Filled from the request only when client-side validation fails.
	 */
	protected List<Integer> validatorErrors;

	public ServiceClient() {
	}

	public ServiceClient(CoreServiceProxyManager manager) {
		setManager(manager);
	}

	public CoreServiceProxyManager getManager() {
		return manager;
	}

	public void setManager(CoreServiceProxyManager manager) {
		this.manager = manager;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public int getLastStatus() {
		return status;
	}

	public String getLastStatusMessage() {
		return StatusCode.toString(this.status);
	}

	/**
	 * Default verb for each request type: CREATE becomes PUT, DELETE becomes DELETE, READ becomes
	 * GET and UPDATE becomes POST. Any other value gives null, which method rejects with status
	 * 100006.
	 */
	public HttpMethod getMethod(ServiceRequestType type) {
		switch (type) {
		case CREATE:
			return HttpMethod.PUT;
		case DELETE:
			return HttpMethod.DELETE;
		case READ:
			return HttpMethod.GET;
		case UPDATE:
			return HttpMethod.POST;
		}

		return null;
	}

	/**
	 * Returns null with status 100002 for missing arguments. Otherwise it uses the request's own
	 * verb unless that verb is DEFAULT.
	 */
	public <T extends ServiceResult> T getResult(ServiceRequest svcReq, Class<T> svcResultType) {
		if (svcReq == null || svcResultType == null) {
			this.status = 100002;
			return null;
		}

		HttpMethod method = svcReq.getHttpMethod();
		// the service call does not override the default method,
		// use the standard method associated with service request type
		if (method == HttpMethod.DEFAULT)
			method = getMethod(svcReq.getRequestType());

		return method(method, svcReq, svcResultType);
	}

	/**
	 * Same as the Class-based overload, but it also rejects a request whose type is null before
	 * anything else looks at the type.
	 */
	public <T extends ServiceResult> T getResult(ServiceRequest svcReq, TypeReference<T> serviceResultType) {
		if (svcReq == null || svcReq.getRequestType() == null || serviceResultType == null) {
			this.status = 100002;
			return null;
		}

		HttpMethod method = svcReq.getHttpMethod();
		// the service call does not override the default method,
		// use the standard method associated with service request type
		if (method == HttpMethod.DEFAULT)
			method = getMethod(svcReq.getRequestType());
		return method(method, svcReq, serviceResultType);
	}

	public <T extends ServiceResult> T get(ServiceRequest svcReq, Class<T> svcResultType) {
		return method(HttpMethod.GET, svcReq, svcResultType);
	}

	public <T extends ServiceResult> T post(ServiceRequest svcReq, Class<T> svcResultType) {
		return method(HttpMethod.POST, svcReq, svcResultType);
	}

	public <T extends ServiceResult> T put(ServiceRequest svcReq, Class<T> svcResultType) {
		return method(HttpMethod.PUT, svcReq, svcResultType);
	}

	public <T extends ServiceResult> T delete(ServiceRequest svcReq, Class<T> svcResultType) {
		return method(HttpMethod.DELETE, svcReq, svcResultType);
	}

	public <T extends ServiceResult> T get(ServiceRequest svcReq, TypeReference<T> serviceResultType) {
		return method(HttpMethod.GET, svcReq, serviceResultType);
	}

	public <T extends ServiceResult> T post(ServiceRequest svcReq, TypeReference<T> serviceResultType) {
		return method(HttpMethod.POST, svcReq, serviceResultType);
	}

	public <T extends ServiceResult> T put(ServiceRequest svcReq, TypeReference<T> serviceResultType) {
		return method(HttpMethod.PUT, svcReq, serviceResultType);
	}

	public <T extends ServiceResult> T delete(ServiceRequest svcReq, TypeReference<T> serviceResultType) {
		return method(HttpMethod.DELETE, svcReq, serviceResultType);
	}

	/**
	 * A signing failure is logged and reported as status 100005; the caller stops on false.
	 */
	protected boolean prepareCredentials(ServiceRequest svcReq) {
		if (!sign(svcReq)) {
			logger.error("Unable to sign request.");
			this.status = 100005;
			return false;
		} else
			return true;
	}

	/**
	 * Process web service request and return the raw response body.
	 */
	public byte[] method(HttpMethod method, ServiceRequest svcReq) {
		// Returns the raw reply body, or null with status set. A failed client-side validation
		// returns a serialized ServiceResult carrying the validation status instead of reaching
		// the server.
		Response serviceResponse = null;

		if (method == null || method == HttpMethod.DEFAULT || svcReq == null) {
			logger.error("Invalid service method/request.");
			this.status = 100006;
			return null;
		}

		// The credential is attached before the setup check, so the request holds whatever the
		// manager has now, even null.
		svcReq.setUserCredential(getUserCredential());

		if (!initialized(svcReq.isLoginRequired())) {
			logger.error("Service client is not initialized.");
			this.status = 100001;
			return null;
		}

		// The URL is taken before the parameters are appended; for GET and DELETE the query string
		// is added to it below.
		String svcUrl = getApi().getServiceUrl(svcReq);

		if (svcReq.isLoginRequired()) {
			// sign request
			if (!prepareCredentials(svcReq)) {
				return null;
			}

			// return immediately w/ some status code if validation fails
			this.status = svcReq.validate();
			if (this.status != 0) {
				logger.warn("request validation failed on the client side: {}", StatusCode.toString(this.status));

				validatorErrors = svcReq.getValidatorErrors();
				ServiceResult result = new ServiceResult();
				result.status = status;
				return JsonUtil.toJson(result);
			}
		}

		// Starts empty rather than null, so a request without parameters still posts an empty form
		// body.
		String urlEncodedParameters = "";

		Map<String, Object> params = svcReq.getParameters();
		if (params != null) {
			urlEncodedParameters = getEncodedParameters(params);
			// unable to encode parameters, return null
			if (urlEncodedParameters == null) {
				logger.error("Unable to url-encode parameters.");
				this.status = 100006;
				return null;
			}
		}

		// For GET and DELETE, parameters are appended to the URL
		if ((urlEncodedParameters != null && !urlEncodedParameters.isEmpty())
				&& (method == HttpMethod.GET || method == HttpMethod.DELETE)) {
			// Example: base URL plus "a=1&b=x+y" becomes "base?a=1&b=x+y". For POST and PUT the
			// same string is sent as a form body instead.
			StringBuilder svcCall = new StringBuilder();
			svcCall.append(svcUrl); // base url

			svcCall.append("?").append(urlEncodedParameters);
			svcUrl = svcCall.toString();

			logger.trace("{} {}", method, svcUrl);
		} else {
			logger.trace("{} {}", method, svcUrl);

			// Only the first 200 characters of a long body are traced.
			if (urlEncodedParameters.length() < 200)
				logger.trace("{}", urlEncodedParameters);
			else
				logger.trace("{}...(truncated)", urlEncodedParameters.substring(0, 200));
		}

		byte[] response = null;

		// retry to avoid network disconnection
		for (int i = 0; i < RETRY; i++) {
			try {
				// Cleared on each attempt so that a failed attempt leaves no value behind.
				response = null;

				client = ClientBuilder.newClient();
				WebTarget target = client.target(svcUrl);

				Invocation.Builder builder = target.request(MediaType.APPLICATION_JSON_TYPE);

				// Each verb maps to the matching JAX-RS call, and only POST and PUT send the
				// encoded parameters as a body.
				if (method == HttpMethod.POST)
					serviceResponse = builder
							.post(Entity.entity(urlEncodedParameters, MediaType.APPLICATION_FORM_URLENCODED_TYPE));
				else if (method == HttpMethod.PUT)
					serviceResponse = builder
							.put(Entity.entity(urlEncodedParameters, MediaType.APPLICATION_FORM_URLENCODED_TYPE));
				else if (method == HttpMethod.GET)
					serviceResponse = builder.get();
				else if (method == HttpMethod.DELETE)
					serviceResponse = builder.delete();
				else {
					// do nothing because the given svcMethod is not supported
				}

				logger.debug("Response status: {}, type: {}", serviceResponse.getStatus(),
						serviceResponse.getMediaType());

				// proper JSON media type not received
				if (!StringUtil.equal(serviceResponse.getMediaType(), MediaType.APPLICATION_JSON_TYPE)) {
					// A non-JSON reply stops the call without retrying, because the IOException
					// below is caught by the general handler. A text reply body is logged first to
					// help diagnosis.
					logger.warn("JSON response expected but received {}", serviceResponse.getMediaType());

					// log string text response received
					if (serviceResponse.getMediaType().toString().toLowerCase().contains("text")) {
						String text = serviceResponse.readEntity(String.class);
						logger.warn("Received response: {}", text);
					}

					throw new IOException("Server response type incorrect.");
				}
				// response code is not in the 200s, throw exception
				else if (serviceResponse.getStatus() < 200 || serviceResponse.getStatus() >= 300) {
					// The media type is checked before the status code, so a non-2xx reply with a
					// non-JSON type is reported as a type error.
					logger.error("Server responded {} for [{}]: {}", serviceResponse.getStatus(), method, svcUrl);

					throw new IOException("Server responded " + serviceResponse.getStatus());
				}

				// read response
				response = serviceResponse.readEntity(byte[].class);
			} // end try
			catch (ProcessingException e) {
				// Only transport failures (ProcessingException) are retried. If every attempt ends
				// here, the loop finishes with response still null.
				logger.error("Unable to get response from {}.", svcUrl, e);

				// take a nap then retry
				try {
					// An interrupt during the pause is logged, and the loop moves on to the next
					// attempt.
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e1) {
					logger.error("Thread interrupted. ", e1);
				}
				continue;
			} catch (Exception e) {
				// Any other failure, including both IOExceptions above, ends the call at once with
				// status 100004.
				logger.error("Unable to get response from {}", svcUrl, e);
				// do not retry further
				this.status = 100004;
				return null;
			} finally {
				// The finally block runs on every exit from the try block (continue, return or
				// normal end), so each attempt releases its response and client.
				if (serviceResponse != null) {
					serviceResponse.close();
					serviceResponse = null;
				}
				if (client != null)
					client.close();
			} // end service method call

			// stop retrying once the server has answered
			break;
		} // end retry

		// Only reached with null after all attempts failed. The proxy is then marked OFFLINE; any
		// reply read successfully marks it ONLINE.
		if (response == null) {
			logger.error("Unable to get response.");
			this.status = 100004;
			this.manager.setStatus(ProxyStatus.OFFLINE);
			return null;
		}

		// Successful request
		this.manager.setStatus(ProxyStatus.ONLINE);

		// Decoding happens only when trace logging is on, and only the first 512 characters are
		// logged for replies of 512 bytes or more.
		try {
			if (logger.isTraceEnabled()) {
				if (response.length < 512) {
					logger.trace("Got response: {}", new String(response, "utf8"));
				} else {
					logger.trace("Got response: {}", new String(response, "utf8").substring(0, 512));
				}
			}
		} catch (Exception e) {
			logger.error("Unable to decode response string as UTF-8 string.");
		}

		return response;
	}

	/**
	 * Process web service request and parse the response into the given result
	 * type.
	 */
	public <T extends ServiceResult> T method(HttpMethod method, ServiceRequest request,
			TypeReference<T> serviceResultType) {
		// A null body means status is already set by the byte-array method, so it is passed back
		// unchanged.
		byte[] response = method(method, request);
		if (response == null)
			return null;

		// A body that cannot be parsed leads logResult to status 1006, provided forJsonString
		// returns null for it.
		T result = JsonUtil.forJsonString(response, serviceResultType);

		logResult(request, result);

		return result;
	}

	/**
	 * Process web service request and parse the response into the given result
	 * class.
	 */
	public <T extends ServiceResult> T method(HttpMethod method, ServiceRequest request, Class<T> serviceResultType) {
		// Same steps as the TypeReference overload, parsing into a plain class.
		byte[] response = method(method, request);
		if (response == null)
			return null;

		T result = JsonUtil.forJsonString(response, serviceResultType);

		logResult(request, result);

		return result;
	}

	/**
	 * Copies the server's status and request id into this client, so getLastStatus reports the
	 * server's code after a parsed reply.
	 */
	protected void logResult(ServiceRequest svcReq, ServiceResult result) {
		// parse and update status
		if (result != null) {
			this.requestId = result.getRequestId();
			this.status = result.status;

			logger.info("Status {}({}) for service {}, serviceId={}, requestId={}",
					StatusCode.toString(result.status), result.status, svcReq.getServicePath(),
					svcReq.getWebServiceId(), result.getRequestId());
		} else {
			this.status = 1006;
			logger.info("Service {} returned invalid result.", svcReq.getWebServiceId());
		}
	}

	// maintain order of input params
	public String getEncodedParameters(Map<String, Object> inputParams) {
		// Builds key=value pairs joined by "&", in the map's iteration order, so an ordered map
		// such as LinkedHashMap keeps the caller's order. Example: a -> "x y", b -> 1 gives
		// "a=x+y&b=1".
		StringBuilder encodedParams = new StringBuilder();
		String encodedValue;

		try {
			for (String key : inputParams.keySet()) {
				if (encodedParams.length() != 0)
					encodedParams.append("&");

				// Only values are URL-encoded; keys are appended as they are. A null value throws
				// inside the try block, so the whole method returns null.
				encodedValue = URLEncoder.encode(inputParams.get(key).toString(), "utf8");
				encodedParams.append(key).append("=").append(encodedValue);
			}
		} catch (Exception e) {
			logger.error("Unable to encode parameters.", e);
			return null;
		}

		return encodedParams.toString();
	}

	/**
	 * Stamps the request with the manager's timestamp and an HMAC of its auth string, keyed by the
	 * session key. It returns false if the credential, the session key or the manager is missing,
	 * or if hashing fails.
	 */
	public boolean sign(ServiceRequest svcReq) {
		// client is not setup to process request
		if (svcReq == null || getUserCredential() == null || getUserCredential().getSessionKey() == null) {
			logger.error("Unable to compute signature because client was not setup properly.");
			return false;
		}

		if (manager == null) {
			logger.error("Service manager must be set.");
			return false;
		}

		// The timestamp is set on the request before its auth string is read.
		this.timestamp = manager.getTimestamp();

		svcReq.setTimestamp(this.timestamp);

		String authString = svcReq.getAuthString();

		try {
			// The session key is turned into bytes through StringUtil and used as the HMAC key;
			// the result is stored both here and on the request.
			this.signature = ce.simpleHmac(authString, StringUtil.getByteArray(getUserCredential().getSessionKey()));
			svcReq.setSignature(this.signature);
		} catch (Exception e) {
			logger.error("Unable to compute request signature.", e);
			return false;
		}

		logger.trace("AuthString: {}", authString);
		logger.trace("Signature : {}", this.signature);

		return true;
	}

	/**
	 * Passing null to getServiceUrl tests whether a base URL is configured at all. A credential is
	 * required only when the request needs a login.
	 */
	public boolean initialized(boolean loginRequired) {
		// check API initialization
		if (getApi() == null || getApi().getServiceUrl(null) == null) {
			logger.error("Client API was not setup properly.");

			this.status = 100001;
			return false;
		}

		// check user credential initialization
		if (loginRequired && getUserCredential() == null) {
			logger.error("Login required by user credential was not set.");
			logger.error("User credential: {}", JsonUtil.toJsonString(getUserCredential()));

			this.status = 100001;
			return false;
		}

		return true;
	}

	/**
	 * True only when the manager supplies a credential that reports a session.
	 */
	public boolean hasSession() {
		if (getUserCredential() == null || !getUserCredential().hasSession()) {
			logger.warn("No session data.");
			return false;
		}

		return true;
	}

	/**
	 * Without a manager both the API and the credential are null, and initialized then fails with
	 * status 100001.
	 */
	public ServiceApi getApi() {
		return manager == null ? null : manager.getApi();
	}

	public CoreUserCredential getUserCredential() {
		return manager == null ? null : manager.getUserCredential();
	}

	/**
	 * Created lazily, so callers always get a list, empty when validation has not failed.
	 */
	public List<Integer> getValidatorErrors() {
		if (validatorErrors == null)
			validatorErrors = new LinkedList<>();

		return validatorErrors;
	}

	/**
	 * A null argument is ignored, so the current list stays in place.
	 */
	public void setValidatorErrors(List<Integer> errors) {
		if (errors != null)
			this.validatorErrors = errors;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The logger is static, so replacing it changes logging for every ServiceClient instance.
	 */
	public void setLogger(Logger logger) {
		if (logger != null)
			ServiceClient.logger = logger;
	}

}
