/*
 * Holds a user's login details and session state as named entries of a Bundle rather than as Java
 * fields. Each typed getter and setter reads or writes one entry under a P_ key constant.
 * hasSession reads the session id and key entries, clearSession nulls three session entries, and
 * clearAll empties the bundle. The accessors carry @JsonIgnore, so Jackson does not map them as
 * bean properties.
 */
package com.belvivik.coreproxy.ws.client;

import com.belvivik.common.data.Bundle;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.data.CompanySubscriptionInfo;
import com.belvivik.coreproxy.ws.data.ServiceInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.data.UserSubscriptionInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The login credential and session of a user; every property is an entry of the bundle.
 */
@SuppressWarnings("unchecked")
public class CoreUserCredential extends Bundle {
	private static final long serialVersionUID = 1L;

	/**
	 * Entry names for the bundle. Each typed accessor uses the entry named by its constant, so
	 * changing a value here leaves entries stored under the old name unreachable through the
	 * accessors.
	 */
	public static final String P_USERNAME = "username";
	public static final String P_PASSWORD = "password";
	public static final String P_SALT = "salt";
	public static final String P_ENDPOINT_ID = "endpointId";
	public static final String P_ENDPOINT_KEY = "endpointKey";
	public static final String P_SESSION_ID = "sessionId";
	public static final String P_SESSION_KEY = "sessionKey";
	public static final String P_CERT_ID = "certId";
	public static final String P_PASSPHRASE = "passphrase";
	public static final String P_USER_ID = "userId";
	public static final String P_COMPANY_ID = "companyId";
	public static final String P_CIRCLE_ID = "circleId";
	public static final String P_ROLE = "role";
	public static final String P_PROFILE = "profile";
	public static final String P_SERVICES = "services";
	public static final String P_SERVICE_INFO = "serviceInfo";
	public static final String P_COMPANY_CERTIFICATE_INFO = "companyCertificateInfo";
	public static final String P_COMPANY_SUBSCRIPTIONS = "companySubscriptions";
	public static final String P_USER_SUBSCRIPTIONS = "userSubscriptions";
	public static final String P_MFA_PENDING = "mfaPending";
	public static final String P_USER_STATUS = "userStatus";
	public static final String P_AUTH_MODE = "authMode";
	public static final String P_CLIENT_ID = "clientId";
	public static final String P_CLIENT_KEY = "clientKey";
	public static final String P_OAUTH_TOKEN = "oAuthToken";
	public static final String P_PROVIDER = "provider";
	public static final String P_OPENID_HANDLE = "openIdHandle";
	public static final String P_USER_CERTIFICATE = "userCertificate";

	/**
	 * Adds no entries of its own; each property stays unset until its setter or setUserDetail
	 * writes it.
	 */
	public CoreUserCredential() {
		super();
	}

	/**
	 * A session exists once the service has given both a session id and a session key.
	 */
	@JsonIgnore
	public boolean hasSession() {
		// True only when both values are non-empty. For example, an id of "s1" with a null or
		// empty key gives false, and so does a key without an id.
		return !StringUtil.isNullOrEmpty(getSessionId()) && !StringUtil.isNullOrEmpty(getSessionKey());
	}

	/**
	 * Forgets the session (and a pending MFA step of it); the login details stay.
	 */
	public void clearSession() {
		set(P_SESSION_ID, null);
		set(P_SESSION_KEY, null);
		set(P_MFA_PENDING, null);
	}

	/**
	 * Calls the bundle's own clear rather than naming keys, so it is not limited to the three
	 * session entries that clearSession touches.
	 */
	public void clearAll() {
		clear();
	}

	/** Extra details the service returns about the user (e.g. the CMP gateway's). */
	public void setUserDetail(String key, Object value) {
		set(key, value);
	}

	@JsonIgnore
	public String getUsername() {
		return getString(P_USERNAME);
	}

	@JsonIgnore
	public void setUsername(String username) {
		set(P_USERNAME, username);
	}

