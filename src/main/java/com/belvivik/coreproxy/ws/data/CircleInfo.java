/*
 * Holds a circle record for JSON transfer. Type and status are stored as strings, and enum
 * overloads convert into that form and compare against it; @JsonIgnore on the overloads leaves
 * JSON binding to the String setters. The parent circle and company are related objects attached
 * separately and excluded from JSON, and the name helpers return null when they are absent.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.enumeration.CircleStatus;
import com.belvivik.common.enumeration.CircleType;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class CircleInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String companyId = null;
	protected String parentCircleId = null;
	protected String type = null;
	protected String status = null;
	protected Date registration = null;
	protected String description = null;
	protected String name = null;
	protected CircleInfo parentCircle;
	protected CompanyInfo company;

	public CircleInfo() {
		// Names the properties treated as required for a circle, kept in the inherited
		// requiredFields array. Description and registration are not among them.
		requiredFields = new String[] {"uuid", "companyId", "parentCircleId", "type", "name", "status"};
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getParentCircleId() {
		return parentCircleId;
	}

	public void setParentCircleId(String parentCircleId) {
		this.parentCircleId = parentCircleId;
	}

	public String getType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonIgnore
	public void setType(CircleType type) {
		this.type = StringUtil.getString(type);	
	}

	/**
	 * Compares the stored string with the enum through StringUtil.equal, so a circle whose type
	 * was set as a plain string can still match.
	 */
	@JsonIgnore
	public boolean hasType(CircleType type) {
		return StringUtil.equal(this.type, type);
	}

	public String getStatus() {
		return status;
	}

	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}

	@JsonIgnore
	public void setStatus(CircleStatus status) {
		this.status = StringUtil.getString(status);		
	}

	@JsonIgnore
	public boolean hasStatus(CircleStatus status) {
		return StringUtil.equal(this.status, status);
	}

	public Date getRegistration() {
		return registration;
	}

	public void setRegistration(Date registration) {
		this.registration = registration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Builds a display label from the inherited id, the name and the description, skipping any
	 * null or empty part. For example, id "c1", name "Ops" and description "night" give "c1: Ops
	 * (night)", while a name alone gives ": Ops".
	 */
	@JsonIgnore
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		if (!StringUtil.isNullOrEmpty(id)) {
			sb.append(id);
		}
		if (!StringUtil.isNullOrEmpty(name)) {
			sb.append(": ").append(name);
		}
		if (!StringUtil.isNullOrEmpty(description)) {
			sb.append(" (").append(description).append(")");
		}
		return sb.toString();
	}

	/**
	 * The parent circle object is attached by callers and kept out of JSON; only parentCircleId is
	 * transferred.
	 */
	@JsonIgnore
	public CircleInfo getParentCircle() {
		return parentCircle;
	}

	@JsonIgnore
	public void setParentCircle(CircleInfo parentCircle) {
		this.parentCircle = parentCircle;
	}

	/**
	 * Null-safe: it returns null when no parent object has been attached, even if parentCircleId
	 * is set.
	 */
	@JsonIgnore
	public String getParentCircleName() {
		return parentCircle == null ? null : parentCircle.getName();
	}

	@JsonIgnore
	public CompanyInfo getCompany() {
		return company;
	}

	@JsonIgnore
	public void setCompany(CompanyInfo company) {
		this.company = company;
	}

	@JsonIgnore
	public String getCompanyName() {
		return company == null ? null : company.getName();
	}
}
