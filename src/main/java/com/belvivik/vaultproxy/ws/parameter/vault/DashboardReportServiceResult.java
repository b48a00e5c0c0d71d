/*
 * Result types for dashboard reports. The abstract Read declares getList, and each concrete
 * subclass holds the rows of one report type in a public results list and returns it from getList
 * with its own element type. Code that does not know which report ran can call getList on Read and
 * get a List<?>, while code that knows the subclass gets the typed list without a cast. None of
 * the results fields has an initializer, so each list is null until assigned.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.ws.report.IncidentByCirclesRecord;
import com.belvivik.common.ws.report.IncidentByGatewaysRecord;
import com.belvivik.common.ws.report.IncidentTimeTrendRecord;
import com.belvivik.common.ws.report.IncidentsByPoliciesRecord;
import com.belvivik.common.ws.report.UsageCircleStorageRecord;
import com.belvivik.common.ws.report.UsageDailyBandwidthRecord;
import com.belvivik.common.ws.report.UsageDailyStorageRecord;
import com.belvivik.common.ws.report.UsageMonthlyBandwidthRecord;
import com.belvivik.common.ws.report.UsageMonthlyStorageRecord;
import com.belvivik.common.ws.report.UsageStorageByUserId;
import com.belvivik.common.ws.report.UsageStorageByUserRecord;
import com.belvivik.common.ws.report.UsageTopDownloadedDocumentRecord;
import com.belvivik.common.ws.report.UsageTopSharedDocByCircleRecord;
import com.belvivik.common.ws.report.UsageTopSharedDocByUserRecord;
import com.belvivik.common.ws.report.UsageTopUserLoginRecord;
import com.belvivik.common.ws.report.UsageTopViewedDocumentRecord;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

public class DashboardReportServiceResult extends ServiceResult {

    /**
     * Abstract, so it cannot be created on its own; a concrete subclass has to be chosen for each
     * report type.
     */
    public static abstract class Read extends DashboardReportServiceResult {

        /**
         * Subclasses narrow the return type covariantly; for example, ReadIncidentTimeTrend
         * returns List<IncidentTimeTrendRecord>, and the wildcard lets all sixteen subclasses
         * share this one signature.
         */
        public abstract List<?> getList();
    }

    public static class ReadIncidentTimeTrend extends Read {

        public List<IncidentTimeTrendRecord> results;

        @Override
        public List<IncidentTimeTrendRecord> getList() {
            return results;
        }
    }

    public static class ReadIncidentByCircles extends Read {

        public List<IncidentByCirclesRecord> results;

        @Override
        public List<IncidentByCirclesRecord> getList() {
            return results;
        }
    }

    public static class ReadIncidentByGateways extends Read {

        public List<IncidentByGatewaysRecord> results;

        @Override
        public List<IncidentByGatewaysRecord> getList() {
            return results;
        }
    }

    public static class ReadIncidentByPolicies extends Read {

        /**
         * The element type is IncidentsByPoliciesRecord, with the plural "Incidents", unlike the
         * other incident record types.
         */
        public List<IncidentsByPoliciesRecord> results;

        @Override
        public List<IncidentsByPoliciesRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageStorageByUser extends Read {

        public List<UsageStorageByUserRecord> results;

        @Override
        public List<UsageStorageByUserRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageStorageByUserId extends Read {

        /**
         * Holds UsageStorageByUserId elements, a different type from the UsageStorageByUserRecord
         * rows of ReadUsageStorageByUser.
         */
        public List<UsageStorageByUserId> results;

        @Override
        public List<UsageStorageByUserId> getList() {
            return results;
        }
    }

    public static class ReadUsageMonthlyStorage extends Read {

        /**
         * Monthly and daily storage are separate result classes, each with its own record type.
         */
        public List<UsageMonthlyStorageRecord> results;

        @Override
        public List<UsageMonthlyStorageRecord> getList() {
            return results;
        }
    }


    public static class ReadUsageDailyStorage extends Read {

        public List<UsageDailyStorageRecord> results;

        @Override
        public List<UsageDailyStorageRecord> getList() {
            return results;
        }
    }


    /**
     * Monthly and daily bandwidth are likewise split into two classes with two record types.
     */
    public static class ReadUsageMonthlyBandwidth extends Read {

        public List<UsageMonthlyBandwidthRecord> results;

        @Override
        public List<UsageMonthlyBandwidthRecord> getList() {
            return results;
        }
    }


    public static class ReadUsageDailyBandwidth extends Read {

        public List<UsageDailyBandwidthRecord> results;

        @Override
        public List<UsageDailyBandwidthRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageTopSharedDocByUser extends Read {

        public List<UsageTopSharedDocByUserRecord> results;

        @Override
        public List<UsageTopSharedDocByUserRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageTopSharedDocByCircle extends Read {

        public List<UsageTopSharedDocByCircleRecord> results;

        @Override
        public List<UsageTopSharedDocByCircleRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageTopViewedDocument extends Read {

        public List<UsageTopViewedDocumentRecord> results;

        @Override
        public List<UsageTopViewedDocumentRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageTopDownloadedDocument extends Read {

        public List<UsageTopDownloadedDocumentRecord> results;

        @Override
        public List<UsageTopDownloadedDocumentRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageTopUserLogin extends Read {

        public List<UsageTopUserLoginRecord> results;

        @Override
        public List<UsageTopUserLoginRecord> getList() {
            return results;
        }
    }

    public static class ReadUsageStorageByCircle extends Read {

        /**
         * Uses UsageCircleStorageRecord, whose word order differs from this class name.
         */
        public List<UsageCircleStorageRecord> results;

        @Override
        public List<UsageCircleStorageRecord> getList() {
            return results;
        }
    }
}
