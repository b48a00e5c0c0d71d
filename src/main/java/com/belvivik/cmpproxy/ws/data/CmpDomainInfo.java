package com.belvivik.cmpproxy.ws.data;

import com.belvivik.cmpcommon.enumeration.CmpDomainStatus;
import com.belvivik.coreproxy.ws.data.EntityInfo;

/**
 * A domain served by a CMP gateway.
 */
public class CmpDomainInfo extends EntityInfo {
	private static final long serialVersionUID = 1L;
	public String domain;
	public String companyId;
	public CmpDomainStatus status;
}
