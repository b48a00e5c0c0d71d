/*
 * Reads the bundled config.json into a ConfigObj. It collects the system license key, the signing
 * provider and that provider's credentials, the common name and organisational unit lists, a sign
 * type and visibility flag for each PDF entry, and a parallel array of signature appearances.
 * loadConfig parses everything in one pass and returns null on any failure, so callers only need a
 * null check. getTokenConfigFilePath separately works out where token.cfg lives, depending on the
 * build type.
 */
package com.ralvadex.pdfsign.utils;

import com.belvivik.common.config.BuildConfigProvider;
import com.belvivik.common.config.Config;
import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.enums.SignType;
import com.ralvadex.pdfsign.pdflib.SignPdfAppearanceConfig;

import java.io.File;
import java.io.Reader;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigLoader {
    /**
     * Resource name that loadConfig looks up; it is public and non-final, so it can be reassigned
     * before loading.
     */
    public static String CONFIG_FILE = "config.json";
    public static String TOKEN_CONFIG_FILE = "token.cfg";

    private static final String LOGO_GLOBALSIGN = "logo_globalsign.jpg";
    private static final String LOGO_GLOBALSIGN_PDFBOX = "logo_globalsign_pdfbox.png";
    private static final String LOGO_CLOAK = "logo_cloak.jpg";
    private static final String LOGO_CLOAK_PDFBOX = "logo_cloak_pdfbox.png";

    /**
     * A missing required key, a failed cast or a malformed number throws inside the try and ends
     * in a printed stack trace and a null return, never a partly filled object.
     */
    public static ConfigObj loadConfig() {
        try {
            Reader strReader = FileUtil.getReaderFromResources(ConfigLoader.class, CONFIG_FILE);
            // With no reader the method returns null without parsing, the same result a parse
            // failure gives.
            if(strReader == null)
                return null;

            JSONObject obj = new JSONObject(new JSONTokener(strReader));
            JSONObject objSystem = obj.getJSONObject("system");
            JSONObject objSigningService = obj.getJSONObject("signservice");
            JSONArray arrPdfToSign = obj.getJSONArray("signpdfs");
            JSONArray arrAppearances = obj.getJSONArray("signpdfappearances");

            ConfigObj configObj = new ConfigObj();
            configObj.setLicenseKey(objSystem.getString("licensekey"));
            configObj.setSignProvider(new SignProvider(objSigningService.getString("signprovider")));

            // Only the block that matches the provider reads its keys, so the keystore, truststore
            // and API fields stay unset for other providers and need not be present in the JSON.
            if (configObj.getSignProvider().equals(SignProvider.KEYSTORE_LOCAL)) {
                configObj.setKeystorePath(objSigningService.getString("keystorepath"));
                configObj.setKeystorePassword(objSigningService.getString("keystorepassword"));
            }

            if (configObj.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS)) {
                configObj.setTruststorePath(objSigningService.getString("truststorepath"));
                configObj.setTruststorePassword(objSigningService.getString("truststorepassword"));
                configObj.setApiEndpoint(objSigningService.getString("apiendpoint"));
                configObj.setApiKey(objSigningService.getString("apikey"));
                configObj.setApiSecret(objSigningService.getString("apisecret"));
            }
            if (configObj.getSignProvider().equals(SignProvider.GLOBALSIGN_TOKEN)) {
                configObj.setKeyAlias(objSigningService.getString("keyalias"));
                configObj.setTruststorePath(objSigningService.getString("truststorepath"));
                configObj.setTruststorePassword(objSigningService.getString("truststorepassword"));
            }
            // commonnames and orgunits are read outside the provider checks, so every provider
            // must supply them.
            JSONArray arrCommonNames = objSigningService.getJSONArray("commonnames");

            String[] commonNames = new String[arrCommonNames.length()];
            for(int i=0; i<arrCommonNames.length(); i++) {
                commonNames[i] = arrCommonNames.getString(i);
            }
            configObj.setCommonNames(commonNames);

            JSONArray arrOrgUnits = objSigningService.getJSONArray("orgunits");

            String[] orgUnits = new String[arrOrgUnits.length()];
            for(int i=0; i<arrOrgUnits.length(); i++) {
                orgUnits[i] = arrOrgUnits.getString(i);
            }
            configObj.setOrgUnits(orgUnits);

            // signTypes and visibleSigns share their indexes with the signpdfs entries, and
            // visibleSigns later decides how each appearance entry is read.
            SignType[] signTypes = new SignType[arrPdfToSign.length()];
            Boolean[] visibleSigns = new Boolean[arrPdfToSign.length()];
            for(int i=0; i<arrPdfToSign.length(); i++) {
                JSONObject objPdfToSign = arrPdfToSign.getJSONObject(i);

                SignType st = new SignType(objPdfToSign.getString("signtype"));
                signTypes[i] = st;
                // visiblesign is read as a string; only "true" in any letter case gives true, so
                // "yes" or "1" silently become false.
                visibleSigns[i] = Boolean.parseBoolean(objPdfToSign.getString("visiblesign"));
            }

            configObj.setSignTypes(signTypes);
            configObj.setVisibleSigns(visibleSigns);

            if(arrAppearances != null) {
                SignPdfAppearanceConfig[] sapcs = new SignPdfAppearanceConfig[arrAppearances.length()];
                // Appearance i is paired with signpdfs entry i, so this array must not be longer
                // than signpdfs, or visibleSigns[i] throws and the whole load returns null.
                for(int i=0; i<arrAppearances.length(); i++) {
                    JSONObject objAppr = (JSONObject) arrAppearances.get(i);
                    SignPdfAppearanceConfig sapc = new SignPdfAppearanceConfig();

                    // Invisible signatures keep only reason and location; position, size, page,
                    // font and field name are not set.
                    if(!visibleSigns[i]) {
                        sapc.setReason((String) objAppr.get("reason"));
                        sapc.setLocation((String) objAppr.get("location"));

                        sapcs[i] = sapc;
                    } else {
                        JSONArray arr = (JSONArray) objAppr.get("xywh");
                        // xywh must hold at least four numbers, and fractional values are
                        // truncated, e.g. 72.9 becomes 72.
                        sapc.setX(((Number) arr.get(0)).intValue());
                        sapc.setY(((Number) arr.get(1)).intValue());
                        sapc.setWidth(((Number) arr.get(2)).intValue());
                        sapc.setHeight(((Number) arr.get(3)).intValue());
                        sapc.setPageNumber(((Number) objAppr.get("pagenumber")).intValue());
                        // fontsize is expected as a JSON string such as "9.5", not a number; a
                        // numeric value fails the cast.
                        sapc.setLayer2FontSize(Float.valueOf((String) objAppr.get("fontsize")));
                        sapc.setFieldName((String) objAppr.get("fieldname"));
                        sapc.setReason((String) objAppr.get("reason"));
                        sapc.setLocation((String) objAppr.get("location"));

                        /* Logo */
                        if (configObj.getSignProvider().equals(SignProvider.KEYSTORE_LOCAL))
                            sapc.setLogoPath(LOGO_CLOAK_PDFBOX);
                        else if(configObj.getSignProvider().equals(SignProvider.GLOBALSIGN_DSS))
                            sapc.setLogoPath(LOGO_GLOBALSIGN_PDFBOX);
                        // Only KEYSTORE_LOCAL and GLOBALSIGN_DSS assign a logo above; any other
                        // provider leaves the logo path unset.
                        sapcs[i] = sapc;
                    }
                }
                configObj.setAppearanceConfigs(sapcs);
            }
            return configObj;
        } catch (Exception ex) {
            // Errors are only printed, so the caller sees the same null as for a missing file.
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Debug builds read token.cfg from resources; other builds expect it in the process's current
     * working directory, e.g. /opt/app/token.cfg when started from /opt/app.
     */
    public static String getTokenConfigFilePath() {
        String strFilePath = "";
        if(Config.getInstance().getBuildType() == BuildConfigProvider.BuildType.DEBUG)
            strFilePath = FileUtil.getPathFromResources(ConfigLoader.class, TOKEN_CONFIG_FILE);
        else
            strFilePath = Paths.get("").toAbsolutePath().toString() + File.separator + TOKEN_CONFIG_FILE;

        return strFilePath;
    }
}
