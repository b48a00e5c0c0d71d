/*
 * Declares one response class per fingerprint operation; only Read carries data, a FingerprintList
 * in fp that stays null until set.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultcommon.data.FingerprintList;

public class FingerprintServiceResult extends ServiceResult {
    public static class Create extends FingerprintServiceResult {
    }

    public static class Read extends FingerprintServiceResult {
        public FingerprintList fp = null;
    }

    public static class Update extends FingerprintServiceResult {
    }

    public static class Delete extends FingerprintServiceResult {
    }
}
