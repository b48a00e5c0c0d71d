package com.belvivik.cmpcommon.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of a CMP system: its type and its options, keyed by the names in {@link CmpSystemOptions}.
 */
public class CmpSystemConfig implements CmpSystem
{
	private String systemType;
	private Map<String, Object> options = new HashMap<String, Object>();

	@Override
	public String getSystemType()
	{
		return systemType;
	}

	public void setSystemType(String systemType)
	{
		this.systemType = systemType;
	}

	@Override
	public boolean isSystemType(String type)
	{
		return systemType != null && systemType.equalsIgnoreCase(type);
	}

	public Map<String, Object> getOptions()
	{
		return options;
	}

	public void setOptions(Map<String, Object> options)
	{
		this.options = options;
	}
}
