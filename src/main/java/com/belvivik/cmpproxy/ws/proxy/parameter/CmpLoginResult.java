package com.belvivik.cmpproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.LoginResult;

/**
 * This class wraps result that is returned after a login request is processed successfully.
 *
 */
public class CmpLoginResult extends LoginResult {
}
