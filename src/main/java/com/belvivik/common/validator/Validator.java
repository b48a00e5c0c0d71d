package com.belvivik.common.validator;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringFilter;
import com.belvivik.common.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for validate an object. The validation rule is like below;
 * 1. Given an object with one or more fields, the method to check a field is a getter method, without parameter and name starts with get.
 * 2. The getter can return a type which implements toString method, for check purpose, the string returned will be validated with pattern
 * defined by a regular expression
 * 3. If the getter return type doesn't satisfy requirement, another method could be defined as a FieldChecker class and add to the
 * Validator class by calling addFieldChecker method, the FieldChecker object provides a check method to implement. The pattern
 * and FieldChecker work together; if both defined for a field, the pattern will be checked first, then the FieldChecker.
 * Methods of the validator class named isValid<FieldName> with one parameter are registered as field checkers by default.
 * 4. A list of return status for validation failure could be retrieved by check method.
 */
public class Validator {
    private static final Logger logger = LogManager.getLogger(Validator.class);

    /**
     * interface to define a field checker.
     */
    public interface FieldChecker {
        /**
         * check method for a field.
         * @param value the value to check.
         * @param valueClass the type of the value.
         * @param <T> the type of the value.
         * @return true if check pass.
         */
        public <T> boolean check(Object value, Class<T> valueClass);
    }

    //status key prefix
    public static final String FORMAT_ERROR_PREFIX = "INVALID_FORMAT_";

    //regular expression to check
    public static final String HOSTNAME_REGEX        = "^(?!.{256})(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}$";
    /**
     * The lookahead caps the whole name at 255 chars; each label is 1 to 63 chars with no leading
     * or trailing hyphen, and at least one dot plus a letters-only last label of two or more is
     * required.
     */
    public static final Pattern HOSTNAME_PATTERN     = Pattern.compile(HOSTNAME_REGEX);
    public static final String EMAIL_REGEX           = "\\b[a-zA-Z0-9._%+-:]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b";
    public static       Pattern EMAIL                = Pattern.compile(EMAIL_REGEX);
    public static       Pattern PATH                 = Pattern.compile(".{1,260}");

    /**
     * Exactly one character.
     */
    public static Pattern ACCESSRIGHTS        = Pattern.compile(".{1,1}");
    public static Pattern STATUS       = Pattern.compile(".{1,16}");
    /**
     * These aliases hold the Pattern object referenced at class initialisation; reassigning EMAIL
     * later does not change USERNAME or the patterns taken from it.
     */
    public static   Pattern USERNAME               = EMAIL;
    public static   Pattern DESCRIPTION               = Pattern.compile(".{1,256}");
    public static   Pattern FIELDNAME               = Pattern.compile(".{1,64}");
    /**
     * Optional leading whitespace and plus sign, then 1 to 20 digits, spaces or hyphens: "+1
     * 234-5678" passes.
     */
    public static   Pattern PHONENUMBER            = Pattern.compile("\\s*\\+?[\\d\\s-]{1,20}");
    public static   Pattern TYPE               = Pattern.compile(".{1,16}");
    public static   Pattern TIMESTAMP               = Pattern.compile(".{1,64}");
    public static   Pattern TEXT               = Pattern.compile(".{1,520}");
    public static   Pattern INTEGER               = Pattern.compile("\\d{1,11}");

    public static final String UUID_REGEX        = "^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$";
    public static Pattern        UUID        = Pattern.compile(UUID_REGEX);
    /**
     * Accepts either 1 to 11 decimal digits or a hyphenated 8-4-4-4-12 hex UUID: "42" passes.
     */
    public static final String ID_UUID_REGEX        = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$";
    public static   Pattern            ID_UUID            = Pattern.compile(ID_UUID_REGEX);
    public static   Pattern          ID                = ID_UUID;

    //built-in patterns, can be overwritten.
    public static Pattern     idPattern = ID;
    public static Pattern   uuidPattern = UUID;
    public static Pattern actionNamePattern = FIELDNAME;
    public static Pattern   typePattern = TYPE;
    public static Pattern creatorIdPattern = ID;
    public static Pattern notifySmsPattern = PHONENUMBER;
    public static Pattern notifySmsMessagePattern = Pattern.compile(".{1,160}");
    public static Pattern notifyEmailPattern = USERNAME;
    public static Pattern notifyEmailMessagePattern = Pattern.compile(".{1,256}");
    public static Pattern statusPattern = STATUS;
    
