package com.belvivik.cmpproxy.ws.data;

import com.belvivik.cmpcommon.config.CmpSystemConfig;

/**
 * A CMP system configuration as the service lists it.
 */
public class CmpConfigInfo {
	public String systemId;
	public CmpSystemConfig config;
}
