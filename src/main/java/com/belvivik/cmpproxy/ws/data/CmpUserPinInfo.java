package com.belvivik.cmpproxy.ws.data;

import com.belvivik.cmpcommon.enumeration.CmpUserPinStatus;

/**
 * The PIN state of a CMP user.
 */
public class CmpUserPinInfo {
	public String userId;
	public String systemId;
	public CmpUserPinStatus status;
	public Integer retries;
}
