package com.belvivik.vault.common;

import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

/**
 * Utility class for task execution.
 * 
 *
 */
public class TaskUtil {
  /**
   * Gets the status code from the result.
   * @param result the result
   * @return the status code
   */
  public static int getStatus(ServiceProxyResult result) {
    if (result == null || result.getStatus() == null) {
      return 100007;
    }
    return result.getStatus();
  }

  /**
   * Gets a message corresponding to the status code from the specified result.
   * @param result the result
   * @return a message corresponding to the status code
   */
  public static String getStatusMessage(ServiceProxyResult result) {
    return StatusCode.toString(getStatus(result));
  }

  /**
   * Gets the request ID from the result.
   * @param result the result
   * @return the request ID
   */
  public static String getRequestId(ServiceProxyResult result) {
    if (result == null || result.getRequestId() == null) {
      return "";
    }
    return result.getRequestId();
  }
}
