/*
 * Defines the program's integer status codes in numeric bands per area, with zero for success,
 * plus helpers that turn a code into text. getErrorMessage calls buildMessageMap, which on first
 * use fills a small map from a few codes to message keys. It returns the key for the code when
 * present and otherwise falls back to toString, which scans the class's public fields by
 * reflection and returns the name of the constant holding that value. getJsonErrorString wraps a
 * code in a one-field JSON object. The only shared state is the static messageMap, which stays
 * null until the first getErrorMessage call fills it.
 */
package com.belvivik.common.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class is used through its fields and methods without an instance.
 * Every constant is public static final int with a literal value, making each one a compile-time
 * constant that callers inline when compiled; changing a value here needs callers to be recompiled
 * to see it. Values must stay distinct across all bands. toString returns the first field whose
 * value matches, and the platform does not fix the order of getFields, so two constants sharing a
 * value could report either name.
 */
public class StatusCode
{
      // Common Status Code

	public static final int OK = 0;
	/**
	 * OK and ERROR are the generic success and failure results. No constant holds 2, so
	 * toString(2) finds no field and returns UNKNOWN_ERROR_CODE_2.
	 */
	public static final int ERROR = 1;

	/**
	 * The common band stays below 1000, under the request band that begins at 1001, so these small
	 * values cannot collide with any area-specific code.
	 */
	public static final int ERROR_DB = 3;

    public static final int ERROR_VERSION = 4;

    public static final int ERROR_JOB_POOL = 5;

    // Request Related Error Code
	public static final int INVALID_OP = 1001;
	/**
	 * Request codes run from 1001 to 1027 without gaps. For example, toString(1003) walks the
	 * fields until INVALID_LOGIN matches and returns the string INVALID_LOGIN.
	 */
	public static final int INVALID_TIMESTAMP = 1002;
	public static final int INVALID_LOGIN = 1003;
	public static final int INVALID_SESSION = 1004;
	public static final int INVALID_REQUEST = 1005;
	public static final int INVALID_RESULT = 1006;
	public static final int INVALID_IP = 1007;
	public static final int INVALID_PORT = 1008;
	public static final int INVALID_REQUESTOR = 1009;
	public static final int ERROR_PERMISSION = 1010;
	public static final int COMPANY_INACTIVE = 1011;
    public static final int ERROR_DECRYPT = 1012;
    public static final int ERROR_ENCRYPT = 1013;
    public static final int ERROR_DESERIALIZE = 1014;
    public static final int ERROR_SERIALIZE = 1015;
    public static final int ERROR_KEY_RECOVER = 1016;
    public static final int ROOT_CERT_NOT_FOUND = 1017;
    public static final int ERROR_AWS_IAM = 1018;
    public static final int ERROR_AWS_S3 = 1019;
    public static final int INVALID_DATE = 1020;
    public static final int CIRCLE_DISABLED = 1021;
    public static final int EMAIL_NOT_VERIFIED = 1022;
    public static final int INVALID_EMAIL = 1023;
    public static final int WEAK_PASSWORD = 1024;
    public static final int ACCOUNT_CLOSED = 1025;
    public static final int ACCOUNT_LOCKED = 1026;
    public static final int PASS_RESET = 1027;


    // JOB Related Error Code
	public static final int INVALID_JOB_ID = 1101;
	/**
	 * Job codes take 1101 to 1105, leaving 1028 through 1100 free for more request codes before
	 * the two bands would meet.
	 */
	public static final int INVALID_JOB_TYPE = 1102;
	public static final int INVALID_PARAMS = 1103;
	public static final int INVALID_JOB_STATUS = 1104;
	public static final int NON_EXIST_JOB = 1105;

    // MFA Related Error Code
	public static final int INVALID_MFA_TYPE = 1201;
	/**
	 * MFA codes take 1201 to 1207; getErrorMessage(1202) has no map entry and so returns
	 * INVALID_MFA_CODE.
	 */
	public static final int INVALID_MFA_CODE = 1202;
	public static final int MFA_EXISTS = 1203;
	public static final int NON_EXIST_MFA = 1204;
	public static final int MFA_PENDING = 1205;
	public static final int MFA_NOT_PENDING = 1206;
	public static final int MFA_CODE_ERROR = 1207;

    // MIX Message Related Error Code
    public static final int INVALID_MESSAGE_ID = 1301;
    /**
     * Message codes take 1301 to 1306, continuing the pattern of one hundred values per area
     * within the 1000s.
     */
    public static final int INVALID_RECIPIENT = 1302;
    public static final int INVALID_RESPONSE_TO = 1303;
    public static final int NON_EXIST_MESSAGE = 1304;
    public static final int INVALID_ANCHOR = 1305;
    public static final int REQUEST_RESPONDED = 1306;

