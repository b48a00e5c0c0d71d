/*
 * Sends fingerprint, semantic and keyword lists for a user and gateway to a remote service and
 * returns the result's probArray, or sends updated fingerprint lists. setupParameters holds the
 * checks and field copying shared by get and update; both then post the request and copy the
 * result's status into this client's status whenever a result comes back.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.FingerprintList;
import com.belvivik.vaultcommon.data.KeywordList;
import com.belvivik.vaultcommon.data.SemanticList;
import com.belvivik.vaultproxy.ws.parameter.vault.DlpServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.DlpServiceResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DlpClient extends AuthenticatedServiceClient {
  private static final Logger logger = LogManager.getLogger(DlpClient.class);

  public DlpClient() { }

  public DlpClient(CoreServiceProxyManager proxyManager) {
    super(proxyManager);
  }

  /**
   * Returns false without filling the request when user or gatewayId is null or empty or fpLists
   * is null; the request is filled only after all three checks pass. It sets status only for the
   * null list, so its callers set 100002 themselves after a false return.
   */
  protected boolean setupParameters(DlpServiceRequest request, String user, String gatewayId,
      List<FingerprintList> fpLists) {
    if (StringUtil.isNullOrEmpty(user)) {
      logger.warn("Null user");
      return false;
    }

    if (StringUtil.isNullOrEmpty(gatewayId)) {
      logger.warn("Null gid");
      return false;
    }

    if (fpLists == null) {
      logger.warn("Null finger print list");
      this.status = 100002;
      return false;
    }

    request.setUser(user);
    request.setGatewayId(gatewayId);
    request.setListOfFpList(fpLists);
    return true;
  }

  /**
   * Requires all six arguments non-null, with user and gatewayId also non-empty; empty lists pass
   * and every list is sent as given.
   */
  public List<ArrayList<Double>> get(String user, String gatewayId, List<FingerprintList> fpLists,
      List<SemanticList> semanticLists, List<KeywordList> keywordLists, List<String> tidList) {
    DlpServiceRequest.Read request = new DlpServiceRequest.Read();

    if (!setupParameters(request, user, gatewayId, fpLists)) {
      logger.warn("fail to set up parameters");
      this.status = 100002;
      return null;
    }

    if (semanticLists == null) {
      logger.warn("Null listOfSfListStr list");
      this.status = 100002;
      return null;
    }
    if (keywordLists == null) {
      logger.warn("Null listOfKwListStr list");
      this.status = 100002;
      return null;
    }
    if (tidList == null) {
      logger.warn("Null tid");
      this.status = 100002;
      return null;
    }

    request.setSemanticFeatureLists(semanticLists);
    request.setKeywordLists(keywordLists);
    request.setTidList(tidList);

    DlpServiceResult.Read result = post(request, DlpServiceResult.Read.class);
    // Status is taken from any non-null result, so a non-zero service status stays readable after
    // the method returns null.
    if (result != null) this.status = result.status;
    return (result != null && result.status == 0) ? result.probArray : null;
  }

  public boolean update(String user, String gatewayId, List<FingerprintList> fpLists) {
    DlpServiceRequest.Update request = new DlpServiceRequest.Update();

    // update checks only what setupParameters checks; no semantic, keyword or tid lists take part.
    if (!setupParameters(request, user, gatewayId, fpLists)) {
      this.status = 100002;
      return false;
    }

    DlpServiceResult.Update result = post(request, DlpServiceResult.Update.class);
    if (result != null) this.status = result.status;
    return (result != null && result.status == 0);
  }
}
