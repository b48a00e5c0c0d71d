/*
 * Fetches the user's endpoint list and syncs one endpoint, each as an asynchronous ProxyTask
 * handed to TaskManager. The results arrive in onCompleted callbacks. These fill the inherited
 * item list, record the sync's success and failure counts, and then call completed with the
 * status, which clears ListModel's loading flag. The syncing flag, guarded by syncLocker, lets
 * only one sync run at a time. Sync progress events update the inherited progress property as a
 * fraction.
 */
package com.belvivik.vault.model;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ListUserEndpointRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListUserEndpointResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vaultproxy.ws.proxy.parameter.SyncEndpointRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.SyncEndpointResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointsModel extends ListModel<EndpointInfo, EndpointItemModel> {
    private static final Logger logger = LogManager.getLogger(EndpointsModel.class);

    /**
     * Set to true by sync before dispatch and back to false in that sync's completion callback.
     */
    private boolean syncing = false;
    private Object syncLocker = new Object();
    /**
     * Both counts are reset to 0 when a sync starts and stay 0 unless the result is a
     * SyncEndpointResult.
     */
    private long successCount = 0;
    private long failureCount = 0;

    public EndpointsModel() { super(EndpointItemModel.class); }

    public long getSuccessCount() {
        return this.successCount;
    }

    public long getFailureCount() {
        return this.failureCount;
    }

    @Override
    public void loadData(boolean refresh) {
        // Reached through ListModel.load, which has already set the loading flag; the refresh
        // choice is passed on in the request.
        ListUserEndpointRequest hole = new ListUserEndpointRequest();
        hole.setRefresh(refresh);

        TaskManager.getInstance().dispatch(new ProxyTask(hole) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // A null result is given a fixed non-zero status, so it is logged and reported
                // like any other failure.
                int status = result == null ? 100007 : result.getStatus();
                logger.info("Endpoint loading completed with status {}", StatusCode.toString(status));
                // Only status 0 replaces the items; on any other status the existing list is left
                // as it was.
                if (status == 0) {
                    ListUserEndpointResult res = (ListUserEndpointResult) result;
                    EndpointsModel.this.setDataItems(res.getList());
                }

                // Called on every outcome so the loading flag is always cleared.
                EndpointsModel.this.completed(status);
            }
        });
    }

    public void sync(EndpointInfo endpoint) {
        synchronized (syncLocker) {
            // A second call during a running sync returns without calling completed.
            if (this.syncing) {
                return;
            }

            if (endpoint == null || StringUtil.isNullOrEmpty(endpoint.getId())) {
                // A null endpoint or one without an id sends no request and reports status 0 at
                // once.
                this.completed(0);
                return;
            }

            this.syncing = true;
        }

        logger.trace("Syncing endpoint {}", endpoint.getId());

        final EndpointsModel model = this;
        this.failureCount = 0;
        this.successCount = 0;
        SyncEndpointRequest request = new SyncEndpointRequest();
        request.setEndpointId(endpoint.getId());
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            protected void updateProgressMessage(ProgressChangeEvent event) {
                super.updateProgressMessage(event);
                logger.info("Progress changed: {}/{}", event.getProgress(), event.getTotal());
                // The cast avoids integer division: progress 3 of total 4 gives 0.75 rather than
                // 0.
                model.progressProperty().setValue((double)event.getProgress()/event.getTotal());
            }

            @Override
            public void onCompleted(ServiceProxyResult result) {
                int status = result == null ? 100007 : result.getStatus();
                logger.info("Endpoint syncing completed with status {}", StatusCode.toString(status));

                if (result instanceof SyncEndpointResult) {
                    SyncEndpointResult r = (SyncEndpointResult)result;
                    EndpointsModel.this.failureCount = r.failureCount;
                    EndpointsModel.this.successCount = r.successCount;
                }

                // Cleared before completed runs, so code reacting to completion can start another
                // sync.
                synchronized (EndpointsModel.this.syncLocker) {
                    EndpointsModel.this.syncing = false;
                }

                EndpointsModel.this.completed(status);
            }
        });
    }
}