    //user, company, gateway, endpoint
    public static   Pattern companyIdPattern = ID;
    public static   Pattern defaultCircleIdPattern = ID;
    public static   Pattern usernamePattern = USERNAME;
    public static   Pattern passwordPattern = Pattern.compile(".{5,256}");
    /**
     * The zero minimum never matters in _check, since empty values never reach the pattern.
     */
    public static   Pattern saltPattern = Pattern.compile(".{0,32}");
    public static   Pattern firstNamePattern = Pattern.compile(".{1,32}");
    public static   Pattern lastNamePattern = Pattern.compile(".{1,64}");
    public static   Pattern languagePattern = Pattern.compile(".{2,2}");
    public static   Pattern themePattern = Pattern.compile(".{1,8}");
    public static   Pattern phoneNumberPattern = PHONENUMBER;
    public static   Pattern streetAddressPattern = Pattern.compile(".{1,512}");
    public static   Pattern cityPattern = Pattern.compile(".{1,32}");
    public static   Pattern postalCodePattern = Pattern.compile(".{1,12}");
    public static   Pattern countryPattern = Pattern.compile(".{2,2}");
    public static   Pattern descriptionPattern = DESCRIPTION;
    public static   Pattern failedLoginPattern = INTEGER;
    public static   Pattern reasonForLockPattern = TYPE;
    public static   Pattern parentCircleIdPattern = ID;
    public static   Pattern certificatePath = PATH;
    public static   Pattern namePattern = PATH;
    public static   Pattern pathPattern = PATH;
    public static   Pattern ownerIdPattern = ID;
    public static   Pattern ownerPattern = USERNAME;
    public static   Pattern circleIdPattern = ID;
    public static   Pattern circleNamePattern = FIELDNAME;
    public static   Pattern endpointKeyPattern = Pattern.compile(".{1,32}");
    public static   Pattern endpointTypePattern = TYPE;
    public static   Pattern validFromPattern = TIMESTAMP;
    public static   Pattern expiryPattern = TIMESTAMP;
    public static   Pattern assetTagPattern = Pattern.compile(".{1,64}");
    public static   Pattern gatewayNamePattern = Pattern.compile(".{1,64}");
    public static   Pattern gatewayTypePattern = TYPE;
    public static Pattern administratorIdPattern = ID;
    
    //policy, gateway, endpoint, incident
    public static   Pattern policyIdPattern = ID;
    public static   Pattern policyNamePattern = FIELDNAME;
    public static   Pattern gatewayIdPattern = ID;
    public static Pattern endpointIdPattern = ID;
    public static Pattern senderPattern = USERNAME;
    public static Pattern actionIdPattern = ID;
    public static Pattern incidentTimeStampPattern = TIMESTAMP;
    public static Pattern actionTimeStampPattern = TIMESTAMP;
    public static Pattern keywordTargetPattern = TEXT;
    public static Pattern semanticTargetPattern = TEXT;
    public static Pattern fingerprintTargetPattern = TEXT;
    public static Pattern gatewayTargetPattern = TEXT;
    public static Pattern action1IdPattern = ID;
    public static Pattern action2IdPattern = ID;
    public static Pattern action3IdPattern = ID;
    public static Pattern action4IdPattern = ID;
    public static Pattern action5IdPattern = ID;
    
    //Provider
    public static Pattern userIdPattern = TEXT;
    public static Pattern creationDatePattern = TIMESTAMP;
    public static Pattern lastSyncDatePattern = TIMESTAMP;
    public static Pattern lastSyncStatusPattern = TYPE;
    public static Pattern storageQuotaPattern = INTEGER;
    public static Pattern secretKeyPattern = Pattern.compile(".{1,256}");
    public static Pattern accesskeyIdPattern = Pattern.compile(".{1,256}");
    public static Pattern privateBucketPattern = PATH;
    public static Pattern sharedBucketPattern = PATH;
    public static Pattern storageSizePattern = INTEGER;
    
    //DataProfile
    public static Pattern cloudTypePattern = TYPE;
    public static Pattern conflictResolvePattern = TYPE;
    /**
     * No leading zero: 1 to 99999. The next pattern allows 1 to 999.
     */
    public static Pattern backupIntervalPattern = Pattern.compile("[1-9]\\d{0,4}");
    public static Pattern concurrentConnectionsPattern = Pattern.compile("[1-9]\\d{0,2}");
    
    //company settings
    public static Pattern companyNamePattern = Pattern.compile(".{1,64}");
    public static Pattern addressPattern = Pattern.compile(".{1,512}");
    public static Pattern contactNamePattern = Pattern.compile(".{1,64}");
    public static Pattern contactPhonePattern = PHONENUMBER;
    public static Pattern contactEmailPattern = USERNAME;
    
    //common module
    public static Pattern headerPattern = Pattern.compile(".{1,1024}");
    public static Pattern urlPattern = Pattern.compile(".{1,256}");
    public static Pattern datePattern = TIMESTAMP;
    
    //webportal
    public static Pattern serviceNamePattern = Pattern.compile(".{1,64}");
    
    //pki
    public static Pattern defaultUserCertExpiryPattern = Pattern.compile("0?[0-9]?[0-9]|1[01][0-9]|120");

