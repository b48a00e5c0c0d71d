/*
 * Formats raw values for display. Byte counts become a whole number with a localized unit, and
 * dates are formatted with the application's active locale rather than the JVM default.
 */
package com.belvivik.vault.util;

import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Converter
{
    public static String getSizeString(BigInteger sizeInBytesBigInt) {
        if (sizeInBytesBigInt == null)
            return "";
        
        Long sizeInBytes = sizeInBytesBigInt.longValue();
        return getSizeString(sizeInBytes);
    }

    public static String getSizeString(Long sizeInBytes) {
        if (sizeInBytes == null) {
            return "";
        }

        // Convert up to appropriate size
        long s = sizeInBytes;
        if (s < 1024)
            return s + " " + TextHelper.get("bytes");

        s = s / 1024;
        if (s < 1024)
            return s + " " + TextHelper.get("kilobytes");

        s = s / 1024;
        if (s < 1024)
            return s + " " + TextHelper.get("megabytes");

        s = s / 1024;
        if (s < 1024)
            return (s + " " + TextHelper.get("gigabytes"));

        s = s / 1024;
        return (s + " " + TextHelper.get("terabytes"));
    }

    public static String getDateString(Date dt) {
        if (dt == null) {
            return "";
        }

        return getDateString(dt, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getShortDateString(Date dt) {
        return getDateString(dt, "yyyy/MM/dd");
    }

    public static String getDateString(Date dt, String format) {
        if (dt == null) {
            return "";
        }

        Locale locale = ResourceBundleManager.getInstance().getActiveLocale();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        return formatter.format(dt);
    }
}
