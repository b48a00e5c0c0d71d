/*
 * Carries a gateway's code, owning company id, status and gateway configuration as public fields
 * for service results.
 */
package com.belvivik.cmpproxy.ws.data;

import com.belvivik.cmpcommon.config.CmpGatewayConfig;
import com.belvivik.cmpcommon.enumeration.CmpGatewayStatus;

/**
 * A CMP security gateway.
 */
public class CmpGatewayInfo {
	public String code;
	public String companyId;
	public CmpGatewayStatus status;
	public CmpGatewayConfig gatewayConfig;
}
