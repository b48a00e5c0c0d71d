package com.belvivik.vault.common;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.i18n.TextHelper;

/**
 * Helper class for formatting localized messages in response to a status code.
 * 
 *
 */
public class StatusMessageHelper {
  /**
   * Gets a localized error message in response to a status code.
   * @param status the status
   * @param defaultKey the generic key for the default message to be returned when failed to map a status code to a message key
   * @param args the list of arguments
   * @return the message
   */
	public static String getMessage(int status, String defaultKey, Object ... args) {
	  return getMessage(null, status, defaultKey, args);
	}
	
  /**
   * Gets a localized error message in response to a status code.
   * @param prefixKey the translation key for the prefix
   * @param status the status
   * @param defaultKey the generic key for the default message to be returned when failed to map a status code to a message key
   * @param args the list of arguments
   * @return the message
   */
	public static String getMessage(String prefixKey, int status, String defaultKey, Object ... args) {
	  if (status == 0) {
	    return null;
	  }

	  boolean hasArgs = (args != null && args.length > 0);
    String key = null;
    switch (status) {
      case 1:
        key = "msgError";
        break;
      case 3:
        key = "errorDB";
        break;
      case 4:
        key = "errorMsgVersion";
        break;
      case 1002:
        key = "errorInvalidTimestamp";
        break;
      case 1003:
        key = "loginFailed";
        break;
      case 1004:
      case 1202:
        key = "loginError";
        break;
      case 1010:
        key = "errorPermission";
        break;
      case 1011:
        key = "companyInactive";
        break;
      case 1021:
        key = "msgCircleDisabled";
        break;
      case 1025:
        key = "accountClosed";
        break;
      case 1026:
        key = "accountLocked";
        break;
      case 1420:
        key = "errInvalidOtp";
        break;
      case 3009:
        key = hasArgs ? "msgInvalidDocName0" : "msgInvalidDocName";
        break;
      case 3028:
        key = "msgErrFolderNotEmpty";
        break;
      case 3030:
        key = "msgItemPending";
        break;
      case 3031:
        key = "msgItemNotPending";
        break;
      case 4013:
      case 4034:
        key = "msgRightsRequestPending";
        break;
      case 4018:
        key = "msgCertificateRevoked";
        break;
      case 4019:
        key = "msgCertificateSuspended";
        break;
      case 4025:
        key = "msgLicenseInactive";
        break;
      case 4032:
        key = "certificatePending";
        break;
      case 7003:
        key = "endpointDisabled";
        break;
      case 7004:
        key = "endpointTerminated";
        break;
      case 7007:
        key = "endpointPending";
        break;
      case 8010:
        key = "serviceUnavailable";
        break;
      case 21107:
        key = "serviceNotInitialized";
        break;
      case 100004:
        key = "msgConnectionFailure";
        break;
      case 100007:
        key = "msgException";
        break;
      case 100008:
        key = hasArgs ? "errorOpenDoc0" : "errorOpenDoc";
        break;
      case 100009:
        key = "msgDownloadError0";
        break;
      case 100011: 
        key = "errorMsgDecryptionFailure";
        break;
      case 100012:
        key = "errorMsgNoLicense";
        break;
      case 100013:
        key = "certificateNotFound";
        break;
      case 100015:
      case 100016:  
      case 100017:   
      case 100018:   
      case 100019:
        key = "msgInstallOffice";
        break;
      case 100022:
        key = hasArgs ? "errorEmptyDoc0" : "errorEmptyDoc";
        break;
      case 100023:
        key = hasArgs ? "errorFileInUse0" : "errorFileInUse";
        break;
      case 100024:
        key = "excel2013NotSupported";
        break;
      case 100025:
        key = "visio2013NotSupported";
        break;
      case 100026:
        key = "visio2013NotInstalled";
        break;
      case 100030:
        key = "msgPrefixCopy";
        break;
    }
    
    String message = TextHelper.get(key, args);
    String prefix = "";
    if (!StringUtil.isNullOrEmpty(prefixKey)) {
      prefix = TextHelper.get(prefixKey) + " ";
    }
    if (!StringUtil.isNullOrEmpty(message)) {
      return prefix + message;
    }
    if (StringUtil.isNullOrEmpty(defaultKey)) {
      defaultKey = "msgError";
    }
    
    return prefix + TextHelper.get(defaultKey, args) + " (" + StatusCode.toString(status) + ")";
	}
}
