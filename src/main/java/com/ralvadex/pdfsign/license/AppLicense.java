/*
 * Decides whether the application may run by looking a license key up in a fixed key-to-licensee
 * map, printing the licensee to standard output and the log, and then checking that key's expiry
 * date from a second map keyed by the same strings. checkLicenseKey is the public entry point and
 * calls checkExpiryDate only for known keys; each failure path prints a message and returns false.
 */
package com.ralvadex.pdfsign.license;

import com.ralvadex.pdfsign.utils.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppLicense {

    private static final Logger logger = LogManager.getLogger(AppLicense.class);

    private static final String LICENSE_NOTICE = "This copy of Vault Sign is licensed to Example Agency agency.example.";

    // base64 license keys and organization mappings
    private static Map<String, String> licenseKeys = new HashMap<String, String>() {{
        put("a91PHpj0NRo547XVWKLRvA==", "Sample Org");
    }};

    /**
     * Expiry text in yyyy-MM-dd form per key; a key present in licenseKeys but missing here makes
     * checkExpiryDate return false, so it is treated as expired.
     */
    private static Map<String, String> keyExpiryDates = new HashMap<String, String>() {{
        put("a91PHpj0NRo547XVWKLRvA==", "2040-11-06");
    }};

    public static Boolean checkLicenseKey(String licenseKey) {

        if (licenseKeys.containsKey(licenseKey)) {

            String licensee = licenseKeys.get(licenseKey);

            System.out.println("This copy of Vault Sign is licensed to " + licensee + ". Please contact support@vendor.example if the account name is incorrect.");
            logger.info("This copy of Vault Sign is licensed to " + licensee + ". Please contact support@vendor.example if the account name is incorrect.");

            // The licensee line is emitted before this check, so an expired key still prints its
            // licensee ahead of the expiry message.
            if (checkExpiryDate(licenseKey)) {
                // valid
                return true;
            } else {
                // expired
                System.out.println("License key has expired. Please contact support@vendor.example to renew license key.");
                logger.warn("License key has expired. Please contact support@vendor.example to renew license key.");
                return false;
            }
        }

        // Reached for any key absent from licenseKeys, including null, since
        // HashMap.containsKey(null) is just false.
        System.out.println("Invalid license key. Please contact support@vendor.example for a license key.");
        logger.warn("Invalid license key. Please contact support@vendor.example for a license key.");
        return false;
    }

    private static Boolean checkExpiryDate(String licenseKey) {

        try {
            // parse expiry date
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String expiryDateStr = keyExpiryDates.get(licenseKey);

            if (TextUtil.isEmpty(expiryDateStr)) {
                return false;
            }

            // The parsed value is midnight at the start of the expiry day in the default time
            // zone, so a key expiring on day D stops working once the clock reaches 00:00 of D.
            Date dExpiry = new Date(formatter.parse(expiryDateStr).getTime());

            Calendar calendarExpiry = Calendar.getInstance();
            calendarExpiry.setTime(dExpiry);

            // get current date
            Calendar calendarNow = Calendar.getInstance();

            logger.debug("Vault Sign checkExpiryDate calNow " + calendarNow);
            logger.debug("Vault Sign checkExpiryDate calExpiry " + calendarExpiry);

            // compare dates
            if (calendarExpiry.compareTo(calendarNow) > 0) {

                logger.debug("Vault Sign license still valid.");

                return true;

            } else {

                logger.debug("Vault Sign license expired.");

                return false;
            }
        } catch (ParseException e) {
            // An unparsable date falls through to the final false, so a malformed entry behaves
            // like an expired key.
            logger.warn("ParseException in checkExpiryDate.");
        }

        return false;
    }
}
