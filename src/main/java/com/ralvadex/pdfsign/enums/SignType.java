/*
 * Defines signature types, one approval and three certification levels, each holding a string
 * name. valueOf resolves names through the values array, and getMDPPPermission turns a type into a
 * numeric permission level.
 */
package com.ralvadex.pdfsign.enums;

import com.ralvadex.pdfsign.utils.StringEnum;

public class SignType extends StringEnum {
	public static final SignType APPROVE = new SignType("approve");
	public static final SignType CERTIFIED_NO_CHANGES_ALLOWED = new SignType("certified_no_changes_allowed");
	public static final SignType CERTIFIED_FORM_FILLING = new SignType("certified_form_filling");
	public static final SignType CERTIFIED_FORM_FILLING_AND_ANNOTATIONS = new SignType("certified_form_filling_and_annotations");
	public static SignType[] values = new SignType[]{APPROVE, CERTIFIED_NO_CHANGES_ALLOWED, CERTIFIED_FORM_FILLING, CERTIFIED_FORM_FILLING_AND_ANNOTATIONS};

	public SignType(final String aName) {
		super(aName);
	}

	public static SignType valueOf(final String aName) {
		return valueOf(aName, values);
	}

	/**
	 * Returns the PDF DocMDP permission values 1 (no changes), 2 (form filling) and 3 (form
	 * filling and annotations) for certifications. APPROVE and any unmatched type give 0, and a
	 * null argument throws NullPointerException.
	 */
	public static int getMDPPPermission(final SignType st) {
		if (st.equals(APPROVE)) {
			return 0;
		} else if (st.equals(CERTIFIED_NO_CHANGES_ALLOWED)) {
			return 1;
		} else if (st.equals(CERTIFIED_FORM_FILLING_AND_ANNOTATIONS)) {
			return 3;
		} else if (st.equals(CERTIFIED_FORM_FILLING)) {
			return 2;
		}
		return 0;
	}
}