	// CMP Related Error Code
	public static final int INVALID_CMP_REQUEST = 1401;
	/**
	 * This band runs from 1401 to 1425 without gaps, so a new code in this area would take 1426.
	 */
	public static final int INVALID_SYSTEM_ID = 1402;
	public static final int INVALID_SYSTEM_TYPE = 1403;
	public static final int CMP_TOKEN_EXPIRED = 1404;
    public static final int RFC_ERROR = 1405;
    public static final int RFC_TIMEOUT = 1406;
    public static final int INVALID_FUNCTION = 1407;
    public static final int ERROR_CMP_ABAP = 1408;
    public static final int SYSTEM_EXISTS = 1409;
    public static final int NON_EXIST_SYSTEM_ID = 1410;
    public static final int INVALID_SYS_CONFIG = 1411;
    public static final int INVALID_PIN = 1412;
    public static final int NON_EXIST_PERSONNEL_NUM = 1413;
    public static final int INVALID_CMP_GATEWAY_CODE = 1414;
    public static final int INVALID_CMP_GATEWAY = 1415;
    public static final int NON_EXIST_CMP_GATEWAY = 1416;
    public static final int CMP_GATEWAY_DISABLED = 1417;
    public static final int INVALID_CMP_GATEWAY_CONFIG = 1418;
    public static final int CMP_TOKEN_REQUIRED = 1419;
    public static final int INVALID_OTP = 1420;
    public static final int CMP_SYSTEM_UNREACHABLE = 1421;
    public static final int LDAP_ERROR = 1422;
    public static final int INVALID_DOMAIN = 1423;
    public static final int DOMAIN_REGISTERED = 1424;
    public static final int NON_EXIST_DOMAIN = 1425;

	// SSO Related Error Code
	public static final int INVALID_SSO_PROVIDER = 1501;
	/**
	 * SSO codes take 1501 to 1508.
	 */
	public static final int INVALID_SSO_TOKEN = 1502;
	public static final int INVALID_CLIENT_ID = 1503;
	public static final int KEY_LOCKED = 1504;
	public static final int KEY_REVOKED = 1505;
	public static final int INVALID_SSO_SCOPE = 1506;
	public static final int INVALID_SSO_CALLBACK = 1507;
	public static final int INVALID_SSO_HANDLE = 1508;

	// Miscellaneous Error Code
	public static final int INVALID_CATEGORY = 1601;
	/**
	 * Miscellaneous codes take 1601 and 1602 only.
	 */
	public static final int INVALID_REG_ID = 1602;

    // Chat Group Error Code
    public static final int NON_EXIST_CHAT_GROUP = 1701;
    /**
     * Chat group codes take 1701 to 1704, the last band below 2000.
     */
    public static final int CHAT_GROUP_EXISTS = 1702;
    public static final int CHAT_GROUP_DISABLED = 1703;
    public static final int CHAT_GROUP_IS_OWN = 1704;

    // User/Company/Circle Related Error Code
	public static final int INVALID_LIST_QUERY = 2001;
	/**
	 * The user, company and circle band starts a new thousand at 2001 and runs to 2024. INVALID_ID
	 * at 2003 is the one code here with a message key in buildMessageMap.
	 */
	public static final int INVALID_ENTITY_NAME = 2002;
	public static final int INVALID_ID = 2003;
	public static final int NON_EXIST_COMPANY = 2004;
    public static final int INVALID_USER = 2005;
    public static final int INVALID_USERNAME = 2006;
	public static final int NON_EXIST_USER = 2007;
	public static final int INVALID_CIRCLE_ID = 2008;
	public static final int INVALID_COMPANY_ID = 2009;
	public static final int INVALID_PARENT = 2010;
	public static final int INVALID_CIRCLE_NAME = 2011;
	public static final int NON_EXIST_CIRCLE = 2012;
	public static final int CIRCLE_NOT_EMPTY = 2013;
	public static final int INVALID_USER_ID = 2014;
    public static final int NON_EXIST_ANNOUNCEMENT = 2015;
    public static final int INVALID_ROLE = 2016;
    public static final int BLOCKED_EMAIL_DOMAIN = 2017;
    public static final int NON_EXIST_SIGNUP = 2018;
    public static final int NON_EXIST_USERREGISTRATION = 2019;
    public static final int INVALID_SIGNUP = 2020;
    public static final int INVALID_USERREGISTRATION = 2021;
	public static final int INVALID_FORM_ID = 2022;
	public static final int USER_EXISTS = 2023;
	public static final int NON_EXIST_DOWNLOAD = 2024;