    //status map from status key to status code
    protected Map<String, Integer> statusMap = new HashMap<>();

    //patterns map for checking
    protected Map<String, Pattern> patterns = new HashMap<>();

    //field checker methods map
    protected Map<String, FieldChecker> checkers = new HashMap<>();

    //set of required fields, if value is empty, it's invalid.
    protected Set<String> requiredFields = new HashSet<>();

    /**
     * Builds the status, pattern and checker maps by reflection on the runtime class, so public
     * fields and isValid methods declared in a subclass are picked up too.
     */
    public Validator() {
        //put default status codes from StatusCode
        Field[] fields = StatusCode.class.getFields();
        for (Field field : fields)
            //pick all fields with type of int, field key is the name.
            if (field.getType() == int.class) {
                try {
                    // getInt(null) reads static fields only; an instance int field throws and is
                    // skipped. Keys are the constant names unchanged, so getStatus finds a code
                    // only where the name is INVALID_FORMAT_ plus the upper-cased field name.
                    statusMap.put(field.getName(), field.getInt(null));
                } catch (Exception e) {
                    logger.warn("Unable to build status map for {}", field.getName());
                    continue;
                }
            }

        //put all patterns to map
        fields = this.getClass().getFields();
        for (Field field : fields) {
            String name = field.getName();
            // Only public fields whose name ends in exactly "Pattern" are registered, keyed by the
            // name minus those seven letters: idPattern becomes "id". HOSTNAME_PATTERN,
            // certificatePath and the upper-case constants are not registered. Values are copied
            // now, so reassigning a static pattern later affects only validators built afterwards.
            if (name.endsWith("Pattern") && field.getType().isAssignableFrom(Pattern.class)) {
                String fieldName = name.substring(0, name.length() - 7);
                try {
                    patterns.put(fieldName, (Pattern) field.get(this));
                } catch (Exception e) {
                    logger.warn("Unable to get pattern {}", name, e);
                }
            }
        }

        //pre-set field checker list by explore methods name isValid<FieldName>, parameter count = 1
        Method[] methods = this.getClass().getMethods();
        for (final Method method : methods) {
            final String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (methodName.startsWith("isValid") && parameterTypes != null && parameterTypes.length == 1) {
                // The checker key is the method name minus "isValid" with its first letter
                // lowered, so isValidEmailFilter is registered as "emailFilter". A one-parameter
                // method named exactly "isValid" would make substring throw here.
                final String checkerName = methodName.substring(7, 8).toLowerCase() + methodName.substring(8);
                checkers.put(checkerName, new FieldChecker() {
                    @Override
                    public <T> boolean check(Object value, Class<T> valueClass) {
                        if (value == null || valueClass == null)
                            return false;
                        // The getter's declared return type must be the checker's parameter type
                        // or a supertype of it. A getter declared as Object passes this test for a
                        // String parameter; if its runtime value is not a String, invoke throws
                        // and the check reports false.
                        if (valueClass.isAssignableFrom(parameterTypes[0])) {
                            try {
                                // Static and instance isValid methods both work, since invoke
                                // ignores the receiver for static ones. A method returning null or
                                // a non-Boolean fails the cast or unboxing inside the try and
                                // counts as a failure.
                                Object ret = method.invoke(Validator.this, value);
                                return (Boolean) ret;
                            } catch (Exception e) {
                                logger.warn("FieldChecker: failed to invoke checker method.");
                                return false;
                            }
                        }
                        else {
                            logger.warn("FieldChecker: type mismatch.");
                            return false;
                        }
                    }
                });
            }
        }
    }

    /**
     * add status to the status map
     * @param key the key, without prefix.
     * @param status the status defined by the key.
     */
    public void addStatus(String key, int status) {
        if (key == null || key.isEmpty())
            return;
        String retKey;
        // The prefix test runs before upper-casing, so "email" becomes "INVALID_FORMAT_EMAIL", the
        // key getStatus builds for field "email".
        if (!key.startsWith(FORMAT_ERROR_PREFIX))
            retKey = FORMAT_ERROR_PREFIX + key.toUpperCase();
        else
            retKey = key.toUpperCase();
        statusMap.put(retKey, status);
    }

    /**
     * add pattern by key.
     * @param key the field name.
     * @param pattern the pattern to check the field with.
     */
    public void addPattern(String key, Pattern pattern) {
        if (key == null || key.isEmpty() || pattern == null)
            return;
        patterns.put(key, pattern);
    }

    /**
     * Add field checker method by key.
     * @param key the field name.
     * @param checker the checker for the field.
     */
    public void addFieldChecker(String key, FieldChecker checker) {
        if (key == null || key.isEmpty() || checker == null)
            return;
        checkers.put(key, checker);
    }

