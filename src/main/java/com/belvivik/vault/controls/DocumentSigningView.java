/*
 * Shows the signing reviews of one document as a paged table and lets the user sign that document.
 * The document comes from the constructor or setContext; loadData builds a review request with an
 * offset and a limit, dispatches it through TaskManager, and its callback hands the returned
 * reviews to fillTable, which turns each one into a row model for updateTable. The busy flag, set
 * by loadData and cleared in its callback, stops a second load from starting while one is pending.
 * After every completed load, the sign action's visibility is recomputed from the loaded
 * document's folder and write flags.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentReviewCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.model.DocumentSigningItemModel;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vaultproxy.ws.data.DocumentReviewInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentReviewRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentReviewResult;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Document signing table view
 */
public class DocumentSigningView extends DataTableView<DocumentSigningItemModel> {
    private static final Logger logger = LogManager
            .getLogger(DocumentSigningView.class);

    /**
     * Used only to pass to DocumentHelper.signDocument, so it stays null unless setContext was
     * called.
     */
    private SubFolder view;
    private Document doc;
    /**
     * Both this array and widths hold five entries in matching order.
     */
    private String[] cols = new String[] { "decision", "signer","date", "revision", "signerComment" };

    // Column widths
    private double[] widths = new double[] { 50, 100, 50, 20, 50 };

    /**
     * Only this constructor shows the sign action with its icon; the document-only constructor
     * leaves the action untouched until a load completes.
     */
    public DocumentSigningView() {
        customizedAction.setGraphic(ResourceHelper.getImageView("review_20.png"));
        customizedAction.setVisible(true);
    }

    public DocumentSigningView(Document doc) {
        this.doc = doc;
    }

    /**
     * Swaps the document without reloading; loadData must be called afterwards to show the new
     * document's reviews.
     */
    public void setContext(SubFolder view, Document doc) {
        this.view = view;
        this.doc = doc;

        logger.trace("Document context changed: {}",
                (doc == null) ? doc : doc.getFileName());
    }

    @Override
    public String getTitle() {
        return "documentSigning";
    }

    @Override
    public String[] getColumns() {
        return cols;
    }

    @Override
    public double[] getColumnWidths() {
        return widths;
    }

    @Override
    public void loadData(boolean refresh) {
        // With no document or an empty id, returns before the busy flag or the table is touched.
        if (doc == null || StringUtil.isNullOrEmpty(doc.getDocumentId())) {
            return;
        }

        if (isBusy()) {
            logger.debug("Loading in progress.");
            return;
        }

        logger.debug("Loading document signing");
        final String docId = doc.getDocumentId();
        // Captured so the callback checks the rights of the document this request was for, even if
        // setContext replaces doc while the task runs.
        final Document loadedDoc = doc;

        final GetDocumentReviewRequest req =
                new GetDocumentReviewRequest();

        DocumentReviewCriteria criteria = new DocumentReviewCriteria();
        criteria.setDocumentId(docId);
        // Start from the first item on refresh
        if (refresh) {
            criteria.setOffset(0);
        } else {
            criteria.setOffset(getOffset());
        }

        criteria.setLimit(getLimit());

        req.setCriteria(criteria);
        req.setRefresh(refresh);

        // Cleared at the end of the callback after both the error and success branches.
        setBusy(true);
        TaskManager.getInstance().dispatch(new ProxyTask(req) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // A null result counts as a failed status and is reported with the document id.
                int status = result == null ? 100007
                        : result.getStatus().intValue();

                if (status != 0) {
                    ErrorDisplay.showNotification("errorReviewTable",
                            docId, StatusCode.toString(status));
                } else {
                    try {
                        GetDocumentReviewResult reviewResult =
                            ((GetDocumentReviewResult)result);

                        // A full page means more may follow: with limit 20, 20 reviews sets true
                        // and 15 sets false. An exact final page of 20 still sets true, and the
                        // next load returns an empty page. A null review list throws here and is
                        // only logged by the catch below.
                        hasMoreItems.set(
                                reviewResult.getReviews().size() ==
                                req.getCriteria().getLimit().intValue());

                        fillTable(
                                reviewResult.getReviews(),
                                refresh);

                    } catch (Exception e) {
                        logger.warn("Failed to render table.", e);
                    }
                }

                // Runs whether or not the load succeeded, so the action's visibility is updated
                // even after an error.
                if (loadedDoc.isFolder() || !loadedDoc.isWritable()) {
                    logger.trace("Wrong type or not enough rights.");

                    customizedAction.setVisible(false);
                } else {
                    customizedAction.setVisible(true);
                }

                setBusy(false);
            }
        });
    }

    /**
     * The revision column is the item's version as text, e.g. version 3 becomes "3". A null
     * reviewer or item throws NullPointerException, which the caller's catch logs.
     */
    private DocumentSigningItemModel getItemModel(DocumentReviewInfo info) {
        DocumentSigningItemModel model = new DocumentSigningItemModel();

        model.setDecision(info.getStatus());
        model.signerProperty().set(info.getReviewer().getUsername());
        model.setDate(info.getCreated());
        model.signerCommentProperty().set(info.getReview());
        model.revisionProperty().set(String.valueOf(info.getItem().getVersion()));

        if (!StringUtil.isNullOrEmpty(info.getItemId()) && doc != null) {
        }
        return model;
    }

    private void fillTable(List<DocumentReviewInfo> list,
            boolean refresh) {
        // A null list leaves the current rows as they are.
        if (list == null) {
            return;
        }

        ObservableList<DocumentSigningItemModel> items = FXCollections
                .observableArrayList();

        logger.debug("converting report db data to chart objects");
        for (DocumentReviewInfo info : list) {
            logger.trace("Has document review info: {}",
                    JsonUtil.toJsonString(info, true));

            items.add(getItemModel(info));
        }

        // The refresh flag from loadData is passed on unchanged.
        updateTable(items, refresh);
    }

    @Override
    synchronized protected void customizedAction() {
        logger.debug("customizedAction clicked, sign doc");
        // Repeats the folder and write checks from the load callback, because the action can be
        // clicked before any load has hidden it.
        if (doc == null || doc.isFolder() || !doc.isWritable()) {
            logger.trace("Wrong type or not enough rights.");

            return;
        }

        final DocumentHelper helper = new DocumentHelper();
        helper.signDocument(view, doc);
    }
}