    // Document/File Related Error Code
	public static final int INVALID_OWNER = 3001;
	/**
	 * Document and file codes take 3001 to 3032. INVALID_FORMAT at 3005 is a separate value from
	 * the INVALID_FORMAT_ validation codes from 10001 up, so a shared name prefix does not mean a
	 * shared band.
	 */
	public static final int INVALID_PATH = 3002;
	public static final int INVALID_OFFSET = 3003;
	public static final int INVALID_REVISION = 3004;
	public static final int INVALID_FORMAT = 3005;
	public static final int INVALID_DATA = 3006;
	public static final int INVALID_DOC_ID = 3007;
	public static final int INVALID_TYPE = 3008;
	public static final int INVALID_NAME = 3009;
	public static final int INVALID_EXT = 3010;
	public static final int INVALID_TARGET = 3011;
    public static final int DOCUMENT_EXISTS = 3012;
    public static final int FILE_EXISTS = 3013;
    public static final int ERROR_READ = 3014;
    public static final int ERROR_WRITE = 3015;
    public static final int ERROR_COPY = 3016;
    public static final int ERROR_DELETE = 3017;
    public static final int ERROR_PDF = 3018;
    public static final int NON_EXIST_DOCUMENT = 3019;
    public static final int NON_EXIST_PATH = 3020;
    public static final int INVALID_SIZE = 3021;
    public static final int ERROR_NO_OVERWRITE = 3022;
    public static final int INVALID_USAGE_TYPE = 3023;
    public static final int INVALID_USAGE_TIMESTAMP = 3024;
    public static final int EXCEED_QUOTA = 3025;
    public static final int NON_EXIST_FOLDER = 3026;
    public static final int INVALID_FOLDER_ID = 3027;
    public static final int FOLDER_NOT_EMPTY = 3028;
    public static final int INVALID_TOKEN = 3029;
    public static final int ITEM_PENDING = 3030;
    public static final int ITEM_NOT_PENDING = 3031;
    public static final int ITEM_LOCKED = 3032;

    // Rights Management Related Error Code
	public static final int INVALID_RIGHTS = 4001;
	/**
	 * Rights codes take 4001 to 4041, the largest contiguous run in the 4000s.
	 */
	public static final int INVALID_STATUS = 4002;
	public static final int INVALID_ASSIGNEE = 4003;
	public static final int INVALID_CERT_ID = 4004;
	public static final int INVALID_CERT_SIGNATURE = 4005;
	public static final int INVALID_SIGNING_CERT_ID = 4006;
	public static final int INVALID_LICENSE_ID = 4007;
	public static final int INVALID_RIGHTS_REQUEST_ID = 4008;
	public static final int INVALID_RESOURCE_TYPE = 4009;
    public static final int INVALID_RESOURCE_ID = 4010;
    public static final int INVALID_TARGET_TYPE = 4011;
    public static final int INVALID_TARGET_ID = 4012;
    public static final int RIGHTS_REQUEST_EXISTS = 4013;
    public static final int NON_EXIST_RIGHTS_REQUEST = 4014;
    public static final int RIGHTS_REQUEST_NOT_PENDING = 4015;
    public static final int NON_EXIST_CERTIFICATE = 4016;
    public static final int NON_EXIST_LICENSE = 4017;
    public static final int CERTIFICATE_REVOKED = 4018;
    public static final int CERTIFICATE_SUSPENDED = 4019;
    public static final int CERTIFICATE_UNSIGNED = 4020;
    public static final int CERTIFICATE_INACTIVE = 4021;
    public static final int LICENSE_REVOKED = 4022;
    public static final int LICENSE_SUSPENDED = 4023;
    public static final int LICENSE_UNSIGNED = 4024;
    public static final int LICENSE_INACTIVE = 4025;
    public static final int NON_EXIST_COMPANY_CERT = 4026;
    public static final int INVALID_LICENSE_SIGNATURE = 4027;
    public static final int INVALID_KEY_ACTION = 4028;
    public static final int INVALID_PASSPHRASE = 4029;
    public static final int INVALID_CERT_ID_LIST = 4030;
    public static final int INVALID_CERT = 4031;
    public static final int CERTIFICATE_PENDING = 4032;
    public static final int CERTIFICATE_NOT_PENDING = 4033;
    public static final int RIGHTS_REQUEST_PENDING = 4034;
    public static final int CERTIFICATE_EXISTS = 4035;
    public static final int LICENSE_EXISTS = 4036;
    public static final int TARGET_IS_OWNER = 4037;
    public static final int INVALID_LICENSE = 4038;
    public static final int NON_EXIST_KEY_REQUEST = 4039;
    public static final int KEY_REQUEST_NOT_PENDING = 4040;
    public static final int CERTIFICATE_BACKUP_REQUIRED = 4041;

    // AWS S3 Error Code
	public static final int TOO_MANY_OBJECTS = 5001;
	/**
	 * Object storage codes take only 5001 and 5002, leaving room below the payment band at 5101.
	 */
	public static final int OBJECT_TOO_LARGE = 5002;

