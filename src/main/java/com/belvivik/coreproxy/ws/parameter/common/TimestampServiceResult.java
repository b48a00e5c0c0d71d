/*
 * Result carrying a numeric timestamp, zero by default, and a salt string, null by default.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class TimestampServiceResult extends ServiceResult
{
    public long ts = 0;
    public String salt = null;
}
