/*
 * Shows the signed-in user's activity history as a paged table. loadData builds a
 * GetUserEventRequest for the user id taken from the task manager's credential and dispatches it
 * as a ProxyTask. On success, each UserEventInfo becomes a UserActivityItemModel row that is
 * passed to updateTable. A busy flag blocks overlapping loads from dispatch until the completion
 * handler runs, and hasMoreItems is set from whether the returned page came back full.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.data.UserEventInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserEventRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserEventResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.model.UserActivityItemModel;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserActivityView extends DataTableView<UserActivityItemModel> {
    private static final Logger logger =
        LogManager.getLogger(UserActivityView.class);
    private String[] cols = new String[]{"type", "status", "timestamp", "ipAddress", "endpointId", "endpointAssetTag"};
    /**
     * Holds six widths, one for each column key above, in the same order.
     */
    private double[] widths = new double[]{50, 50, 150, 150, 150, 150};

    
    @Override
    public String getTitle() {
        return "userActivityHistory";
    }

    @Override
    public String[] getColumns() {
        return cols;
    }

    @Override
    public double[] getColumnWidths() {
        return widths;
    }
    
    private GetUserEventRequest getRequest(boolean refresh) {
        GetUserEventRequest request = new GetUserEventRequest();
        request.getCriteria().setUserId(TaskManager.getInstance().getUserCredential().getUserId());
        // A refresh restarts at offset 0; otherwise paging continues from the current offset. The
        // limit is the same either way, and the refresh flag is also sent with the request.
        if (refresh) {
        	request.getCriteria().setOffset(0);
        }
        else {
        	request.getCriteria().setOffset(getOffset());
        }
        request.getCriteria().setLimit(getLimit());

        request.setRefresh(refresh);
        return request;
    }

    @Override
    public void loadData(boolean refresh) {
        // A call made while a request is outstanding is dropped rather than queued.
        if (isBusy()) {
        	logger.debug("Loading in progress.");
            return;
        }

        setBusy(true);
        
        final GetUserEventRequest req = getRequest(refresh);
        //call proxy task
        ProxyTask task = new ProxyTask(req) {
            @Override
            public void onCompleted(ServiceProxyResult serviceResult) {
                // Status 0 counts as success; a null result or any other status shows an error
                // instead.
                if (serviceResult != null && serviceResult.getStatus().intValue() == 0) {
                	GetUserEventResult res = (GetUserEventResult)serviceResult;
                    // A full page means more rows may exist. For example, a limit of 50 with 50
                    // rows returned sets hasMoreItems true, while 37 rows sets it false.
                    hasMoreItems.set(res.getList().size()==req.getCriteria().getLimit().intValue());
                    fillTable(res.getList(), refresh);
                }
                else {
                    // A null result is reported with the fixed status 100007, which StatusCode
                    // turns into text for the error dialog.
                    int status = serviceResult==null?100007:serviceResult.getStatus().intValue();
                    ErrorDisplay.showError("errorReport",
                        "AUH", StatusCode.toString(status));
                }
                // Cleared on both the success and error paths so the next loadData call is not
                // blocked.
                UserActivityView.this.setBusy(false);
            }
        };
        TaskManager.getInstance().dispatch(task);
    }

    private void fillTable(List<UserEventInfo> data,
            boolean refresh) {
        // A null list leaves the table unchanged.
        if (data == null) {
            return;
        }

        //process data
        ObservableList<UserActivityItemModel> list = FXCollections.observableArrayList();
        logger.debug("converting report db data to chart objects");
        for (UserEventInfo entry: data) {
        	logger.trace("Has document review info: {}", JsonUtil.toJsonString(entry, true));
            list.add(getItemModel(entry));
        }
        updateTable(list, refresh);
    }
    
    /**
     * Copies the event fields onto a new row model; the event timestamp goes into the date field.
     */
    private UserActivityItemModel getItemModel(UserEventInfo entry) {
        UserActivityItemModel model = new UserActivityItemModel();
        model.setType(entry.getEventType());
        model.setDate(entry.getEventTimeStamp());
        model.setStatus(entry.getStatus());
        model.setEndpointId(entry.getEndpointId());
        model.setIpAddress(entry.getIpAddr());
        model.setEndpointAssetTag(entry.getAssetTag());
        return model;
    }
}