    // Payment Plan Related Error Code
    public static final int INVALID_PRODUCT_ID = 5101;
    /**
     * Payment codes take 5101 to 5121.
     */
    public static final int INVALID_PRODUCT_CODE = 5102;
    public static final int INVALID_SERVICE_NAME = 5103;
    public static final int INVALID_PRICE = 5104;
    public static final int INVALID_DESCRIPTION = 5105;
    public static final int PRODUCT_EXISTS = 5106;
    public static final int NON_EXIST_PRODUCT = 5107;
    public static final int INVALID_BILL_ID = 5108;
    public static final int INVALID_BILL_AMOUNT = 5109;
    public static final int INVALID_TRAN_CODE = 5110;
    public static final int INVALID_CURRENCY = 5111;
    public static final int INVALID_COUPON_CODE = 5112;
    public static final int INVALID_VAT = 5113;
    public static final int INVALID_PAYMENT_TYPE = 5114;
    public static final int INVALID_PAYMENT_DATE = 5115;
    public static final int INVALID_QUANTITY = 5116;
    public static final int NON_EXIST_BILL = 5117;
    public static final int NON_EXIST_BILL_ITEM = 5118;
    public static final int BILL_VOIDED = 5119;
    public static final int BILL_PAID = 5120;
    public static final int PAYFLOW_ERROR = 5121;

	// Endpoint Related Error Code
	public static final int INVALID_ENDPOINT_ID = 7001;
	/**
	 * Endpoint codes take 7001 to 7009; no constant uses the 6000s, so toString(6001) returns
	 * UNKNOWN_ERROR_CODE_6001.
	 */
	public static final int INVALID_ENDPOINT_TYPE = 7002;
	public static final int ENDPOINT_DISABLED = 7003;
    public static final int ENDPOINT_TERMINATED = 7004;
    public static final int NON_EXIST_ENDPOINT = 7005;
    public static final int ENDPOINT_UNREGISTERED = 7006;
    public static final int ENDPOINT_PENDING = 7007;
    public static final int ENDPOINT_NOT_PENDING = 7008;
	public static final int ENDPOINT_UNAUTHORIZED = 7009;

    // Subscription Related Error Code
    public static final int INVALID_CUSTOMER_TYPE = 8001;
    /**
     * Subscription codes take 8001 to 8015.
     */
    public static final int INVALID_CUSTOMER_ID = 8002;
    public static final int NON_EXIST_CUSTOMER = 8003;
    public static final int INVALID_SERVICE_ID = 8004;
    public static final int NON_EXIST_SERVICE_ID = 8005;
    public static final int INVALID_SUBSCRIPTION_ID = 8006;
    public static final int NON_EXIST_SUBSCRIPTION = 8007;
    public static final int INVALID_SUBSCRIPTION_STATUS = 8008;
    public static final int INVALID_SUBSCRIPTION_TIMESTAMP = 8009;
	public static final int SERVICE_UNAVAILABLE = 8010;
    public static final int SUBSCRIPTION_TERMINATED = 8011;
    public static final int SUBSCRIPTION_PENDING = 8012;
    public static final int SUBSCRIPTION_SUSPENDED = 8013;
    public static final int SUBSCRIPTION_ACTIVE = 8014;
	public static final int INVALID_SERVICE_LICENSE = 8015;

