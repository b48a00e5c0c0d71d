/*
 * Result types for the DLP service: Read returns a nested list of probabilities, and Update
 * carries no data.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.ArrayList;
import java.util.List;

public class DlpServiceResult extends ServiceResult {


    public static class Read extends DlpServiceResult {

        /**
         * Starts as an empty outer list rather than null, so a Read with no entries still returns
         * a list; each inner ArrayList holds Double values.
         */
        public List<ArrayList<Double>> probArray = new ArrayList<ArrayList<Double>>();

        public Read() {

        }
    }

    public static class Update extends DlpServiceResult {
        public Update() {
        }
    }

}
