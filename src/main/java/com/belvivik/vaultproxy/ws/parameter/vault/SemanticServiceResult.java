/*
 * Result types for the semantic service, one subclass per operation; only Read carries data, a
 * list of Double values.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.ArrayList;
import java.util.List;

//@formatter:off
public class SemanticServiceResult extends ServiceResult {
      //@formatter:on

      public static class Create extends SemanticServiceResult {}

      public static class Read extends SemanticServiceResult {
          /**
           * Starts as an empty list, so readers get an empty list rather than null when nothing is
           * added.
           */
          public List<Double> probArray=new ArrayList<Double>();
      }

      public static class Update extends SemanticServiceResult {}

      public static class Delete extends SemanticServiceResult {}
}
