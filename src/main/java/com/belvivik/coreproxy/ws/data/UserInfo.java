/*
 * Represents a user account as a JSON bean. Login data, company and default-circle ids, status and
 * registration travel as properties, while the linked profile, default circle and company objects
 * are kept out of JSON. Status and circle role are stored as strings; enum overloads set them, and
 * has-checks compare them against an enum's name. Personal details are not stored here: the
 * accessors from getFirstName onward forward to a UserProfileInfo that getProfile creates on first
 * use, so they never meet a null profile. copy fills this instance from another user and gives it
 * its own profile object.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.enumeration.Country;
import com.belvivik.common.enumeration.Language;
import com.belvivik.common.enumeration.RoleType;
import com.belvivik.common.enumeration.UserStatus;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class UserInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;

	private String          username = null;
	private String          password = null;
	private String          salt = null;
	private String          companyId;
	private String          defaultCircleId;
	private String          defaultCircleRole;
	private String          status = null;
	private Date            registration = null;
	private String          reasonForLock = null;
	private UserProfileInfo profile = null;
	private CircleInfo      defaultCircle = null;
	private CompanyInfo     company = null;

	public UserInfo() {
		// Only username is listed in the requiredFields array inherited from EntityInfo.
		this.requiredFields = new String[] {"username"};
	}
	
	/**
	 * Copies identity, company and circle ids, login, status and lock fields from user. The
	 * default circle and company objects are not copied, only their ids. user must be non-null,
	 * since its getters are called directly.
	 */
	public void copy(UserInfo user) {
		this.id              = user.getId();
		this.companyId       = user.getCompanyId();
		this.defaultCircleId = user.getDefaultCircleId();
		this.defaultCircleRole = user.getDefaultCircleRole();
		this.username        = user.username;
		this.password        = user.password;
		this.salt            = user.salt;
		this.status          = user.status;
		this.registration    = user.registration;
		this.reasonForLock   = user.reasonForLock;
		// Gives this user its own UserProfileInfo instance instead of sharing the source's object.
		// user.profile is read directly rather than through getProfile, so a source without a
		// profile passes null to UserProfileInfo.copy.
		this.profile         = new UserProfileInfo();
		this.profile.copy(user.profile);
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
	
	public String getSalt() {
		return salt;
	}
	
	public void setSalt(String salt) {
		this.salt = salt;
	}
	
	public String getCompanyId() {
		return companyId;
	}
	
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	public String getDefaultCircleId() {
		return defaultCircleId;
	}
	
	public void setDefaultCircleId(String defaultCircleId) {
		this.defaultCircleId = defaultCircleId;
	}
	
	public String getDefaultCircleRole() {
		return defaultCircleRole;
	}

	@JsonProperty("defaultCircleRole")
	public void setDefaultCircleRole(String defaultCircleRole) {
		this.defaultCircleRole = defaultCircleRole;
	}
	
	@JsonIgnore
	public void setDefaultCircleRole(RoleType defaultCircleRole) {
		this.defaultCircleRole = StringUtil.getString(defaultCircleRole);
	}
	
	@JsonIgnore
	public boolean hasDefaultCircleRole(RoleType defaultCircleRole) {
		// Matches the enum's name() against the stored string exactly, including case. A null
		// argument or an unset role returns false.
		return defaultCircleRole != null && defaultCircleRole.name().equals(this.defaultCircleRole);
	}

	public String getStatus() {
		return status;
	}
	
	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}
	
	@JsonIgnore
	public void setStatus(UserStatus status) {
		this.status = StringUtil.getString(status);
	}

	@JsonIgnore
	public boolean hasStatus(UserStatus status) {
		// Same rule as the circle role: true only when the stored string equals status.name(), and
		// false for a null argument or an unset status.
		return status != null && status.name().equals(this.status);
	}

	public Date getRegistration() {
		return registration;
	}
	
	public void setRegistration(Date registration) {
		this.registration = registration;
	}

	public String getReasonForLock() {
		return reasonForLock;
	}

	public void setReasonForLock(String reasonForLock) {
		this.reasonForLock = reasonForLock;
	}

	/**
	 * Lazily creates and stores an empty profile whose userId is the inherited uuid. Even a plain
	 * read such as getFirstName therefore leaves a profile attached to this user.
	 */
	@JsonIgnore
	public UserProfileInfo getProfile() {
		if (profile == null) {
			profile = new UserProfileInfo();
			profile.setUserId(uuid);
		}
		return profile;
	}

	@JsonIgnore
	public void setProfile(UserProfileInfo profile) {
		this.profile = profile;
	}

	@JsonIgnore
	public CircleInfo getDefaultCircle() {
		return defaultCircle;
	}

	@JsonIgnore
	public void setDefaultCircle(CircleInfo defaultCircle) {
		this.defaultCircle = defaultCircle;
	}

	/**
	 * Returns null until the CircleInfo object is attached, even when defaultCircleId is already
	 * set.
	 */
	@JsonIgnore
	public String getDefaultCircleName() {
		return defaultCircle == null ? null : defaultCircle.getName();
	}

	@JsonIgnore
	public CompanyInfo getCompany() {
		return company;
	}

	@JsonIgnore
	public void setCompany(CompanyInfo company) {
		this.company = company;
	}

	/**
	 * Like getDefaultCircleName, this depends on the attached company object, not on companyId.
	 */
	@JsonIgnore
	public String getCompanyName() {
		return company == null ? null : company.getName();
	}
	
	/**
	 * From here on each accessor forwards to getProfile, so none needs a null check, and the first
	 * call may create the profile as a side effect.
	 */
	@JsonIgnore
	public String getFirstName() {
		return getProfile().getFirstName();
	}
	
	@JsonIgnore
	public void setFirstName(String firstName) {
		getProfile().setFirstName(firstName);
	}
	
	@JsonIgnore
	public String getLastName() {
		return getProfile().getLastName();
	}
	
	@JsonIgnore
	public void setLastName(String lastName) {
		getProfile().setLastName(lastName);
	}
	
	@JsonIgnore
	public Language getLanguage() {
		return getProfile().getLanguage();
	}
	
	@JsonIgnore
	public void setLanguage(Language language) {
		getProfile().setLanguage(language);
	}
	
	@JsonIgnore
	public String getPhoneNumber() {
		return getProfile().getPhoneNumber();
	}
	
	@JsonIgnore
	public void setPhoneNumber(String phoneNumber) {
		getProfile().setPhoneNumber(phoneNumber);
	}
	
	@JsonIgnore
	public String getStreetAddress() {
		return getProfile().getStreetAddress();
	}
	
	@JsonIgnore
	public void setStreetAddress(String streetAddress) {
		getProfile().setStreetAddress(streetAddress);
	}

	@JsonIgnore
	public String getCity() {
		return getProfile().getCity();
	}
	
	@JsonIgnore
	public void setCity(String city) {
		getProfile().setCity(city);
	}

	@JsonIgnore
	public String getPostalCode() {
		return getProfile().getPostalCode();
	}
	
	@JsonIgnore
	public void setPostalCode(String postalCode) {
		getProfile().setPostalCode(postalCode);
	}
	
	@JsonIgnore
	public String getSecondEmail() {
		return getProfile().getSecondEmail();
	}
	
	@JsonIgnore
	public void setSecondEmail(String secondEmail) {
		getProfile().setSecondEmail(secondEmail);
	}
	
	@JsonIgnore
	public Country getCountry() {
		return getProfile().getCountry();
	}
	
	@JsonIgnore
	public void setCountry(Country country) {
		getProfile().setCountry(country);
	}
	
	@JsonIgnore
	public String getDescription() {
		return getProfile().getDescription();
	}
	
	@JsonIgnore
	public void setDescription(String description) {
		getProfile().setDescription(description);
	}
	
	/**
	 * The init key certificate is held on the profile, so copy carries it only as far as
	 * UserProfileInfo.copy does.
	 */
	@JsonIgnore
	public Certificate getInitKey() {
		return getProfile().getInitKey();
	}
	
	@JsonIgnore
	public void setInitKey(Certificate initKey) {
		getProfile().setInitKey(initKey);
	}
	
	@JsonIgnore
	public String getCloakKeyLocation() {
		return getProfile().getCloakKeyLocation();
	}
	
	@JsonIgnore
	public void setCloakKeyLocation(String cloakKeyLocation) {
		getProfile().setCloakKeyLocation(cloakKeyLocation);
	}
	
	@JsonIgnore
	public String getMfaType() {
		return getProfile().getMfaType();
	}
	
	@JsonIgnore
	public void setMfaType(String mfaType) {
		getProfile().setMfaType(mfaType);
	}
}
