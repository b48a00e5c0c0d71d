/*
 * Creates, lists, counts and deletes document reviews through DocumentReviewClient, with no
 * caching. Each public entry point wraps its do-method in a ProxyWorker handed to the manager's
 * dispatch. Each do-method validates the request, attaches the client to the result and makes a
 * single client call. Creating a review also needs the current user's certificate, taken from the
 * manager's credential.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentReviewClient;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteDocumentReviewRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteDocumentReviewResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentReviewRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentReviewResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ReviewDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ReviewDocumentResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentReviewProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(DocumentReviewProxy.class);
	public DocumentReviewProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	public void reviewDocument(final ReviewDocumentRequest request) {
		// Like the other workers, doWork only forwards to doReviewDocument, so that public method
		// can also be invoked directly.
		ProxyWorker worker = new ProxyWorker<ReviewDocumentRequest, ReviewDocumentResult>(this, request) {
			@Override
			public ReviewDocumentResult doWork(ReviewDocumentRequest request) {
				return doReviewDocument(request);
			}
		};
		getManager().dispatch(worker);
	}
	public ReviewDocumentResult doReviewDocument(ReviewDocumentRequest request) {
		ReviewDocumentResult result = new ReviewDocumentResult();
		// A null or invalid request sets status 100002 and returns before any client is fetched,
		// so setClient is never called on that path.
		if (request == null || !request.isValid()) {
			logger.warn("Review document request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		// Creating a review is the only operation here that needs a credential. A missing
		// credential, or one without a certificate, sets status 100013 and returns without calling
		// the client.
		CoreUserCredential credential = getManager().getUserCredential();
		if (credential == null || credential.getUserCertificate() == null) {
			logger.warn("No certificate found for user.");
			result.setStatus(100013);
			return result;
		}
		DocumentReviewClient client = getManager().getClient(DocumentReviewClient.class);
		result.setClient(client);
		// The certificate is passed with the item id, status and review text, and the review info
		// the client returns becomes the result payload.
		result.setDocReviewInfo(client.create(request.getItemId(), request.getStatus(), 
				request.getReview(), credential.getUserCertificate()));
		return result;		
	}
	public void getDocumentReview(final GetDocumentReviewRequest request) {
		ProxyWorker worker = new ProxyWorker<GetDocumentReviewRequest, GetDocumentReviewResult>(this, request) {
			@Override
			public GetDocumentReviewResult doWork(GetDocumentReviewRequest request) {
				return doGetDocumentReview(request);
			}
		};
		getManager().dispatch(worker);
	}	
	public GetDocumentReviewResult doGetDocumentReview(GetDocumentReviewRequest request) {
		GetDocumentReviewResult result = new GetDocumentReviewResult();
		if ((request == null) || !request.isValid()) {
			logger.warn("Get document review request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		DocumentReviewClient client = getManager().getClient(DocumentReviewClient.class);
		result.setClient(client);
		// Count-only criteria fill just the total; otherwise the reviews list is filled and the
		// total is left unset.
		if (request.getCriteria().isCountOnly()) {
			result.setTotal(client.getCount(request.getCriteria()));
		} else {
			result.setReviews(client.list(request.getCriteria()));
		}
		return result;
	}
	public void deleteDocumentReview(final DeleteDocumentReviewRequest request) {
		ProxyWorker worker = new ProxyWorker<DeleteDocumentReviewRequest, DeleteDocumentReviewResult>(this, request) {
			@Override
			public DeleteDocumentReviewResult doWork(DeleteDocumentReviewRequest request) {
				return doDeleteDocumentReview(request);
			}
		};
		getManager().dispatch(worker);		
	}
	public DeleteDocumentReviewResult doDeleteDocumentReview(DeleteDocumentReviewRequest request) {
		DeleteDocumentReviewResult result = new DeleteDocumentReviewResult();
		if ((request == null) || !request.isValid()) {
			logger.warn("Delete document review request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		DocumentReviewClient client = getManager().getClient(DocumentReviewClient.class);
		result.setClient(client);
		// Deletion is by review id alone; the result carries only the client, with nothing taken
		// from the delete call.
		client.delete(request.getReviewId());
		return result;
	}
}
