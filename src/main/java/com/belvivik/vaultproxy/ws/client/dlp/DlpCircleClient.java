/*
 * Wraps remote read, create, update and delete calls on a circle identified by circleId, with
 * fingerprint lists carried by read and update. Every method rejects a null or empty id, and read
 * and update also a null list, by logging, setting status to 100002 and returning before any
 * request is sent. Success requires a non-null result with status 0.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.FingerprintList;
import com.belvivik.vaultproxy.ws.parameter.vault.DlpCircleServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.DlpCircleServiceResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DlpCircleClient extends AuthenticatedServiceClient {
  private static final Logger logger = LogManager.getLogger(DlpCircleClient.class);
  public DlpCircleClient() { }

  public DlpCircleClient(CoreServiceProxyManager proxyManager) {
    super(proxyManager);
  }

  /**
   * Returns the result's prob value; -1 marks invalid input, a null result or a non-zero status,
   * so callers must check for -1 before using the value.
   */
  public double get(String circleId, FingerprintList fpList) {
    if (StringUtil.isNullOrEmpty(circleId)) {
      logger.warn("cid is null or empty");
      this.status = 100002;
      return -1d;
    }
    // Only null is refused; an empty FingerprintList is sent as is, in update as well.
    if (fpList == null) {
      logger.warn("finger print list is null");
      this.status = 100002;
      return -1d;
    }
    DlpCircleServiceRequest.Read request = new DlpCircleServiceRequest.Read();
    request.setCircleId(circleId);
    request.setFpList(fpList);
    DlpCircleServiceResult.Read result = post(request, DlpCircleServiceResult.Read.class);
    return (result != null && result.status == 0) ? result.prob : -1d;
  }

  /**
   * Sends only the id; this method itself sets status only in its argument check and folds a null
   * result and a non-zero status into false, as delete does.
   */
  public boolean create(String circleId) {
    if (StringUtil.isNullOrEmpty(circleId)) {
      logger.warn("cid is null or empty");
      this.status = 100002;
      return false;
    }
    DlpCircleServiceRequest.Create request = new DlpCircleServiceRequest.Create();
    request.setCircleId(circleId);
    DlpCircleServiceResult.Create result = post(request, DlpCircleServiceResult.Create.class);
    return (result != null && result.status == 0);
  }

  public boolean update(String circleId, FingerprintList fpList) {
    if (StringUtil.isNullOrEmpty(circleId)) {
      logger.warn("cid is null or empty");
      this.status = 100002;
      return false;
    }
    if (fpList == null) {
      logger.warn("finger print list is null");
      this.status = 100002;
      return false;
    }
    DlpCircleServiceRequest.Update request = new DlpCircleServiceRequest.Update();
    request.setCircleId(circleId);
    request.setFpList(fpList);

    DlpCircleServiceResult.Update result = post(request, DlpCircleServiceResult.Update.class);
    return (result != null && result.status == 0);
  }

  public boolean delete(String circleId) {
    if (StringUtil.isNullOrEmpty(circleId)) {
      logger.warn("cid is null or empty");
      this.status = 100002;
      return false;
    }
    DlpCircleServiceRequest.Delete request = new DlpCircleServiceRequest.Delete();
    request.setCircleId(circleId);
    DlpCircleServiceResult.Delete result = post(request, DlpCircleServiceResult.Delete.class);
    return (result != null && result.status == 0);
  }
}
