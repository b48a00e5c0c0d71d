/*
 * Base for string-backed constants whose equality ignores letter case, both against plain strings
 * and against other StringEnum instances.
 */
package com.ralvadex.pdfsign.utils;

public class StringEnum {

    private String value;

    protected StringEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public String asString() {
        return value;
    }

    /**
     * Comparison with a String or any StringEnum is case-insensitive; any other type falls back to
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if(String.class.isAssignableFrom(obj.getClass())) {
            return ((String)obj).equalsIgnoreCase(value);
        }
        else if(StringEnum.class.isAssignableFrom(obj.getClass())) {
            return TextUtil.equal(value, obj.toString());
        }
        return super.equals(obj);
    }

    public boolean equalsString(String str) {
        if(str == null)
            return false;

        return TextUtil.equal(value, str);
    }

    /**
     * A linear scan that returns the first constant whose text matches value ignoring case, or
     * null when value is null or nothing matches.
     */
    protected static <T extends StringEnum> T valueOf(String value, T[] values) {
        if(value == null)
            return null;

        for (T v : values) {
            if (v.toString().equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }
}