	// SDK Error Code
	public static final int CLIENT_NOT_INITIALIZED = 100001;
	/**
	 * SDK codes use six digits, 100001 to 100039. They are declared before the validation band at
	 * 10000, so declaration order does not follow numeric order, and the toString scan does not
	 * depend on either.
	 */
	public static final int CLIENT_INVALID_INPUT = 100002;
	public static final int CLIENT_LOGIN_FAILED = 100003;
	public static final int CLIENT_CONNECT_FAILED = 100004;
	public static final int CLIENT_SIGNATURE_ERROR = 100005;
	public static final int CLIENT_INVALID_REQEUST = 100006;
	public static final int CLIENT_EXCEPTION = 100007;
    public static final int CLIENT_IO_ERROR = 100008;
    public static final int CLIENT_DOWNLOAD_ERROR = 100009;
    public static final int CLIENT_UPLOAD_ERROR = 100010;
    public static final int CLIENT_DECRYPT_ERROR = 100011;
    public static final int CLIENT_LICENSE_NOT_FOUND = 100012;
    public static final int CLIENT_CERTIFICATE_NOT_FOUND = 100013;
    public static final int CLIENT_CANCELLED = 100014;
    public static final int CLIENT_WORD_NOT_INSTALLED = 100015;
    public static final int CLIENT_EXCEL_NOT_INSTALLED = 100016;
    public static final int CLIENT_POWERPOINT_NOT_INSTALLED = 100017;
    public static final int CLIENT_VISIO_NOT_INSTALLED = 100018;
    public static final int CLIENT_PROJECT_NOT_INSTALLED = 100019;
    public static final int CLIENT_MSOFFICE_EDITOR_ERROR = 100020;
    public static final int CLIENT_BUILTIN_EDITOR_ERROR = 100021;
    public static final int CLIENT_DOCUMENT_EMPTY = 100022;
    public static final int CLIENT_FILE_IN_USE = 100023;
    public static final int CLIENT_EXCEL15_UNSUPPORTED = 100024;
    public static final int CLIENT_VISIO15_UNSUPPORTED = 100025;
    public static final int CLIENT_VISIO15_NOT_INSTALLED = 100026;
    public static final int CLIENT_RESET_PASS = 100027;
    public static final int CLIENT_MFA_PENDING = 100028;
    public static final int CLIENT_REGISTRATION_ERROR = 100029;
    public static final int CLIENT_PREFIX_COPY = 100030;
    public static final int CLIENT_CLOAK_FILE_VERSION_TOO_RECENT = 100031;
    public static final int CLIENT_INVALID_CLOAK_FILE = 100032;
    public static final int CLIENT_NOT_A_CLOAK_FILE = 100033;
    public static final int CLIENT_NON_EXIST_FILE = 100034;
    public static final int CLIENT_NOT_LOGGED_IN = 100035;
    /**
     * toString reports names exactly as declared, so toString(100036) yields
     * ClIENT_PENDING_KEY_REQUEST with its mixed case. Renaming this constant changes that output
     * for any caller comparing strings.
     */
    public static final int ClIENT_PENDING_KEY_REQUEST = 100036;
    public static final int CLIENT_OP_IN_PROGRESS = 100037;

	/**
	 * Continues the SDK run at 100038, right after 100037 above.
	 */
	public static final int CLIENT_MEDIA_ERROR = 100038;
    public static final int CLIENT_CLOAK_LIMITS_EXCEEDED = 100039;

    // SDK Common Exception Error Code
	public static final int CLIENT_THREAD_INTERRUPTED = 110001;
	/**
	 * The second SDK block starts at 110001, ten thousand above the first, and holds two codes.
	 */
	public static final int CLIENT_PROXY_NULL_RESULT = 110002;


    // Field Validation Error Code
	public static final int ERROR_VALIDATION = 10000;
    public static final int INVALID_FORMAT_ID = 10001;							// id (incident, action, document, file device id)
    public static final int INVALID_FORMAT_FIELD = 10002;						// id (field name)
    public static final int INVALID_FORMAT_ACTIONNAME = 10003;					// name (action name)
    public static final int INVALID_FORMAT_TYPE = 10004;						// type (action type, circle type)
    public static final int INVALID_FORMAT_CREATORID = 10005;					// id (user Id, endpoint Id, creator Id)
    public static final int INVALID_FORMAT_NOTIFYSMS = 10006;					// text (phone numbers on SMS notification)
    public static final int INVALID_FORMAT_NOTIFYSMSMESSAGE = 10007;			// message (SMS notification)
    public static final int INVALID_FORMAT_NOTIFYEMAIL = 10008;					// text (emails on email notification)
    public static final int INVALID_FORMAT_NOTIFYEMAILMESSAGE  = 10009;			// message (email notification)
    public static final int INVALID_FORMAT_COMPANYID = 10010;					// id (company Id)
    public static final int INVALID_FORMAT_DEFAULTCIRCLEID = 10011;				// id (default circle Id)
    public static final int INVALID_FORMAT_DEFAULTCIRCLEROLE = 10012;			// role (default circle role)
    public static final int INVALID_FORMAT_USERNAME = 10013;					// name (user name)
    public static final int INVALID_FORMAT_PASSWORD = 10014;					// password
    public static final int INVALID_FORMAT_SALT = 10015;						// salt
    public static final int INVALID_FORMAT_STATUS = 10016;						// status (user status)
    public static final int INVALID_FORMAT_FIRSTNAME = 10017;					// name (first name)
    public static final int INVALID_FORMAT_LASTNAME = 10018;					// name (last name)
    public static final int INVALID_FORMAT_LANGUAGE = 10019;					// text (language)
    public static final int INVALID_FORMAT_THEME = 10020;						// text (theme)
    public static final int INVALID_FORMAT_PHONENUMBER = 10021;					// text (phone number)
    public static final int INVALID_FORMAT_STREETADDRESS = 10022;				// text (street address)
    public static final int INVALID_FORMAT_CITY = 10023;						// text (city)
    public static final int INVALID_FORMAT_POSTALCODE = 10024;					// text (postal code)
    public static final int INVALID_FORMAT_DESCRIPTION = 10025;					// name (file description)
    public static final int INVALID_FORMAT_FAILEDLOGIN = 10026;					// count (failed login)
    public static final int INVALID_FORMAT_REASONFORLOCK = 10027;				// text (reason for lock)
    public static final int INVALID_FORMAT_COUNTRY = 10028;						// text (country)

