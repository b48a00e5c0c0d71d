/*
 * Holds a user's profile as service results return it, for example in LoginServiceResult.Create
 * and MessageServiceResult.Read. It covers names, language, MFA type, contact and postal data, a
 * certificate and a location string. copy overwrites every field of this object, including the
 * inherited id and uuid, with the values from another profile. getFullName returns the stored full
 * name when there is one and otherwise builds one from the first and last names.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.enumeration.Country;
import com.belvivik.common.enumeration.Language;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;

public class UserProfileInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	private String      userId = null;
	private String      firstName = null;
	private String      lastName = null;
	private String      fullName = null;
	private Language    language = null;
	/**
	 * This is a free-form string, while MfaServiceRequest.Create takes an MfaType enum; this class
	 * does no conversion between the two.
	 */
	private String      mfaType = null;
	private String      phoneNumber = null;
	private String      streetAddress = null;
	private String      city = null;
	private String      postalCode = null;
	private Country     country = null;
	private String      secondEmail = null;
	private String      description = null;
	private Certificate initKey = null;
	private String      cloakKeyLocation = null;

	/**
	 * Makes a shallow copy: the Certificate and enum references are shared with the source, not
	 * cloned. A null source leaves this object unchanged. Null fields in the source do overwrite
	 * non-null values here. id and uuid are read through getters because they belong to the
	 * superclass. A field added to this class must also be added here, or copy will skip it
	 * without any error.
	 */
	public void copy(UserProfileInfo profile) {
		if (profile == null) {
			return;
		}
		this.id               = profile.getId();
		this.uuid             = profile.getUuid();
		this.userId           = profile.userId;
		this.firstName        = profile.firstName;
		this.lastName         = profile.lastName;
		this.fullName         = profile.fullName;
		this.language         = profile.language;
		this.mfaType          = profile.mfaType;
		this.phoneNumber      = profile.phoneNumber;
		this.streetAddress    = profile.streetAddress;
		this.city             = profile.city;
		this.postalCode       = profile.postalCode;
		this.country          = profile.country;
		this.secondEmail      = profile.secondEmail;
		this.description      = profile.description;
		this.initKey          = profile.initKey;
		this.cloakKeyLocation = profile.cloakKeyLocation;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	/** The full name the service gives, else first and last name joined. */
	public String getFullName() {
		// A stored fullName wins unless StringUtil.isNullOrEmpty reports it null or empty. When
		// both name parts are null there is nothing to build, so the stored value is returned as
		// it is, even if it is null or empty.
		if (!StringUtil.isNullOrEmpty(fullName) || (firstName == null && lastName == null)) {
			return fullName;
		}
		// Null parts become empty strings, and trim drops the leftover space. First 'Ann' with a
		// null last name gives 'Ann ' and then 'Ann'. 'Ann' and 'Lee' give 'Ann Lee'. Two empty
		// strings give ' ' and then ''.
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}

	/**
	 * Setting a non-empty value makes getFullName ignore the first and last names; set null or
	 * empty to get the derived name again.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getMfaType() {
		return mfaType;
	}

	public void setMfaType(String mfaType) {
		this.mfaType = mfaType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getSecondEmail() {
		return secondEmail;
	}

	public void setSecondEmail(String secondEmail) {
		this.secondEmail = secondEmail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Certificate getInitKey() {
		return initKey;
	}

	public void setInitKey(Certificate initKey) {
		this.initKey = initKey;
	}

	public String getCloakKeyLocation() {
		return cloakKeyLocation;
	}

	public void setCloakKeyLocation(String cloakKeyLocation) {
		this.cloakKeyLocation = cloakKeyLocation;
	}
}
