/*
 * Holds a four-part numeric version (major, minor, patch, build), parsed from a dotted string or
 * set part by part. Ordering compares the parts left to right, while equality and hashing both use
 * the dotted string form, so they agree.
 */
package com.belvivik.common.util;

public class Version implements Comparable<Version> {

	/**
	 * Parts that are never set stay 0, so toString always prints four numbers.
	 */
	private int[] parts = new int[4];
	
	public Version() {
		super();
	}

	public Version(String v) {
		setVersion(v);
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public boolean equals(Object prop) {
		if (prop == null) {
			return false;
		}
		return (toString().equals(prop.toString()));
	}
	
	/**
	 * A null first argument returns 1, and compareTo returns -1 for a null argument, so nulls sort
	 * last.
	 */
	public static int compare(Version v1, Version v2) {
		if (v1 == null) {
			return 1;
		}
		return v1.compareTo(v2);
	}
	
	@Override
	public int compareTo(Version v) {
		if (v == null) {
			return -1;
		}
		int rc = Integer.compare(getMajor(), v.getMajor());
		if (rc != 0) {
			return rc;
		}
		rc = Integer.compare(getMinor(), v.getMinor());
		if (rc != 0) {
			return rc;
		}
		rc = Integer.compare(getPatch(), v.getPatch());
		if (rc != 0) {
			return rc;
		}
		return Integer.compare(getBuild(), v.getBuild());
	}
	
	public void setVersion(String ver) {
		if (StringUtil.isNullOrEmpty(ver)) {
			return;
		}
		// The limit of 4 keeps extra text in the last piece, so "1.2.3.4.5" gives "4.5", which
		// fails to parse and leaves build unchanged.
		String[] a = ver.split("\\.", 4);
		if ((a == null) || (a.length == 0)) {
			return;
		}
		for (int i = 0; i < a.length; i++) {
			try {
				parts[i] = Integer.parseInt(a[i]);
			} catch (Exception e) {
				continue;
			}
		}
	}
	
	@Override
	public String toString() {
		return (parts[0] + "." + parts[1] + "." + parts[2] + "." +parts[3]);
	}
	
	public int getMajor() {
		return parts[0];
	}
	
	public void setMajor(int major) {
		parts[0] = major;
	}
	
	public int getMinor() {
		return parts[1];
	}
	
	public void setMinor(int minor) {
		parts[1] = minor;
	}
	
	public int getPatch() {
		return parts[2];
	}
	
	public void setPatch(int patch) {
		parts[2] = patch;
	}
	
	public int getBuild() {
		return parts[3];
	}
	
	public void setBuild(int build) {
		parts[3] = build;
	}
}