    /**
     * INVALID_FORMAT_NAME at 10029 follows directly after INVALID_FORMAT_COUNTRY at 10028, despite
     * the blank line between them.
     */
    public static final int INVALID_FORMAT_NAME = 10029;						// name (general name item, user, file, circle, company name)
    public static final int INVALID_FORMAT_PARENTCIRCLEID = 10030;				// id (parent circle Id)
    /**
     * INVALID_FORMAT_REGISTRATION takes 10032 after 10030, and no constant holds 10031, so
     * toString(10031) returns UNKNOWN_ERROR_CODE_10031.
     */
    public static final int INVALID_FORMAT_REGISTRATION = 10032;				// id (registration Id)
    public static final int INVALID_FORMAT_PATH = 10033;						// path (file path)
    public static final int INVALID_FORMAT_OWNERID = 10034;						// id (file owner id)
    public static final int INVALID_FORMAT_OWNER = 10035;						// name (file owner)
    public static final int INVALID_FORMAT_CIRCLEID = 10036;					// id (circle Id)
    public static final int INVALID_FORMAT_CIRCLENAME = 10037;					// name (circle name)
    public static final int INVALID_FORMAT_ENDPOINTKEY = 10038;					// endpoint key
    public static final int INVALID_FORMAT_ENDPOINTTYPE = 10039;				// type (endpoint type)
    public static final int INVALID_FORMAT_VALIDFROM = 10040;					// date (endpoint validFrom)
    public static final int INVALID_FORMAT_EXPIRY = 10041;						// date (expiry date)
    public static final int INVALID_FORMAT_ASSETTAG = 10042;					// name (endpoint assetTag)
    public static final int INVALID_FORMAT_GATEWAYNAME = 10043;					// name (gateway name)
    public static final int INVALID_FORMAT_GATEWAYTYPE = 10044;					// type (gateway type)
    public static final int INVALID_FORMAT_ADMINISTRATORID = 10045;				// id (administratorId)
    public static final int INVALID_FORMAT_POLICYID = 10046;					// id (policy Id)
    public static final int INVALID_FORMAT_POLICYNAME = 10047;					// name (policy name)
    public static final int INVALID_FORMAT_GATEWAYID = 10048;					// id (gateway Id)
    public static final int INVALID_FORMAT_ENDPOINTID = 10049;					// id (endpoint Id)
    public static final int INVALID_FORMAT_SENDER = 10050;						// name (sender name)
    public static final int INVALID_FORMAT_ACTIONID = 10051;					// id (action Id)
    public static final int INVALID_FORMAT_INCIDENTTIMESTAMP = 10052;			// date (incident timestamp)
    public static final int INVALID_FORMAT_ACTIONTIMESTAMP = 10053;				// date (action timestamp)
    public static final int INVALID_FORMAT_KEYWORDTARGET = 10054;				// id (keyword target)
    public static final int INVALID_FORMAT_SEMANTICTARGET = 10055;				// id (semantic target)
    public static final int INVALID_FORMAT_FINGERPRINTTARGET = 10056;			// id (fingerprint target)
    public static final int INVALID_FORMAT_GATEWAYTARGET = 10057;				// id (gateway target)
    public static final int INVALID_FORMAT_ACTION1ID = 10058;					// id (action1 id)
    public static final int INVALID_FORMAT_ACTION2ID = 10059;					// id (action2 id)
    public static final int INVALID_FORMAT_ACTION3ID = 10060;					// id (action3 id)
    public static final int INVALID_FORMAT_ACTION4ID = 10061;					// id (action4 id)
    public static final int INVALID_FORMAT_ACTION5ID = 10062;					// id (action5 id)
    public static final int INVALID_FORMAT_USERID = 10063;						// id (userId)
    public static final int INVALID_FORMAT_CREATIONDATE = 10064;				// date (creation date)
    public static final int INVALID_FORMAT_LASTSYNCDATE = 10065;				// date (last sync date)
    public static final int INVALID_FORMAT_LASTSYNCSTATUS = 10066;				// status (last sync status)
    public static final int INVALID_FORMAT_STORAGEQUOTA = 10067;				// size (storage quota)
    public static final int INVALID_FORMAT_SECRETKEY = 10068;					// key (secret key)
    public static final int INVALID_FORMAT_ACCESSKEYID = 10069;					// id (access key id)
    public static final int INVALID_FORMAT_PRIVATEBUCKET = 10070;				// name (private bucket)
    public static final int INVALID_FORMAT_SHAREDBUCKET = 10071;				// name (shared bucket)
    public static final int INVALID_FORMAT_STORAGESIZE = 10072;					// size (storage size)
    public static final int INVALID_FORMAT_CLOUDTYPE = 10073;					// type (cloud type)
    public static final int INVALID_FORMAT_CONFLICTRESOLVE = 10074;				// type (conflict resolve)
    public static final int INVALID_FORMAT_BACKUPINTERVAL = 10075;				// hours (backup interval hours)
    public static final int INVALID_FORMAT_CONCURRENTCONNECTIONS = 10076;		// connections (concurrent connections)
    public static final int INVALID_FORMAT_EMAIL = 10077;						// email
    public static final int INVALID_FORMAT_EMAILFILETERBLACKLIST = 10078;		// text (email filter black list)
    public static final int INVALID_FORMAT_EMAILFILETERWHITELIST = 10079;		// text (email filter white list)
    public static final int INVALID_FORMAT_DEFAULTUSERCERTEXPIRY = 10080;		// number (default user certificate expiry)
    public static final int INVALID_FORMAT_HEADER = 10081;						// text (header string)
    public static final int INVALID_FORMAT_URL = 10082;							// text (url string)
    public static final int INVALID_FORMAT_DATE = 10083;						// date
    public static final int INVALID_FORMAT_SERVICENAME = 10084;					// name (payment service name)


