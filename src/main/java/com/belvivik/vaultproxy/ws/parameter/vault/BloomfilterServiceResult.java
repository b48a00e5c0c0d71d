/*
 * Result types for the bloom filter operations, one per request type; only Read carries data.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.ArrayList;
import java.util.List;

public class BloomfilterServiceResult  extends ServiceResult {

    public static class Create extends BloomfilterServiceResult {

        public Create() {
        }
    }

    public static class Read extends BloomfilterServiceResult {
        /**
         * Starts as an empty ArrayList, so a Read with no answers returns an empty list rather
         * than null.
         */
        public List<Boolean> jsa = new ArrayList<Boolean>();

        public Read() {
        }
    }

    public static class Update extends BloomfilterServiceResult {


        public Update() {
        }
    }

    public static class Delete extends BloomfilterServiceResult {


        public Delete() {
        }
    }
}
