/*
 * Result types for the DLP circle operations; only Read carries data, a single probability value.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class DlpCircleServiceResult extends ServiceResult {

    public static class Create extends DlpCircleServiceResult {

        public Create() {
        }
    }

    public static class Read extends DlpCircleServiceResult {

        /**
         * A primitive double, so it reads 0.0 when nothing is assigned.
         */
        public double prob;

        public Read() {
        }

    }


    public static class Update extends DlpCircleServiceResult {
        public Update() {
        }
    }


    public static class Delete extends DlpCircleServiceResult {
        public Delete() {
        }
    }

}
