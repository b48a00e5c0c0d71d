/*
 * Declares the keyword read response, whose probArray starts as an empty list rather than null.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result objects for the keyword service.
 */
public class KeywordServiceResult extends ServiceResult {

    public static class Read extends FingerprintServiceResult {
        public List<Double> probArray = new ArrayList<Double>();
    }

}