    /**
     * add a field name to the required fields list.
     * @param fieldName the field name.
     */
    public void addRequiredField(String fieldName) {
        if (fieldName == null || fieldName.isEmpty())
            return;
        requiredFields.add(fieldName);
    }

    /**
     * add required fields to the set
     * @param fields the field names.
     */
    public void addRequiredFields(String[] fields) {
        if (fields == null || fields.length <= 0)
            return;
        for (String field : fields)
            requiredFields.add(field);
    }

    /**
     * get status formatted by FORMAT_ERROR_PREFIX + uppercase(fieldName)
     * @param fieldName the field name.
     * @return the status for the field, or 10002 if none is defined.
     */
    public int getStatus(String fieldName) {
        // A null fieldName throws here. Lookup ignores the field name's case: "circleId" reads
        // INVALID_FORMAT_CIRCLEID.
        String key = FORMAT_ERROR_PREFIX + fieldName.toUpperCase();
        Integer status = statusMap.get(key);
        return status != null ? status : 10002;
    }

    /**
     * check a checkable object, by each field validated in the object, get status and put into a list.
     * @param object the object to check.
     * @return the list of failure statuses, or null if the object is null.
     */
    public List<Integer> check(Checkable object) {
        if (object == null)
            return null;
        //add required field in the object to required field set first.
        addRequiredFields(object.getRequiredFields());
        return _check(object);
    }

    /**
     * check an object, by each field validated in the object, get status and put into a list.
     * @param object the object to check.
     * @return the list of failure statuses, or null if the object is null.
     */
    public List<Integer> check(Object object) {
        return _check(object);
    }

    protected List<Integer> _check(Object object) {
        if (object == null)
            return null;

        logger.trace("Validating object of class {}", object.getClass());
        List<Integer> stats = new LinkedList<>();
        // getMethods returns methods in no particular order, so the order of statuses in the
        // result is not guaranteed. Inherited public getters count too; getClass yields the key
        // "class".
        Method[] methods = object.getClass().getMethods();
        for (Method med : methods) {
            String methodName = med.getName();
            if (methodName == null || !methodName.startsWith("get")) {
                continue;
            }
            //getEntity is not a field getter
            if (methodName.equals("getEntity"))
                continue;

            Class<?>[] parameterTypes = med.getParameterTypes();
            if (parameterTypes == null || parameterTypes.length != 0)
                continue;
            //field name is the getter name without "get", first letter lower case.
            String key = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
            Object value = null;

            boolean required = requiredFields.contains(key);

            try {
                value = med.invoke(object);
            } catch (Exception e) {
                logger.error("Unable to invoke getter for field={}", key, e);
                if (required)
                    stats.add(getStatus(key));
            }

            // An empty toString counts as absent. Optional empty fields skip both pattern and
            // checker, so a minimum length such as in ".{1,32}" applies only once a value is
            // present.
            if (value == null || StringUtil.isNullOrEmpty(value.toString())) {
                //if null and required, failed
                if (required) {
                    logger.error("field={} is required but the value is null/empty", key);
                    stats.add(getStatus(key));
                }
                continue;
            }

            //field pattern
            Pattern pattern = patterns.get(key);
            if (pattern != null) {
                if (!match(pattern, value.toString())) {
                    int status = getStatus(key);
                    stats.add(status);
                    logger.warn("field ({}) failed regular expression check. stat={}", key, status);
                }
                else {
                    logger.trace("field {} validated by regular expression.", key);
                }
            }

            //field checker
            FieldChecker checker = checkers.get(key);
            if (checker != null) {
                if (!checker.check(value, med.getReturnType())) {
                    //failed, add status
                    logger.warn("field {} failed to be validated by field checker.", key);
                    stats.add(getStatus(key));
                }
                logger.trace("field {} validated by field checker.", key);
            }
        }

        logger.trace("Validation errors ({}): {}", stats.size(), JsonUtil.toJsonString(stats));
        return stats;
    }

    //match the whole content against the pattern.
    protected boolean match(Pattern pattern, String content) {
        if (pattern == null || content == null)
            return false;
        // matches() requires the whole string to fit. "." does not match line terminators, so
        // multi-line text fails every ".{1,n}" pattern; lengths count UTF-16 chars.
        return pattern.matcher(content).matches();
    }

    /**
     * Whitelist and blacklist accept the same syntax. Through the constructor these register as
     * checkers for "emailFilterWhiteList", "emailFilterBlackList" and "emailFilter".
     */
    public static boolean isValidEmailFilterWhiteList(String str) {
        return isValidEmailFilter(str);
    }

    public static boolean isValidEmailFilterBlackList(String str) {
        return isValidEmailFilter(str);
    }

    /**
     * Valid when StringFilter parses the value into a non-null list.
     */
    public static boolean isValidEmailFilter(String str) {
        return new StringFilter().parseList(str) != null;
    }
}