	@JsonIgnore
	public String getPassword() {
		return getString(P_PASSWORD);
	}

	@JsonIgnore
	public void setPassword(String password) {
		set(P_PASSWORD, password);
	}

	@JsonIgnore
	public String getSalt() {
		return getString(P_SALT);
	}

	@JsonIgnore
	public void setSalt(String salt) {
		set(P_SALT, salt);
	}

	@JsonIgnore
	public String getEndpointId() {
		return getString(P_ENDPOINT_ID);
	}

	@JsonIgnore
	public void setEndpointId(String endpointId) {
		set(P_ENDPOINT_ID, endpointId);
	}

	@JsonIgnore
	public String getEndpointKey() {
		return getString(P_ENDPOINT_KEY);
	}

	@JsonIgnore
	public void setEndpointKey(String endpointKey) {
		set(P_ENDPOINT_KEY, endpointKey);
	}

	/**
	 * hasSession reads the session id and key, and clearSession nulls them. An id set here
	 * therefore counts toward a session only once a non-empty session key is set as well.
	 */
	@JsonIgnore
	public String getSessionId() {
		return getString(P_SESSION_ID);
	}

	@JsonIgnore
	public void setSessionId(String sessionId) {
		set(P_SESSION_ID, sessionId);
	}

	@JsonIgnore
	public String getSessionKey() {
		return getString(P_SESSION_KEY);
	}

	@JsonIgnore
	public void setSessionKey(String sessionKey) {
		set(P_SESSION_KEY, sessionKey);
	}

	@JsonIgnore
	public String getCertId() {
		return getString(P_CERT_ID);
	}

	@JsonIgnore
	public void setCertId(String certId) {
		set(P_CERT_ID, certId);
	}

	@JsonIgnore
	public String getPassphrase() {
		return getString(P_PASSPHRASE);
	}

	@JsonIgnore
	public void setPassphrase(String passphrase) {
		set(P_PASSPHRASE, passphrase);
	}

	@JsonIgnore
	public String getUserId() {
		return getString(P_USER_ID);
	}

	@JsonIgnore
	public void setUserId(String userId) {
		set(P_USER_ID, userId);
	}

	@JsonIgnore
	public String getCompanyId() {
		return getString(P_COMPANY_ID);
	}

	@JsonIgnore
	public void setCompanyId(String companyId) {
		set(P_COMPANY_ID, companyId);
	}

	@JsonIgnore
	public String getCircleId() {
		return getString(P_CIRCLE_ID);
	}

	@JsonIgnore
	public void setCircleId(String circleId) {
		set(P_CIRCLE_ID, circleId);
	}

	@JsonIgnore
	public String getRole() {
		return getString(P_ROLE);
	}

	@JsonIgnore
	public void setRole(String role) {
		set(P_ROLE, role);
	}

	@JsonIgnore
	public UserProfileInfo getProfile() {
		return get(P_PROFILE, UserProfileInfo.class);
	}

	@JsonIgnore
	public void setProfile(UserProfileInfo profile) {
		set(P_PROFILE, profile);
	}

	@JsonIgnore
	public Set<String> getServices() {
		return get(P_SERVICES, Set.class);
	}

	@JsonIgnore
	public void setServices(Set<String> services) {
		set(P_SERVICES, services);
	}

	/**
	 * The same unchecked conversion as getServices: neither the String keys nor the ServiceInfo
	 * values of the map are verified on read.
	 */
	@JsonIgnore
	public Map<String, ServiceInfo> getServiceInfo() {
		return get(P_SERVICE_INFO, Map.class);
	}

	@JsonIgnore
	public void setServiceInfo(Map<String, ServiceInfo> serviceInfo) {
		set(P_SERVICE_INFO, serviceInfo);
	}