    // Data Logging Related Error Code
    public static final int INVALID_LOG_ADMIN_EVENT_ID = 11001;
    /**
     * Logging codes take 11001 to 11006, just above the validation band's top value 10084.
     */
    public static final int INVALID_LOG_DOC_EVENT_ID = 11002;
    public static final int INVALID_LOG_USER_EVENT_ID = 11003;
    public static final int NON_EXIST_LOG_ADMIN_EVENT = 11004;
    public static final int NON_EXIST_LOG_DOC_EVENT = 11005;
    public static final int NON_EXIST_LOG_USER_EVENT = 11006;

    // Report Related Error Code
    public static final int INVALID_RPT_INC_CIR_ID = 12001;
    /**
     * Report codes take 12001 to 12021, with INVALID_RECORD_LIMIT as the last.
     */
    public static final int INVALID_RPT_INC_POLICY_ID = 12002;
    public static final int INVALID_RPT_INC_TIMETREND_ID = 12003;
    public static final int INVALID_RPT_USG_BW_ID = 12004;
    public static final int INVALID_RPT_USG_STORAGE_ID = 12005;
    public static final int INVALID_RPT_USG_TOPDOC_ACTIVITY_ID = 12006;
    public static final int INVALID_RPT_USG_TOPEP_ID = 12007;
    public static final int INVALID_RPT_USG_TOPSHAREDDOC_CIR_ID = 12008;
    public static final int INVALID_RPT_USG_TOPSHAREDDOC_USER_ID = 12009;
    public static final int INVALID_RPT_USG_TOPUSER_ACTIVITY_ID = 12010;
    public static final int NON_EXIST_RPT_INC_CIR = 12011;
    public static final int NON_EXIST_RPT_INC_POLICY = 12012;
    public static final int NON_EXIST_RPT_INC_TIMETREND = 12013;
    public static final int NON_EXIST_RPT_USG_BW = 12014;
    public static final int NON_EXIST_RPT_USG_STORAGE = 12015;
    public static final int NON_EXIST_RPT_USG_TOPDOC_ACTIVITY = 12016;
    public static final int NON_EXIST_RPT_USG_TOPEP = 12017;
    public static final int NON_EXIST_RPT_USG_TOPSHAREDDOC_CIR = 12018;
    public static final int NON_EXIST_RPT_USG_TOPSHAREDDOC_USER = 12019;
    public static final int NON_EXIST_RPT_USG_TOPUSER_ACTIVITY = 12020;
    public static final int INVALID_RECORD_LIMIT = 12021;


    // Policy/Incident Related Error Code
    public static final int INVALID_BF_ID = 21001;
    /**
     * Policy and incident codes jump to 21001 and run to 21019; nothing uses 13000 through 20999.
     */
    public static final int INVALID_POLICY_ID = 21002;
    public static final int INVALID_POLICY_NAME = 21003;
    public static final int INVALID_POLICY_STATUS = 21004;
    public static final int NON_EXIST_POLICY = 21005;
    public static final int INVALID_INCIDENT_ID = 21006;
    public static final int NON_EXIST_INCIDENT = 21007;
    public static final int INVALID_ACTION_ID = 21008;
    public static final int INVALID_ACTION_NAME = 21009;
    public static final int PARTIAL_ERROR = 21010;
    public static final int INVALID_GATEWAY = 21011;
    public static final int INVALID_GATEWAY_ID = 21012;
    public static final int INVALID_GATEWAY_NAME = 21013;
    public static final int NON_EXIST_GATEWAY = 21014;
    public static final int NON_EXIST_ACTION = 21015;
    public static final int DISABLED_ACTION = 21016;
    public static final int INVALID_SENDER = 21017;
    public static final int INVALID_INCIDENT_TYPE = 21018;
    public static final int ACTION_TERMINATED = 21019;

