/*
 * Registration result that adds one public flag, userExists, to the base service result.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class RegistrationServiceResult extends ServiceResult
{
    public boolean userExists;
}
