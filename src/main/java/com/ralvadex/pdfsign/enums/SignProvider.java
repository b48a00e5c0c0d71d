/*
 * Defines the fixed set of signing providers, each holding a lowercase string name, and resolves a
 * name back to its constant through the inherited lookup.
 */
package com.ralvadex.pdfsign.enums;

import com.ralvadex.pdfsign.utils.StringEnum;

public class SignProvider extends StringEnum {
	public static final SignProvider KEYSTORE_LOCAL = new SignProvider("keystore_local");
	public static final SignProvider GLOBALSIGN_DSS = new SignProvider("globalsign_dss");
	public static final SignProvider GLOBALSIGN_TOKEN = new SignProvider("globalsign_token");
	/**
	 * valueOf hands only this array to the inherited lookup, so any new constant must also be
	 * listed here to be resolvable by name.
	 */
	public static SignProvider[] values = new SignProvider[]{KEYSTORE_LOCAL, GLOBALSIGN_DSS, GLOBALSIGN_TOKEN};

	public SignProvider(final String aName) {
		super(aName);
	}

	public static SignProvider valueOf(final String aName) {
		return valueOf(aName, values);
	}
}