    // App Sync Error Code
    public static final int INVALID_APPSYNC_ID = 21101;
    /**
     * App sync codes take 21101 to 21110, one hundred above the policy band, as in the 1000s.
     */
    public static final int NON_EXIST_APPSYNC = 21102;
    public static final int INVALID_BRANCH_ID = 21103;
    public static final int NON_EXIST_BRANCH = 21104;
    public static final int INVALID_AWS_KEY = 21105;
    public static final int SERVICE_INITIALIZED = 21106;
    public static final int SERVICE_NOT_INITIALIZED = 21107;
    public static final int BRANCH_EXISTS = 21108;
    public static final int INVALID_CLOUD_TYPE = 21109;
    public static final int INVALID_ADMIN_USER = 21110;



    /**
     * Stays null until buildMessageMap runs, because the null check there creates it rather than a
     * static initializer. Code reading messageMap directly must call buildMessageMap first or it
     * sees null. It is protected, so getFields in toString does not return it and it is never
     * compared against a code.
     */
    protected static  Map<Integer, String> messageMap = null;

    /**
     * Fills messageMap on the first call and does nothing on later calls, since the null check
     * skips the block once the map exists. A new code that needs a message key must be put inside
     * this block. Once any call has run, the block is never entered again to add it.
     */
    protected static void buildMessageMap() {
		if ( null == messageMap ) {
            messageMap = new HashMap<Integer, String>();

            // INVALID_ID is 2003, so getErrorMessage(2003) returns ErrMsg_Fmt_id instead of the
            // name INVALID_ID.
            messageMap.put ( INVALID_ID, "ErrMsg_Fmt_id" );

            // These keys cover validation codes 10043 and 10044 only. Other validation codes such
            // as INVALID_FORMAT_USERNAME at 10013 have no entry and fall back to their constant
            // names.
            messageMap.put ( INVALID_FORMAT_GATEWAYNAME, "ErrMsg_Fmt_gateway_name" );
            messageMap.put ( INVALID_FORMAT_GATEWAYTYPE, "ErrMsg_Fmt_gateway_type" );
        }
    }

	/**
	 * Returns the registered message key if there is one, and otherwise the constant's name. The
	 * result is never null, because buildMessageMap puts no null values and toString always builds
	 * a string. Examples: getErrorMessage(10043) gives ErrMsg_Fmt_gateway_name,
	 * getErrorMessage(1004) gives INVALID_SESSION, and getErrorMessage(2) gives
	 * UNKNOWN_ERROR_CODE_2.
	 */
	public static String getErrorMessage( int code ) {
        // Runs on every lookup so the map exists before get is called; after the first call it
        // costs only the null check.
        buildMessageMap();
        // The int code is boxed to an Integer for the lookup, matching the Integer keys that
        // buildMessageMap stored.
        String message = messageMap.get( code );
        // A miss here means the code has no registered key; it does not mean the code is unknown,
        // which only toString can decide.
        if ( null != message ) {
            return message;
        }
        // no message key registered: fall back to the constant's name
        return toString( code );
    }

	/**
	 * Builds a one-field JSON object with the code as a quoted string rather than a JSON number.
	 * Code 1003 gives {"status":"1003"} and code -1 gives {"status":"-1"}. Only the number is
	 * included, not a message key or constant name, so a reader of this JSON must map the number
	 * back itself.
	 */
	public static String getJsonErrorString ( int code ) {
		return new String ( "{\"status\":\""+ code +"\"}");
	}

	// looks up the name of the public constant holding the given code
	public static String toString ( int code ) {
		// getFields returns only public fields, including inherited ones, so the protected
		// messageMap is skipped. The array order is not fixed by the platform, which is why each
		// value must belong to one constant for the returned name to be stable.
		Field[] fields = StatusCode.class.getFields();
		for ( Field f : fields ) {
			try {
				// Static fields are read with a null target. If a field's value cannot be widened
				// to int, getInt throws, the catch swallows the exception, and the scan moves on
				// to the next field.
				if ( f.getInt(null) != code ) {
					continue;
				}
				// Returns the identifier as declared, for example INVALID_FORMAT_EMAIL for 10077.
				// Renaming a constant changes what this method and getErrorMessage report for its
				// code.
				return f.getName();
			} catch ( Exception e ) { /* ignored */ }
		}

		// Reached only when no public field holds the code. The code is appended in decimal with
		// its sign, so toString(-5) gives UNKNOWN_ERROR_CODE_-5 and toString(0) is never reached
		// here because OK matches first.
		return "UNKNOWN_ERROR_CODE_"+code;
	}
}
