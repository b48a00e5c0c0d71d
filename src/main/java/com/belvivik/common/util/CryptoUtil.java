/*
 * Registers the BouncyCastle JCE provider only when it is absent; the lock keeps concurrent calls
 * of this method from adding it twice.
 */
package com.belvivik.common.util;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoUtil {

	public static synchronized void installBCProvider() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}
}
