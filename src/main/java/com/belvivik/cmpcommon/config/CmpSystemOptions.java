/*
 * Option keys for CMP systems, each annotated with its value type, allowed values or default for
 * the option framework.
 */
package com.belvivik.cmpcommon.config;

import com.belvivik.common.annotation.Option;
import com.belvivik.common.annotation.Option.ValueType;

public class CmpSystemOptions
{
	@Option(valueType = ValueType.STRING)
	public static final String GATEWAY_CODE = "gateway_code";

	/**
	 * The server role may only take the values "gateway" or "base".
	 */
	@Option(allowedValues =
	{ "gateway", "base" })
	public static final String SERVER_ROLE = "server_role";

	/**
	 * Declares a default PIN retry limit of 3.
	 */
	@Option(valueType = ValueType.INTEGER, defaultValue = "3")
	public static final String PIN_RETRY_LIMIT = "pin_retry_limit";

	@Option(valueType = ValueType.INTEGER)
	public static final String MOBILE_TOKEN_VALIDITY = "mobile_token_validity";

	@Option(valueType = ValueType.BOOLEAN)
	public static final String ENABLE_MOBILE_TOKEN = "enable_mobile_token";

	@Option(valueType = ValueType.STRING)
	public static final String DEFAULT_SYSTEM = "default_system";
}
