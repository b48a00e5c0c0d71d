/*
 * Static helpers for strings, byte arrays and slash-separated paths. They cover hex and Base64
 * conversion, path normalisation, lenient parsing of numbers, booleans, dates and enum names,
 * format checks with precompiled regular expressions, and building or splitting query strings.
 * Most methods treat null or empty input as a base case and return null, false, "" or "/" before
 * doing any work. The path methods all pass through sanitizePath, so they share its
 * slash-collapsing rules. Deep copies and enum-set or list text go through JsonUtil serialization.
 */
package com.belvivik.common.util;

import com.belvivik.common.validator.Validator;
import com.fasterxml.jackson.core.type.TypeReference;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StringUtil
{
    private static final Logger logger = LogManager.getLogger(StringUtil.class);

    /**
     * Matches a slash together with any run of further slashes and whitespace around them, so
     * replacing each match with one "/" collapses both; for example "/a // b" becomes "/a/b".
     */
    public static final Pattern pathPattern = Pattern.compile("\\s*/(/?\\s*)*");

    /**
     * Only one to eleven unsigned digits, so "-5" fails. An accepted value such as 99999999999 is
     * still beyond Integer range, and getInteger would return null for it.
     */
    public static final Pattern intPattern = Pattern.compile("\\d{1,11}");

    /**
     * Five hex groups of 8-4-4-4-12 characters in either case, anchored at both ends.
     */
    public static final Pattern uuidPattern = Pattern.compile("^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$");

    public static final String VALID_EMAIL_REGEX = "^[\\d\\w._%+-]+@[\\d\\w.-]+\\.[\\w]{2,4}$";
    public static final Pattern emailPattern = Pattern.compile(VALID_EMAIL_REGEX);

    public static final String API_REGEX = "^(?:(https?)\\://)?([^\\:\\/]+)(?:\\:(\\d+))?/?([^/]*)$";
    public static final Pattern API_PATTERN = Pattern.compile(API_REGEX,
                                                                Pattern.CASE_INSENSITIVE);

    /**
     * The path must start with "/", every segment must be non-empty, must not begin with a dot and
     * must contain no slash or backslash, and only the last segment may omit its trailing slash.
     * So "/a/b.txt" passes, while "/a/.x" and "/a//b" fail.
     */
    public static final String VALID_PATH_REGEX = "^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$";
    public static final Pattern VALID_PATH_PATTERN = Pattern.compile(VALID_PATH_REGEX);

    /**
     * Up to 255 characters, excluding line terminators because "." does not match them by default.
     */
    public static final String VALID_DOC_DESC_REGEX = ".{0,255}";

    public static String ValidIpAddressRegex = "^(?:(https?)\\://)?(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
    public static Pattern VALID_IP_ADDR_PATTERN = Pattern.compile(ValidIpAddressRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Dot-separated labels of 1 to 63 letters, digits or hyphens that neither start nor end with a
     * hyphen, with an optional scheme and no port.
     */
    public static String ValidHostRegex = "^(?:(https?)\\://)?([a-z0-9]|[a-z0-9][a-z0-9\\-]{0,61}[a-z0-9])(\\.([a-z0-9]|[a-z0-9][a-z0-9\\-]{0,61}[a-z0-9]))*$";
    public static Pattern VALID_HOST_PATTERN = Pattern.compile(ValidHostRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Length limits checked by isValidPath, isValidDocumentName and isValidExtension respectively.
     */
    public static final int MAX_PATH = 950;
    public static final int MAX_NAME = 950;
    public static final int MAX_EXT = 16;

    /**
     * Deep copy by a JSON round trip, so the copy holds only the state JsonUtil serializes and
     * deserializes for classOfT.
     */
    public static <T> T getCopy(T obj, Class<T> classOfT)
    {
        String objJson = JsonUtil.toJsonString(obj);
        T objNew = JsonUtil.forJsonString(objJson, classOfT);
        return objNew;
    }

    /**
     * Same round trip, but the TypeReference keeps generic parameters such as List<Foo> that a
     * plain Class cannot express.
     */
    public static <T> T getCopy(T obj, TypeReference<T> typeRef)
    {
        String objJson = JsonUtil.toJsonString(obj);
        T objNew = JsonUtil.forJsonString(objJson, typeRef);
        return objNew;
    }

    public static boolean isNullOrEmpty(String str)
    {
        return (str == null || str.isEmpty());
    }

    /**
     * trim() drops all leading and trailing characters up to U+0020, so tabs and newlines also
     * count as blank.
     */
    public static boolean isNullOrWhiteSpace(String str)
    {
        return (str == null || str.trim().isEmpty());
    }

    public static void printHex(byte[] source)
    {
        // The hex text is used as the printf format; it holds only hex digits and no "%", so it
        // prints unchanged and without a newline.
        System.out.printf(getHexString(source));
    }

    /**
     * Formats byte by byte; a Byte argument to %x prints within byte width, so (byte)0xAB gives
     * "ab" and (byte)0x05 needs the explicit leading zero to give "05".
     */
    public static String getHexStringSlow(byte[] source)
    {
        StringBuffer strBuf = new StringBuffer("");
        for (int i = 0; i < source.length; i++)
        {
            if (((int) source[i] & 0xFF) < 0x10)
            {
                strBuf.append(String.format("0%x", source[i]));
            }
            else
            {
                strBuf.append(String.format("%x", source[i]));
            }
        }
        return strBuf.toString();
    }

    /**
     * Maps 0 to 9 onto ASCII '0' to '9' (offset 0x30) and 10 to 15 onto 'a' to 'f' (offset 0x57,
     * which is 'a' minus 10); 11 gives 0x62, 'b'.
     */
    public static byte intToHex(int num)
    {
        if (num < 0xA)
        {
            return (byte) ((num + 0x30) & 0xFF);
        }
        return (byte) ((num + 0x57) & 0xFF);
    }

    public static String getHexString(byte[] source)
    {

        if (source == null || source.length == 0)
        {
            return "";
        }

        // Two hex characters per input byte.
        byte[] chars = new byte[source.length * 2];
        int index = 0;

        for (int i = 0; i < source.length; i++)
        {
            byte dataByte = source[i];
            // The mask comes before the shift because bytes are sign-extended; (byte)0xF3 gives hi
            // 15 and low 3, so the output is "f3".
            int hi = (dataByte & 0xF0) >> 4;
            byte hiByte = intToHex(hi);
            chars[index++] = hiByte;
            int low = dataByte & 0x0F;
            byte lowByte = intToHex(low);
            chars[index++] = lowByte;
        }

        // Every output byte is an ASCII digit or lowercase letter, so decoding yields exactly one
        // char per byte.
        String retStr = new String(chars, Charset.forName("US-ASCII"));
        return retStr;
    }

    /**
     * Inverse of intToHex for the lowercase digits getHexString emits: 'c' (0x63) minus 0x57 gives
     * 12, and '7' minus 0x30 gives 7.
     */
    public static int hexToInt(byte x)
    {
        if (x > 0x39) // return 0x0A to 0x0F
        {
            return x - 0x57;
        }
        else
        // return 0x00 to 0x09
        {
            return x - 0x30;
        }
    }

    /**
     * Inverse of getHexString, with two characters per output byte; the length is halved with
     * flooring, so an odd trailing character is ignored ("a1f" gives one byte 0xa1). Empty input
     * returns null rather than an empty array.
     */
    public static byte[] getByteArray(String source)
    {
        if (source == null || source.length() == 0)
        {
            return null;
        }
        byte[] sourceBytes = source.getBytes();
        byte[] outBytes = new byte[sourceBytes.length / 2];
        for (int i = 0, index = 0; i < outBytes.length; i++, index += 2)
        {
            // The high nibble is shifted left four bits and ORed with the low one; "3f" becomes
            // 3<<4 | 15 = 0x3f.
            outBytes[i] = (byte) ((hexToInt(sourceBytes[index]) << 4) | hexToInt(sourceBytes[index + 1]));
        }
        return outBytes;
    }

    public static String getHexString(long source)
    {
        byte[] bytes = new byte[8];
        // big-endian byte order
        for (int i = 7; i >= 0; i--)
        {
            // Filling runs from index 7 backwards so the least significant byte lands last; 255
            // gives "00000000000000ff" and -1 gives sixteen "f" characters.
            bytes[i] = (byte) (source & 0xFF);
            source >>= 8;
        }
        return getHexString(bytes);
    }

    /**
     * Appending "/" before sanitizing forces exactly one trailing slash: "a/b" and "a/b/" both
     * become "/a/b/".
     */
    public static String getFolderPath(String path)
    {
        if (isNullOrEmpty(path) || path.equals("/"))
        {
            return "/";
        }
        String folderPath = sanitizePath(path + "/");
        return folderPath;
    }

    /**
     * Produces a path without a trailing slash, and "" instead of "/" for the root; "  /a/b// " is
     * trimmed, stripped to "/a/b", and sanitized to "/a/b".
     */
    public static String getDocumentPath(String path)
    {
        if (isNullOrEmpty(path) || path.equals("/"))
        {
            return "";
        }
        String trimedPath = path.trim();
        while (trimedPath.length() > 0 && trimedPath.endsWith("/"))
        {
            trimedPath = trimedPath.substring(0, trimedPath.length() - 1);
        }
        // Input made only of slashes, such as "///", is empty here and maps to "" like the root.
        if (trimedPath.length() == 0)
        {
            return "";
        }
        String sanitizedPath = sanitizePath(trimedPath);
        return sanitizedPath;
    }

    /**
     * Prepending "/" guarantees that the first match collapses to a single leading slash; trailing
     * slashes are kept but collapsed, so "a//b/" becomes "/a/b/", and whitespace-only input
     * becomes "/".
     */
    public static String sanitizePath(String path)
    {
        if (isNullOrEmpty(path))
        {
            return "/";
        }

        String trimedPath = "/" + path.trim();
        Matcher matcher = pathPattern.matcher(trimedPath);
        String sanitizedPath = matcher.replaceAll("/");
        return sanitizedPath;
    }

    /**
     * Works on the sanitized form and drops one trailing slash before looking for the last
     * separator; "/a/b/" gives "/a/", and "/a" gives "/".
     */
    public static String getParentPath(String path)
    {
        String sanitizedPath = sanitizePath(path);
        if (sanitizedPath.equals("/"))
        {
            return sanitizedPath;
        }
        if (sanitizedPath.endsWith("/"))
        {
            sanitizedPath = sanitizedPath.substring(0, sanitizedPath.length() - 1);
        }
        int slashPos = sanitizedPath.lastIndexOf('/');
        if (slashPos < 0)
        {
            return path;
        }
        return sanitizedPath.substring(0, slashPos + 1);
    }

    /**
     * Uses the raw path without sanitizing and removes only one trailing slash, so "/a/b/" gives
     * "b", "a" gives "a", and "/a/b//" gives "".
     */
    public static String basename(String path)
    {
        if (isNullOrEmpty(path))
        {
            return "";
        }
        if (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        int slashPos = path.lastIndexOf('/');
        if (slashPos < 0)
        {
            return path;
        }
        return path.substring(slashPos + 1);
    }

    /**
     * Only the joined case is sanitized ("a" and "b" give "/a/b"); when either side is empty, the
     * other is returned as given and may lack a leading slash.
     */
    public static String combinePath(String path, String name)
    {
        if (isNullOrEmpty(name))
        {
            return path;
        }
        if (isNullOrEmpty(path))
        {
            return name;
        }
        path = sanitizePath(path + "/" + name);
        return path;
    }

    /**
     * Any NumberFormatException, from letters, overflow or a bare sign, is swallowed and yields
     * null without logging; a leading "+" or "-" is accepted.
     */
    public static Long getLong(String value)
    {
        if (!isNullOrEmpty(value))
        {
            try
            {
                Long longVal = Long.valueOf(value);
                return longVal;
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Same as getLong, so values outside int range such as "3000000000" give null.
     */
    public static Integer getInteger(String value)
    {
        if (!isNullOrEmpty(value))
        {
            try
            {
                Integer intVal = Integer.valueOf(value);
                return intVal;
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return null;
    }

    public static BigInteger getBigInteger(String value)
    {
        if (isNullOrEmpty(value))
        {
            return null;
        }
        try
        {
            BigInteger bi = new BigInteger(value);
            return bi;
        }
        catch (Exception ex)
        {
            logger.warn("Failed to convert to big integer: {}", value);
        }
        return null;
    }

    /**
     * Zero is treated like null, so the epoch instant never produces a Date.
     */
    public static Date getDate(Long time)
    {
        if (time == null || time == 0)
        {
            return null;
        }
        Date date = new Date(time);
        return date;
    }

    /**
     * Linear scan comparing each element's getString form without regard to case, so enum
     * constants match by name() and other objects by toString(). With duplicates the first match
     * wins, and null elements never match.
     */
    public static <T> T valueOf(T[] values, String name)
    {
        if (values == null || values.length <= 0 || name == null || name.isEmpty())
        {
            return null;
        }

        for (T val : values)
        {
            String tmp = StringUtil.getString(val);
            if (StringUtil.equal(tmp, name, true))
            {
                return val;
            }
        }
        return null;
    }

    /**
     * getEnum(Color.class, "red") returns the first constant whose getString form equals "red"
     * ignoring case, such as RED.
     */
    public static <T> T getEnum(Class<T> c, String name)
    {
        if (c == null || !c.isEnum() || isNullOrEmpty(name))
        {
            return null;
        }
        try
        {
            for (T e : c.getEnumConstants())
            {
                String tmp = StringUtil.getString(e);
                if (StringUtil.equal(tmp, name, true))
                {
                    return e;
                }
            }
            return null;
        }
        catch (Exception ex)
        {
            logger.warn("Invalid name '{}' for type {}",
                        name,
                        c);
            return null;
        }
    }

    /**
     * Enum constants are rendered by name(), ignoring any overridden toString. A constant with its
     * own class body reports isEnum() false and takes the toString branch instead.
     */
    public static String getString(Object obj)
    {
        if (obj == null)
        {
            return null;
        }
        if (String.class.isAssignableFrom(obj.getClass()))
        {
            return (String) obj;
        }
        else if (obj.getClass().isEnum())
        {
            return ((Enum<?>) obj).name();
        }
        else
        {
            return obj.toString();
        }
    }

    /**
     * Case conversion uses the default locale.
     */
    public static String getLowerCaseString(Object obj)
    {
        String str = getString(obj);
        if (str == null)
        {
            return null;
        }
        return str.toLowerCase();
    }

    public static String getUpperCaseString(Object obj)
    {
        String str = getString(obj);
        if (str == null)
        {
            return null;
        }
        return str.toUpperCase();
    }

    /**
     * The default applies only when obj is null or renders empty; any other text except "true"
     * (any case) gives false, so "yes" gives false.
     */
    public static boolean getBoolean(Object obj, boolean defaultVal)
    {
        String value = getString(obj);
        Boolean bool = getBoolean(value);
        return (bool != null) ? bool : defaultVal;
    }

    /**
     * Boolean.valueOf never throws, so null is returned only for null or empty input, and every
     * non-empty string other than "true" gives false.
     */
    public static Boolean getBoolean(String value)
    {
        if (isNullOrEmpty(value))
        {
            return null;
        }
        try
        {
            Boolean bool = Boolean.valueOf(value.toLowerCase());
            return bool;
        }
        catch (Exception ex)
        {
            logger.warn("Invalid boolean string: {}",
                        value);
            return null;
        }
    }

    /**
     * Both values are converted with getString and compared without regard to case, so an enum
     * equals its name: equal(RED, "red") is true; two nulls are not equal.
     */
    public static boolean equal(Object str1, Object str2)
    {
        if (str1 == null || str2 == null)
        {
            return false;
        }
        return equal(getString(str1), getString(str2), true);
    }

    /**
     * Null on either side, including both, gives false.
     */
    public static boolean equal(String str1, String str2, boolean ignoreCase)
    {
        if (str1 == null || str2 == null)
        {
            return false;
        }
        if (ignoreCase)
        {
            return str1.equalsIgnoreCase(str2);
        }
        else
        {
            return str1.equals(str2);
        }
    }

    /**
     * The delimiter is added only once the builder holds text, so empty leading elements add no
     * delimiter: ["", "a"] joined by "," gives "a". Null elements are appended as "null".
     */
    public static String join(List<String> values, String delimiter)
    {
        if (values == null || values.isEmpty())
        {
            return "";
        }
        if (delimiter == null)
        {
            delimiter = "";
        }
        StringBuilder builder = new StringBuilder();
        for (String val : values)
        {
            if (builder.length() != 0)
            {
                builder.append(delimiter);
            }
            builder.append(val);
        }
        return builder.toString();
    }

    /**
     * Empty input gives null. The String constructor replaces malformed UTF-8 sequences instead of
     * throwing, so the catch is reached only if the charset name is rejected.
     */
    public static String getUtf8String(byte[] source)
    {
        if (source == null || source.length == 0)
        {
            return null;
        }
        String str = null;
        try
        {
            str = new String(source, "utf8");
        }
        catch (Exception ex)
        {
            logger.error("Unable to decode byte array as utf-8 string. ", ex);
        }
        return str;
    }

    /**
     * Names are serialized as a JSON array in the EnumSet's declaration order, for example
     * ["READ","WRITE"]; getList reads this form back.
     */
    public static String getListString(EnumSet<?> set)
    {
        if (set == null)
        {
            return null;
        }
        LinkedList<String> list = new LinkedList<>();
        for (Enum<?> op : set)
        {
            list.add(op.name());
        }
        String text = JsonUtil.toJsonString(list);
        return text;
    }

    /**
     * Only text wrapped in brackets is parsed as a JSON string list; anything else becomes a
     * one-element list holding the raw text, so "a,b" gives ["a,b"].
     */
    public static List<String> getList(String text)
    {
        if (isNullOrEmpty(text))
        {
            return null;
        }
        if (text.startsWith("[") && text.endsWith("]"))
        {
            List<String> list = JsonUtil.forJsonString(text, new TypeReference<List<String>>()
                    {
                    });
            return list;
        }
        List<String> list = new LinkedList<String>();
        list.add(text);
        return list;
    }

    public static boolean isValidIpAddr(String ip)
    {
        if (isNullOrEmpty(ip))
        {
            return false;
        }
        return VALID_IP_ADDR_PATTERN.matcher(ip).matches();
    }

    public static boolean isValidHost(String host)
    {
        if (isNullOrEmpty(host))
        {
            return false;
        }
        return VALID_HOST_PATTERN.matcher(host).matches();
    }

    public static boolean isValidHostName(String hostName)
    {
        if (isNullOrEmpty(hostName))
        {
            return false;
        }
        return Validator.HOSTNAME_PATTERN.matcher(hostName).matches();
    }

    public static boolean isValidEmail(String emailAddr)
    {
        if (isNullOrEmpty(emailAddr))
        {
            return false;
        }
        return emailPattern.matcher(emailAddr).matches();
    }

    /**
     * Lists are judged by the element ListUtil.firstOf returns; other objects by their toString().
     */
    public static boolean isIntegerId(Object value)
    {
        if (value == null)
        {
            return false;
        }
        if (value instanceof List)
        {
            return isIntegerId((List<?>) value);
        }
        return isIntegerId(value.toString());
    }

    public static boolean isIntegerId(List<?> ids)
    {
        Object first = ListUtil.firstOf(ids);
        if (first == null)
        {
            return false;
        }
        return isIntegerId(first.toString());
    }

    public static boolean isIntegerId(String id)
    {
        return isInteger(id);
    }

    public static boolean isInteger(String intId)
    {
        if (isNullOrEmpty(intId))
        {
            return false;
        }
        return intPattern.matcher(intId).matches();
    }

    /**
     * Same dispatch as isIntegerId: lists are judged by the element ListUtil.firstOf returns,
     * other values by toString().
     */
    public static boolean isUuid(Object value)
    {
        if (value == null)
        {
            return false;
        }
        if (value instanceof List)
        {
            return isUuid((List<?>) value);
        }
        return isUuid(value.toString());
    }

    public static boolean isUuid(List<?> ids)
    {
        Object first = ListUtil.firstOf(ids);
        if (first == null)
        {
            return false;
        }
        return isUuid(first.toString());
    }

    public static boolean isUuid(String id)
    {
        if (isNullOrEmpty(id))
        {
            return false;
        }
        return uuidPattern.matcher(id).matches();
    }

    public static boolean isIdOrUuid(String id)
    {
        if (isNullOrEmpty(id))
        {
            return false;
        }
        return Validator.ID_UUID.matcher(id).matches();
    }

    /**
     * Bounds are written as epoch milliseconds in parentheses, with an empty side for a null
     * bound: a start of 1000 alone gives "(1000,)", and no bounds give "".
     */
    public static String getRange(Date from, Date to)
    {
        if (from == null && to == null)
        {
            return "";
        }
        String rangeStr = "(" + (from == null ? "" : from.getTime()) + "," + (to == null ? "" : to.getTime()) + ")";
        return rangeStr;
    }

    /**
     * Same layout as the Date overload, using the strings as given.
     */
    public static String getRange(String from, String to)
    {
        if (from == null && to == null)
        {
            return "";
        }
        String rangeStr = "(" + (from == null ? "" : from) + "," + (to == null ? "" : to) + ")";
        return rangeStr;
    }

    /**
     * Only null and length over MAX_EXT are rejected, so an empty extension is accepted.
     */
    public static boolean isValidExtension(String extension)
    {
        if (extension == null)
        {
            return false;
        }
        if (extension.length() > MAX_EXT)
        {
            return false;
        }
        return true;
    }

    /**
     * Matches the segment rule in VALID_PATH_REGEX: no leading dot and no slash or backslash
     * anywhere.
     */
    public static boolean isValidDocumentName(String docName)
    {
        if (isNullOrEmpty(docName))
        {
            return false;
        }
        if (docName.length() > MAX_NAME)
        {
            return false;
        }
        if (docName.startsWith(".") || docName.contains("/") || docName.contains("\\"))
        {
            return false;
        }
        return true;
    }

    /**
     * Keeps the larger half from the start and the smaller half from the end around "...", so the
     * result is maxLen + 3 characters: "abcdefghij" with 5 gives "abc...ij". A maxLen of zero or
     * less disables shortening.
     */
    public static String shorten(String text, int maxLen)
    {
        if (isNullOrEmpty(text))
        {
            return text;
        }

        if (maxLen <= 0 || text.length() <= maxLen)
        {
            return text;
        }

        int len = maxLen / 2;
        String tmp = text.substring(0, maxLen - len);
        tmp = tmp + "...";
        tmp = tmp + text.substring(text.length() - len);
        return tmp;
    }

    public static boolean isValidPath(String path)
    {
        if (isNullOrEmpty(path))
        {
            return false;
        }
        // The length limit is checked before the regex runs.
        if (path.length() > MAX_PATH)
        {
            return false;
        }

        return VALID_PATH_PATTERN.matcher(path).matches();
    }

    public static String getRandomFileName(String prefix, String suffix)
    {
        BigInteger num = null;
        Random randomGenerator = new Random();

        // nextLong() may be negative, so a name such as "tmp-123.txt" can contain a minus sign.
        return (prefix == null ? "" : prefix) + randomGenerator.nextLong()
                + ((suffix == null) ? "" : suffix);
    }

    /**
     * Boolean values are returned as they are; anything else goes through getBoolean(String), so
     * "TRUE" gives true, "1" gives false, and "" gives null.
     */
    public static Boolean getBoleanValue(Map<String, Object> params, String key)
    {
        if (params == null || isNullOrEmpty(key))
        {
            return null;
        }
        Object val = params.get(key);
        if (val == null)
        {
            return null;
        }
        if (val instanceof Boolean)
        {
            return (Boolean) val;
        }
        return StringUtil.getBoolean(val.toString());
    }

    /**
     * Weak means empty, shorter than 5 characters, or starting or ending with a space; "abcd" is
     * weak and "abcde" is not.
     */
    public static boolean isWeakPassword(String pwd)
    {
        if (isNullOrEmpty(pwd) || pwd.startsWith(" ") || pwd.endsWith(" ") || pwd.length() < 5)
        {
            return true;
        }
        return false;
    }

    public static String toBase64(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        // Standard Base64 alphabet with padding.
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] fromBase64(String data)
    {
        if (data == null)
        {
            return null;
        }
        // The standard decoder throws IllegalArgumentException on characters outside its alphabet.
        return Base64.getDecoder().decode(data);
    }

    /**
     * Keys and values are not URL-decoded. Later duplicate keys overwrite earlier ones, pairs with
     * an empty key are dropped, and a bare "flag" maps to "".
     */
    public static Map<String, String> parseParameters(String query)
    {
        Map<String, String> result = new HashMap<String, String>();
        if (isNullOrEmpty(query))
        {
            return result;
        }

        try
        {
            String[] pairs = query.split("&");
            for (String pair : pairs)
            {
                if (isNullOrEmpty(pair))
                {
                    continue;
                }
                // Splitting on every "=" means "a=b=c" stores only "b" as the value of "a".
                String[] keyvalue = pair.split("=");
                if (keyvalue == null || keyvalue.length <= 0)
                {
                    continue;
                }
                String key = keyvalue[0];
                String value = (keyvalue.length > 1) ? keyvalue[1] : "";
                if (!isNullOrEmpty(key))
                {
                    result.put(key, value);
                }
            }
        }
        catch (Exception e)
        {
            logger.warn("Cannot decode query string.", e);
        }

        logger.trace("Has query params: {}",
                     JsonUtil.toJsonString(result));

        return result;
    }

    /**
     * Values are form-encoded as UTF-8 (a space becomes "+") while keys are written as they are;
     * null values become empty, and order follows the map's iteration. A null map throws inside
     * the try and returns null.
     */
    public static String encodeParameters(Map<String, ?> params)
    {
        StringBuilder queryString = new StringBuilder();
        try
        {
            for (String key : params.keySet())
            {
                if (isNullOrEmpty(key))
                {
                    continue;
                }
                if (queryString.length() != 0)
                {
                    queryString.append("&");
                }
                String value = StringUtil.getString(params.get(key));
                value = (value == null) ? "" : value;
                value = URLEncoder.encode(value, "UTF-8");
                queryString.append(key).append("=").append(value);
            }
        }
        catch (Exception e)
        {
            logger.error("Unable to encode parameters.", e);
            return null;
        }
        return queryString.toString();
    }

    /**
     * Only names ending in the fixed suffix are reshaped; all others, and reshaped names that
     * don't match, are returned unchanged.
     */
    public static String getDisplayName(String accountName)
    {
        if (accountName == null)
        {
            return null;
        }
        if (accountName.endsWith(".cmp.vendor.example"))
        {
            // Captures the text after the last colon that still has an "@" after it, with leading
            // spaces dropped, up to the last "@"; "id: user@" plus the suffix yields "user".
            Pattern pattern = Pattern.compile(".*\\: *(.*) *\\@.*", 0);
            Matcher matcher = pattern.matcher(accountName);
            if (matcher.find())
            {
                return matcher.group(1);
            }
            else
            {
                return accountName;
            }
        }
        return accountName;
    }

}
