/*
 * Fetches dashboard report rows from the remote service, choosing the report by the Java class of
 * the record wanted. getRecords validates the ReportParam, finds the report type name registered
 * for its record class in ReportParam.RECORD_TYPES, copies params, offset and limit into a read
 * request, and asks getResult for the result subclass that getResultType pairs with the same
 * record class. Invalid input or a class with no registered name sets status to 100002 and returns
 * null. getTypedRecords is a generic front end over getRecords that only casts its list.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.MapUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.report.IncidentByCirclesRecord;
import com.belvivik.common.ws.report.IncidentByGatewaysRecord;
import com.belvivik.common.ws.report.IncidentTimeTrendRecord;
import com.belvivik.common.ws.report.IncidentsByPoliciesRecord;
import com.belvivik.common.ws.report.ReportParam;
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
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.parameter.vault.DashboardReportServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.DashboardReportServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DashboardReportClient extends AuthenticatedServiceClient {
  private static final Logger logger = LogManager.getLogger(DashboardReportClient.class);

  public DashboardReportClient() { }

  public DashboardReportClient(CoreServiceProxyManager proxyManager) {
    super(proxyManager);
  }

  /**
   * The cast is unchecked because of erasure: T is never tested against the real element type, so
   * asking for the wrong T fails with ClassCastException later, when elements are read, not here.
   */
  @SuppressWarnings("unchecked")
  public <T> List<T> getTypedRecords(ReportParam reportParam) {
    List<?> records = getRecords(reportParam);
    if (records == null) return null;
    return (List<T>) records;
  }

  /**
   * reportParam and request are final so the anonymous processor below can capture them.
   */
  public List<?> getRecords(final ReportParam reportParam) {
    if (reportParam == null || reportParam.getRecordType() == null) {
      logger.warn("Invalid report parameter {}", reportParam);
      this.status = 100002;
      return null;
    }
    final DashboardReportServiceRequest.Read request = new DashboardReportServiceRequest.Read();

    // Visits the RECORD_TYPES pairs of report type name and record class and keeps the name whose
    // class is identical to the requested one; if several names share that class, the one visited
    // last is kept.
    MapUtil.process(ReportParam.RECORD_TYPES, new MapUtil.Processor<String, Class<?>>() {
      @Override
      public void process(String reportType, Class<?> recordType) {
        if (recordType == reportParam.getRecordType()) request.setReportType(reportType);
      }
    });

    // Catches a record class with no entry in RECORD_TYPES, since the processor sets the report
    // type only on a match.
    if (StringUtil.isNullOrEmpty(request.getReportType())) {
      logger.warn("Failed to find report type from record type {}", reportParam.getRecordType());
      this.status = 100002;
      return null;
    }

    request.setReportParams(reportParam.getParams());
    request.setOffset(reportParam.getOffset());
    request.setLimit(reportParam.getLimit());

    // The result class is chosen from the same record type as the report name, so the returned
    // list holds records of the requested kind; a null result gives null.
    DashboardReportServiceResult.Read result = getResult(request, getResultType(reportParam.getRecordType()));
    return result == null ? null : result.getList();
  }

  /**
   * Maps each supported record class to its result subclass by identity, not by name; for example
   * UsageCircleStorageRecord maps to ReadUsageStorageByCircle. Any other class gives null.
   */
  private Class<? extends DashboardReportServiceResult.Read> getResultType(Class<?> recordType) {
    if (recordType == IncidentTimeTrendRecord.class) return DashboardReportServiceResult.ReadIncidentTimeTrend.class;
    if (recordType == IncidentByCirclesRecord.class) return DashboardReportServiceResult.ReadIncidentByCircles.class;
    if (recordType == IncidentByGatewaysRecord.class) return DashboardReportServiceResult.ReadIncidentByGateways.class;
    if (recordType == IncidentsByPoliciesRecord.class) return DashboardReportServiceResult.ReadIncidentByPolicies.class;
    if (recordType == UsageStorageByUserRecord.class) return DashboardReportServiceResult.ReadUsageStorageByUser.class;
    if (recordType == UsageStorageByUserId.class) return DashboardReportServiceResult.ReadUsageStorageByUserId.class;
    if (recordType == UsageMonthlyStorageRecord.class) return DashboardReportServiceResult.ReadUsageMonthlyStorage.class;
    if (recordType == UsageDailyStorageRecord.class) return DashboardReportServiceResult.ReadUsageDailyStorage.class;
    if (recordType == UsageMonthlyBandwidthRecord.class) return DashboardReportServiceResult.ReadUsageMonthlyBandwidth.class;
    if (recordType == UsageDailyBandwidthRecord.class) return DashboardReportServiceResult.ReadUsageDailyBandwidth.class;
    if (recordType == UsageTopSharedDocByUserRecord.class) return DashboardReportServiceResult.ReadUsageTopSharedDocByUser.class;
    if (recordType == UsageTopSharedDocByCircleRecord.class) return DashboardReportServiceResult.ReadUsageTopSharedDocByCircle.class;
    if (recordType == UsageTopViewedDocumentRecord.class) return DashboardReportServiceResult.ReadUsageTopViewedDocument.class;
    if (recordType == UsageTopDownloadedDocumentRecord.class) return DashboardReportServiceResult.ReadUsageTopDownloadedDocument.class;
    if (recordType == UsageTopUserLoginRecord.class) return DashboardReportServiceResult.ReadUsageTopUserLogin.class;
    if (recordType == UsageCircleStorageRecord.class) return DashboardReportServiceResult.ReadUsageStorageByCircle.class;
    return null;
  }
}
