/*
 * Loads the company's circles as list items. loadData sends a ListCompanyCircleRequest through the
 * TaskManager as a ProxyTask; when the task reports back, the result's status decides whether the
 * list contents are replaced, and the completion handler from BaseModel is then called with that
 * status.
 */
package com.belvivik.vault.model;

import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyCircleRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyCircleResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CirclesModel extends ListModel<CircleInfo, CircleItemModel> {
    private static final Logger logger = LogManager.getLogger(CirclesModel.class);

    public CirclesModel() { super(CircleItemModel.class); }

    @Override
    public void loadData(boolean refresh) {
        ListCompanyCircleRequest hole = new ListCompanyCircleRequest();
        // The refresh flag is passed to the service request as given.
        hole.setRefresh(refresh);

        TaskManager.getInstance().dispatch(new ProxyTask(hole) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // A missing result gets a fixed nonzero status, so it is handled as a failure
                // rather than dereferenced.
                int status = result == null ? 100007 : result.getStatus();
                logger.info("Circles loading completed with status {}", StatusCode.toString(status));
                // Only status 0 replaces the items; on any other status the current list is left
                // as it was.
                if (status == 0) {
                    ListCompanyCircleResult res = (ListCompanyCircleResult)result;
                    CirclesModel.this.setDataItems(res.getCircles(), true);
                }

                // Called on success and failure alike, so the handler always learns the outcome.
                CirclesModel.this.completed(status);
            }
        });
    }
}
