/*
 * Carries a sign-up request. It holds which of the two ServiceType values to register for, the
 * login name and password, an optional coupon code, personal details, and whether the user wants
 * updates. Every field is a plain value with a getter and setter, and none is checked. Every
 * reference field starts null, and receiveUpdates starts false.
 */
package com.belvivik.coreproxy.ws.data;

/**
 * What a user gives to sign up for a service.
 */
public class UserRegistrationInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Jackson writes enum constants by name by default, so renaming a constant changes the JSON
	 * that carries it.
	 */
	public enum ServiceType {
		KRYPTOS, CLOAK
	}

	private ServiceType serviceType = null;
	private String      username = null;
	/**
	 * Held as plain text exactly as set; this class neither hashes nor clears it.
	 */
	private String      password = null;
	private String      couponCode = null;
	private String      firstName = null;
	private String      lastName = null;
	private String      phoneNumber = null;
	private String      title = null;
	private String      description = null;
	/**
	 * A primitive, so an unset value reads as false rather than null.
	 */
	private boolean     receiveUpdates = false;

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isReceiveUpdates() {
		return receiveUpdates;
	}

	public void setReceiveUpdates(boolean receiveUpdates) {
		this.receiveUpdates = receiveUpdates;
	}
}