	/**
	 * The raw List.class again, so the list comes back as List<CompanyCertificateInfo> without its
	 * elements being checked; the same holds for the two subscription lists below.
	 */
	@JsonIgnore
	public List<CompanyCertificateInfo> getCompanyCertificateInfo() {
		return get(P_COMPANY_CERTIFICATE_INFO, List.class);
	}

	@JsonIgnore
	public void setCompanyCertificateInfo(List<CompanyCertificateInfo> companyCertificateInfo) {
		set(P_COMPANY_CERTIFICATE_INFO, companyCertificateInfo);
	}

	@JsonIgnore
	public List<CompanySubscriptionInfo> getCompanySubscriptions() {
		return get(P_COMPANY_SUBSCRIPTIONS, List.class);
	}

	@JsonIgnore
	public void setCompanySubscriptions(List<CompanySubscriptionInfo> companySubscriptions) {
		set(P_COMPANY_SUBSCRIPTIONS, companySubscriptions);
	}

	@JsonIgnore
	public List<UserSubscriptionInfo> getUserSubscriptions() {
		return get(P_USER_SUBSCRIPTIONS, List.class);
	}

	@JsonIgnore
	public void setUserSubscriptions(List<UserSubscriptionInfo> userSubscriptions) {
		set(P_USER_SUBSCRIPTIONS, userSubscriptions);
	}

	/**
	 * A boxed Boolean. clearSession nulls this entry along with the session id and key, so after
	 * that call the entry holds no Boolean value.
	 */
	@JsonIgnore
	public Boolean getMfaPending() {
		return getBoolean(P_MFA_PENDING);
	}

	/**
	 * Setting true here does not affect hasSession, which looks only at the session id and key.
	 */
	@JsonIgnore
	public void setMfaPending(Boolean mfaPending) {
		set(P_MFA_PENDING, mfaPending);
	}

	@JsonIgnore
	public String getUserStatus() {
		return getString(P_USER_STATUS);
	}

	@JsonIgnore
	public void setUserStatus(String userStatus) {
		set(P_USER_STATUS, userStatus);
	}

	@JsonIgnore
	public String getAuthMode() {
		return getString(P_AUTH_MODE);
	}

	@JsonIgnore
	public void setAuthMode(String authMode) {
		set(P_AUTH_MODE, authMode);
	}

	/**
	 * The client id and key are entries separate from endpointId, endpointKey and the session
	 * pair; clearSession leaves all four in place.
	 */
	@JsonIgnore
	public String getClientId() {
		return getString(P_CLIENT_ID);
	}

	@JsonIgnore
	public void setClientId(String clientId) {
		set(P_CLIENT_ID, clientId);
	}

	@JsonIgnore
	public String getClientKey() {
		return getString(P_CLIENT_KEY);
	}

	@JsonIgnore
	public void setClientKey(String clientKey) {
		set(P_CLIENT_KEY, clientKey);
	}

	@JsonIgnore
	public String getOAuthToken() {
		return getString(P_OAUTH_TOKEN);
	}

	@JsonIgnore
	public void setOAuthToken(String oAuthToken) {
		set(P_OAUTH_TOKEN, oAuthToken);
	}

	@JsonIgnore
	public String getProvider() {
		return getString(P_PROVIDER);
	}

	@JsonIgnore
	public void setProvider(String provider) {
		set(P_PROVIDER, provider);
	}

	@JsonIgnore
	public String getOpenIdHandle() {
		return getString(P_OPENID_HANDLE);
	}

	@JsonIgnore
	public void setOpenIdHandle(String openIdHandle) {
		set(P_OPENID_HANDLE, openIdHandle);
	}

	/**
	 * Stored in the bundle as a Certificate object, not as text; setting it updates no other
	 * entry, such as certId.
	 */
	@JsonIgnore
	public Certificate getUserCertificate() {
		return get(P_USER_CERTIFICATE, Certificate.class);
	}

	@JsonIgnore
	public void setUserCertificate(Certificate userCertificate) {
		set(P_USER_CERTIFICATE, userCertificate);
	}
}
