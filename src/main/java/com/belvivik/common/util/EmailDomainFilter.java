/*
 * Turns a domain entry into a pattern matched at the end of an email address before passing it to
 * StringFilter.
 */
package com.belvivik.common.util;

import java.util.regex.Pattern;

public class EmailDomainFilter extends StringFilter {

	@Override
	protected String getString( Pattern p ) {
		return super.getString(p);
	}
	
	@Override
	protected Pattern getPattern( String content ) {
		if ( StringUtil.isNullOrEmpty( content ) ) {
			return null;
		}
		
		// For example, "example.com" becomes "@example.com$".
		if ( !content.startsWith( "^" )
				&& !content.contains( "@" ) ) {
			content = "@" + content;
		}
		
		// Only adds "$" when the entry ends in a letter or digit.
		if ( Character.isLetterOrDigit( content.charAt( content.length() - 1 ) ) ) {
			content += "$";
		}
		
		return super.getPattern(content);
	}
}
