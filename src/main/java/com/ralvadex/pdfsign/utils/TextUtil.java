/*
 * Null-tolerant string helpers that StringEnum uses for case-insensitive comparison.
 */
package com.ralvadex.pdfsign.utils;

public class TextUtil {
    /**
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are not equal here: any null argument gives false. Otherwise both are turned into
     * text and compared ignoring case.
     */
    public static boolean equal(Object str1, Object str2) {
        if(str1 == null || str2 == null)
            return false;

        return equal(asString(str1), asString(str2), true);
    }

    public static boolean equal(String str1, String str2, boolean ignoreCase) {
        if(str1 == null || str2 == null)
            return false;

        if(ignoreCase) {
            return str1.equalsIgnoreCase(str2);
        }
        else {
            return str1.equals(str2);
        }
    }

    /**
     * Enums are rendered by name(), so an overridden toString does not affect comparisons, and
     * strings pass through unchanged.
     */
    public static String asString(Object o) {
        if (o == null)
            return null;

        if (String.class.isAssignableFrom(o.getClass())) {
            return (String)o;
        }
        else if (o.getClass().isEnum()) {
            Enum e = (Enum)o;
            return e.name();
        }
        else {
            return o.toString();
        }
    }
}
