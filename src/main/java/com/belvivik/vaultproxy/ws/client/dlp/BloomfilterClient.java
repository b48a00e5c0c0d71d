/*
 * Wraps four remote calls on a bloom filter named by id: query with fingerprints, create, update
 * with fingerprints, and delete. Each method checks its arguments first; on a null or empty id, or
 * a null fingerprint list, it logs a warning, sets the inherited status to 100002 and returns null
 * or false without sending anything. Otherwise it builds the matching request type, sends it
 * through post and counts only a non-null result with status 0 as success.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.FingerprintList;
import com.belvivik.vaultproxy.ws.parameter.vault.BloomfilterServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.BloomfilterServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BloomfilterClient extends AuthenticatedServiceClient {
  private static final Logger logger = LogManager.getLogger(BloomfilterClient.class);

  public BloomfilterClient() { }

  public BloomfilterClient(CoreServiceProxyManager proxyManager) {
    super(proxyManager);
  }

  /**
   * Returns the result's jsa list; null covers invalid input, a null result and a non-zero status
   * alike, so the return value alone does not tell these cases apart.
   */
  public List<Boolean> get(String bloomfilterId, FingerprintList fingerprintList) {
    if (StringUtil.isNullOrEmpty(bloomfilterId)) {
      logger.warn("bloom filter id is null or empty");
      this.status = 100002;
      return null;
    }
    // Only null is refused here; an empty FingerprintList passes and is sent as is, and update
    // applies the same rule.
    if (fingerprintList == null) {
      logger.warn("finger print list is null");
      this.status = 100002;
      return null;
    }
    BloomfilterServiceRequest.Read request = new BloomfilterServiceRequest.Read();
    request.setBloomfilterId(bloomfilterId);
    request.setFingerprintList(fingerprintList);
    BloomfilterServiceResult.Read result = post(request, BloomfilterServiceResult.Read.class);
    return (result != null && result.status == 0) ? result.jsa : null;
  }

  /**
   * create and delete send only the id; the method itself sets status only in its argument check
   * and folds a null result and a non-zero status into false.
   */
  public boolean create(String bloomfilterId) {
    if (StringUtil.isNullOrEmpty(bloomfilterId)) {
      logger.warn("bloom filter id is null or empty");
      this.status = 100002;
      return false;
    }
    BloomfilterServiceRequest.Create request = new BloomfilterServiceRequest.Create();
    request.setBloomfilterId(bloomfilterId);
    BloomfilterServiceResult.Create result = post(request, BloomfilterServiceResult.Create.class);
    return (result != null && result.status == 0);
  }

  public boolean update(String bloomfilterId, FingerprintList fingerprintList) {
    if (StringUtil.isNullOrEmpty(bloomfilterId)) {
      logger.warn("bloom filter id is null or empty");
      this.status = 100002;
      return false;
    }
    if (fingerprintList == null) {
      logger.warn("finger print list is null");
      this.status = 100002;
      return false;
    }
    BloomfilterServiceRequest.Update request = new BloomfilterServiceRequest.Update();
    request.setBloomfilterId(bloomfilterId);
    request.setFingerprintList(fingerprintList);

    BloomfilterServiceResult.Update result = post(request, BloomfilterServiceResult.Update.class);
    return (result != null && result.status == 0);
  }

  public boolean delete(String bloomfilterId) {
    if (StringUtil.isNullOrEmpty(bloomfilterId)) {
      logger.warn("bloom filter id is null or empty");
      this.status = 100002;
      return false;
    }
    BloomfilterServiceRequest.Delete request = new BloomfilterServiceRequest.Delete();
    request.setBloomfilterId(bloomfilterId);
    BloomfilterServiceResult.Delete result = post(request, BloomfilterServiceResult.Delete.class);
    return (result != null && result.status == 0);
  }
}
