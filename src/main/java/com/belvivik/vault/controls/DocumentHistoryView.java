/*
 * Shows a pageable table of document events, either for one document or, when there is no document
 * or it has no id, for the current user. loadData builds a criteria-based request and dispatches
 * it as a ProxyTask. The busy flag blocks overlapping loads until the reply is handled. A
 * successful reply updates hasMoreItems and converts each DocumentEventInfo into a row model.
 * Those rows either replace the table or are added to it, depending on clearOldData.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.model.DocumentHistoryItemModel;
import com.belvivik.vaultproxy.ws.data.DocumentEventInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventResult;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentHistoryView extends DataTableView<DocumentHistoryItemModel>
{
	private static final Logger logger = LogManager.getLogger(DocumentHistoryView.class);
	
	private Document doc;
	/**
	 * Parallel to widths: entry i of cols gets width i, so both arrays must keep the same length
	 * and order (nine entries).
	 */
	private String[] cols = {"username", "documentName", "type", "eventDate","status", "revision", "format",  "path", "ipAddress"};
	private double[] widths = {180, 180, 50, 150, 50, 50, 100, 180, 100};

	public DocumentHistoryView() {
		super();
	}

	public DocumentHistoryView(Document doc) {
		super();		
		this.doc = doc;
	}

	public void setContext(Document doc) {
		// Compared by reference; a different document only clears the table and does not start a
		// new load.
		if(doc != this.doc) {
			this.doc = doc;
			logger.trace("Document context changed: {}", doc == null ? doc: doc.getFileName());
			this.clearTable();
		}
	}	

	@Override
	public String getTitle() {
		return "documentUsageHistory";
	}

	@Override
	public String[] getColumns() {
		return cols;
	}

	@Override
	public double[] getColumnWidths() {
		return widths;
	}

	private GetDocumentEventRequest getRequest(boolean clearOldData) {
		GetDocumentEventRequest  req = new GetDocumentEventRequest();
		
		DocumentEventCriteria criteria = new DocumentEventCriteria();
		
		// A missing document or an empty document id switches the query to the current user's
		// events.
		if(doc == null || StringUtil.isNullOrEmpty(doc.getDocumentId())) {
			criteria.setUserId(TaskManager.getInstance().getUserCredential().getUserId());
			logger.debug("Query document events for user.");
		}
		else {
			String documentId = doc.getDocumentId();
			criteria.setDocumentId(documentId);			
			logger.debug("Query document events for docId:{}", documentId);
		}				

		if(clearOldData) {
			// A refresh starts at offset zero; otherwise the next page starts at the table's
			// current offset.
			criteria.setOffset(0);
		}
		else {
			criteria.setOffset(getOffset());	
		}		
		
		criteria.setLimit(getLimit());	
		req.setCriteria(criteria);
		req.setRefresh(clearOldData);

		return req;
	}	

	@Override
	public void loadData(boolean clearOldData) {		
		// A load already in flight makes further calls return without queuing another request.
		if(isBusy()) {
			logger.debug("Loading in progress.");
			return;
		}

		logger.debug("Loading document history");

		//build request to get document/user history events
		GetDocumentEventRequest req = getRequest(clearOldData);
		setBusy(true);

		//Post a task
		ProxyTask task = new ProxyTask(req) {
			@Override
			public void onCompleted(ServiceProxyResult result) {
				
				// A missing result is mapped to a nonzero status and reported like any other
				// failure.
				int status = result == null ? 100007 : result.getStatus();
				if(status != 0) {
					// With a document id the failure is a notification about that document;
					// otherwise it is shown as an error for the user-level report.
					if(DocumentHistoryView.this.doc != null && DocumentHistoryView.this.doc.getDocumentId() != null ) {
						ErrorDisplay.showNotification("errorHistoryTable", DocumentHistoryView.this.doc.getDocumentId(), StatusCode.toString(status));
					}
					else {
						ErrorDisplay.showError("errorReport", "AUD", StatusCode.toString(status));
					}									
				}
				else {
					try {
						final GetDocumentEventResult eventResult = (GetDocumentEventResult)result;
						
						// A full page suggests more rows may exist: with limit 50, 50 events
						// returned sets it true and 37 sets it false.
						hasMoreItems.set(eventResult.getList().size() == req.getCriteria().getLimit());
						
						DocumentHistoryView.this.fillTable(eventResult.getList(), clearOldData);
					}
					catch (Exception e) {
						logger.warn("Failed to render table.", e);
					}					
				}

				// Cleared on every path, error or success, so later loads are not blocked.
				DocumentHistoryView.this.setBusy(false);
			}
		};

		TaskManager.getInstance().dispatch(task);
	}	

	private DocumentHistoryItemModel getItemModel(DocumentEventInfo evt) {
		DocumentHistoryItemModel item = new DocumentHistoryItemModel();
		item.setDocumentName(StringUtil.basename(evt.getDocumentPath()));
		item.setPath(evt.getDocumentPath());
		
		item.setUsername(StringUtil.getDisplayName(evt.getUsername()));
		item.setType(evt.getEventType());
		item.setStatus(evt.getStatus());
		item.setEventDate(evt.getEventTimeStamp());
		item.setRevision(evt.getDocumentVersion());
		item.setIpAddress(evt.getIpAddr());
		
		String format = evt.getDocumentFormat();
		// Only the part before the first dot is kept, so "pdf.v2" becomes "pdf"; null or dot-free
		// formats pass through unchanged.
		if(format != null && format.contains(".")){
			format = format.substring(0, format.indexOf("."));
			item.setFormat(format);
		}
		else {
			item.setFormat(evt.getDocumentFormat());
		}
		return item;
	}

	private void fillTable(List<DocumentEventInfo> list, boolean clearOldData) {
		// A null list leaves the table as it is.
		if(list == null) {
			return;
		}		

		ObservableList<DocumentHistoryItemModel> items = FXCollections.observableArrayList();

		logger.debug("converting report db data to chart objects");

		for(DocumentEventInfo  evt : list) {
			logger.trace("Has logDocumentEventInfo: {}", JsonUtil.toJsonString(evt, true));

			DocumentHistoryItemModel item = getItemModel(evt);

			items.add(item);
		}

		updateTable(items, clearOldData);
	}	
}
