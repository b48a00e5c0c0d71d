package com.belvivik.vaultproxy.ws.proxy.internal;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.security.SecurityAction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.MathUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.common.ws.criteria.LicenseCriteria;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.client.util.QueryUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeListener;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentClient;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentItemClient;
import com.belvivik.vaultproxy.ws.client.dlp.FolderClient;
import com.belvivik.vaultproxy.ws.client.dlp.LicenseClient;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.data.LicenseInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentItemServiceResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.CreateItemLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.CreateItemLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentSliceRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadItemResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListDocumentItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListDocumentItemResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentSliceRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentSliceResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadItemResult;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Proxy for document manipulation functions such as listing, and
 * upload/download of document items.
 */
public class DocumentItemProxy extends CoreServiceProxy {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = LogManager.getLogger(DocumentItemProxy.class);

	/**
	 * Constructor. It requires the context
	 * {@linkplain CoreServiceProxyManager manager}.
	 * 
	 * @param manager
	 *            predicate=not null;
	 */
	public DocumentItemProxy(CoreServiceProxyManager manager) {
		super(manager);
	}

	/**
	 * List document items asynchronously.
	 * 
	 * @param request
	 *            input
	 */
	public void listDocumentItems(final ListDocumentItemRequest request) {
		// Each asynchronous method wraps its synchronous counterpart in a ProxyWorker and
		// dispatches it through the manager, so the work runs off the caller's thread.
		ProxyWorker<ListDocumentItemRequest, ListDocumentItemResult> worker = new ProxyWorker<ListDocumentItemRequest, ListDocumentItemResult>(
				this, request){
			@Override
			public ListDocumentItemResult doWork(ListDocumentItemRequest param) {
				return doListDocumentItems(param);
			}
		};
		getManager().dispatch(worker);
	}

	/**
	 * List document items synchronously.
	 * 
	 * @param request
	 *            predicate != null;
	 * @return result with status != null;
	 */
	public ListDocumentItemResult doListDocumentItems(ListDocumentItemRequest request) {
		ListDocumentItemResult result = new ListDocumentItemResult();
		if (request == null || !request.isValid()) {
			logger.warn("List document item request cannot be null/invalid.");
			result.setStatus(100002);
			return result;
		}
		// A folder ID takes precedence over a document ID. Because of this check, the owner/path
		// shortcut for recursive listing is only reached when a folder ID is also given.
		if (!StringUtil.isNullOrEmpty(request.getFolderId())) {
			listDocumentsInFolder(result, request.getFolderId(),
					request.getFolderOwner(), request.getFolderPath(),
					request.isRecursive());
		} else {
			listDocument(result, request.getDocumentId());
		}
		return result;
	}

	/**
	 * There are two ways to list documents in a folder recursively: The first
	 * requires information about user (the folder owner) and parent folder's
	 * path. However, it has the advantages of sparing one (round-trip) call if
	 * such information is readily available from elsewhere. The second, which
	 * fetches the folder first, is required when the folder information is not
	 * available.
	 * 
	 * @param result
	 *            to be set with the listing;
	 * @param folderId
	 *            can be empty if the other parameters that uniquely specify the
	 *            parent folder are non-empty;
	 * @param folderOwner
	 *            cannot be empty if the path is defined;
	 * @param folderPath
	 *            cannot be empty if the owner is defined;
	 * @param recursive
	 *            whether documents in sub-folders are listed as well;
	 * @return false if there is any error;
	 */
	private boolean listDocumentsInFolder(ListDocumentItemResult result,
			String folderId, String folderOwner, String folderPath,
			boolean recursive) {
		DocumentCriteria criteria = new DocumentCriteria();

		// A recursive listing matches on owner plus path prefix, so sub-folders are included. A
		// non-recursive listing matches on the folder ID alone.
		if (recursive) {
			// We have to identify the parent folder.
			if (!StringUtil.isNullOrEmpty(folderOwner)
					&& !StringUtil.isNullOrEmpty(folderPath)) {
				criteria.setOwner(folderOwner);
				criteria.setPathPrefix(folderPath);
			} else {
				// Without both owner and path, one extra call fetches the folder to obtain them.
				FolderClient folderClient = getManager().getClient(
						FolderClient.class);
				result.setClient(folderClient);
				FolderInfo folderInfo = folderClient.getFolderInfo(folderId);
				if (folderInfo == null) {
					logger.warn("Failed to get folder: {}", folderClient.getLastStatusMessage());
					return false;
				}
				criteria.setOwner(folderInfo.getOwnerId());
				criteria.setPathPrefix(folderInfo.getPath());
			}
		} else {
			criteria.setFolderId(folderId);
		}
		// include items
		criteria.setIncludeAllItems(true);
		DocumentClient client = getManager().getClient(DocumentClient.class);
		result.setClient(client);
		// listAll is used so the listing is not cut off at a single page.
		List list = QueryUtil.listAll(client, criteria);
		result.setDocuments(list);
		return true;
	}

	private boolean listDocument(ListDocumentItemResult result,
			String documentId) {
		// A missing document ID is reported as invalid input, 100002.
		if (StringUtil.isNullOrEmpty(documentId)) {
			result.setStatus(100002);
			return false;
		} else {
			DocumentClient client = getManager().getClient(DocumentClient.class);
			result.setClient(client);
			DocumentCriteria criteria = new DocumentCriteria();
			criteria.setId(documentId);
			criteria.setIncludeAllItems(true);
			List list = client.list(criteria);
			if (list != null) {
				// Found documents are appended to the result's existing list rather than replacing
				// it.
				result.getDocuments().addAll(list);
			} else {
				logger.warn("Failed to list document with status: {}", client.getLastStatusMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Create licenses for a document item asynchronously.
	 * 
	 * @param request
	 *            contains what is needed to create the licenses;
	 */
	public void createItemLicense(final CreateItemLicenseRequest request) {
		ProxyWorker<CreateItemLicenseRequest, CreateItemLicenseResult> worker = new ProxyWorker<CreateItemLicenseRequest, CreateItemLicenseResult>(
				this, request){
			@Override
			public CreateItemLicenseResult doWork(
					CreateItemLicenseRequest param) {
				return doCreateItemLicense(param);
			}
		};
		getManager().dispatch(worker);
	}

	/**
	 * Create licenses for a document item synchronously.
	 * 
	 * @param request
	 *            contains what is needed to create a license;
	 * @return result with status set to the outcome of the action.
	 */
	public CreateItemLicenseResult doCreateItemLicense(
			CreateItemLicenseRequest request) {
		CreateItemLicenseResult result = new CreateItemLicenseResult();
		if (request == null || !request.isValid()) {
			logger.warn("List document item request cannot be null/invalid.");
			result.setStatus(100002);
			return result;
		}
		// An empty target list counts as success and makes no service call.
		if (request.getCertificates().isEmpty()) {
			logger.info("Target certificates empty. Nothing to do.");
			result.setStatus(0);
			return result;
		}
		Certificate cert = getManager().getUserCredential().getUserCertificate();
		if (cert == null) {
			logger.warn("User cert not found.");
			result.setStatus(100013);
			return result;
		}
		// The caller's own license is fetched with full content (infoOnly false), because its body
		// is unlocked below to recover the document data.
		LicenseCriteria criteria = new LicenseCriteria();
		criteria.setItemId(request.getItemId());
		criteria.setCertId(getManager().getUserCredential().getCertId());
		criteria.setInfoOnly(false);
		LicenseClient client = getManager().getClient(LicenseClient.class);
		result.setClient(client);
		List<LicenseInfo> lics = client.list(criteria);
		if (lics == null) {
			logger.warn("Failed to list license. status={}", client.getLastStatusMessage());
			return result;
		}
		// Only the first license returned for the caller's certificate is used.
		LicenseInfo myLicInfo = ListUtil.firstOf(lics);
		License myLic = myLicInfo == null ? null : myLicInfo.getLicense();
		// check my license and fetch unlock document cert.
		if (myLic == null || !myLic.isValid()) {
			logger.warn("Owner's license not found or is invalid.");
			result.setStatus(4038);
			return result;
		}
		// Only a sharable license may be re-issued to other certificates.
		if (!myLic.getAccessRights().isSharable()) {
			logger.warn("License is not sharable. Wrong owner?");
			result.setStatus(100007);
			return result;
		}
		// decrypt document and create a license.
		Certificate issuer = null;
		// The issuer certificate is needed to unlock the license. It is the caller's own
		// certificate when the caller created the license; otherwise it is fetched by the
		// creator's ID.
		if (StringUtil.equal(myLic.getCreator(), cert.getId())) {
			issuer = cert;
		} else {
			logger.debug("License creator doesn't match the owner cert ID.");
			CertificateClient certClient = getManager().getCertificateClient();
			issuer = certClient.getPublicCertById(myLic.getCreator());
			if (issuer == null) {
				logger.warn("Failed to obtain public key of creator. Status={}", certClient.getLastStatusMessage());
			}
		}
		LicenseCommand command = new LicenseCommand(SecurityAction.UNLOCK);
		command.prepareToUnlock(myLic, cert, issuer, getManager().getUserCredential().getPassphrase());
		Certificate docCert = null;
		DataObject result2;
		try {
			result2 = CryptoEngine.getInstance().doCrypto(command);
		} catch (Exception e) {
			logger.warn("Unable to unlock license.", e);
			result.setStatus(1012);
			return result;
		}
		// The unlocked data must decode as a Certificate. Only the raw unlocked data from result2,
		// not docCert, is locked into each new license.
		docCert = JsonUtil.forJsonString(result2.getData(), Certificate.class);
		if (docCert == null) {
			logger.warn("Unable to decode document cert.");
			result.setStatus(100002);
			return result;
		}
		logger.debug("Got doc cert for doc item {}", request.getItemId());
		// now upload the licenses one by one.
		for (Certificate tarCert : request.getCertificates()) {
			// The same criteria object is reused: the item ID stays, the certificate ID changes
			// per target, and only license info is needed.
			criteria.setCertId(tarCert.getId());
			criteria.setInfoOnly(true);
			List<LicenseInfo> licInfos = client.list(criteria);
			// The outcome is judged by the client's last status, not by whether the list is null.
			int status = client.getLastStatus();
			// These statuses mean the target certificate can no longer be used. That target is
			// skipped and the loop goes on.
			if (status == 4004
					|| status == 4021
					|| status == 4032
					|| status == 4019
					|| status == 4018
					|| status == 4016) {
				logger.info("Certificate is no long valid.");
				continue;
			}
			// Only 0, 4017 and 1010 allow a license to be created. Any other status ends the whole
			// request, while licenses already uploaded for earlier targets stay in place.
			if (status == 0
					|| status == 4017
					|| status == 1010) {
				boolean skipCreateLicense = false;
				if (status == 1010) {
					logger.info("Seems that the license for doc={} cert={} has been created.", request.getItemId(), tarCert.getId());
					skipCreateLicense = true;
				} else if (licInfos != null && licInfos.size() > 0) {
					// have any unexpired license? if so, skip.
					LicenseInfo unexpiredLicInfo = ListUtil.findFirst(
							licInfos,
							new Predicate<LicenseInfo>() {

								@Override
								public boolean of(LicenseInfo obj) {
									// A license counts as existing only if it is valid and in NEW
									// or SIGNED state. Any other license does not stop a new one
									// from being created.
									return obj != null && obj.isValid()
											&& (obj.hasStatus(SecurityCredentialStatus.NEW)
													|| obj.hasStatus(SecurityCredentialStatus.SIGNED));
								}
							});
					if (unexpiredLicInfo != null) {// it has one.
						skipCreateLicense = true;
					}
				}
				if (skipCreateLicense) {
					logger.info("Already has license for cert {}, item {}", tarCert.getId(), request.getItemId());
				} else {
					LicenseCommand licCommand = new LicenseCommand(
							SecurityAction.LOCK);
					licCommand.prepareToLock(License.LicenseType.DOCUMENT,
							request.getItemId(), tarCert, cert, getManager()
									.getUserCredential().getPassphrase(),
							request.getValidFrom(), request.getExpiry(),
							request.getRights(), result2.getData());
					License encLic = null;
					try {
						encLic = (License) CryptoEngine.getInstance().doCrypto(licCommand);
					} catch (Exception e) {
						logger.warn("Unable to create license.", e);
						result.setStatus(1013);
						return result;
					}
					status = client.upload(encLic);
					// A 4036 reply means the target already holds a license, so that target is
					// treated as done.
					if (status == 4036) {
						logger.debug("License already exists for the target certificate.");
						continue;
					}
					// These are the same certificate-invalid statuses checked before creation, and
					// the target is skipped in the same way.
					if (status == 4021
							|| status == 4032
							|| status == 4019
							|| status == 4018
							|| status == 4004
							|| status == 4016) {
						logger.info("Target certificate is no longer valid.");
						continue;
					}
					// Any other upload failure stops the loop and returns that status.
					if (status != 0) {
						logger.warn("Unable to upload license for document item {}, cert {}", request.getItemId(), tarCert.getId());
						result.setStatus(status);
						return result;
					}
					// else proceed
				}
			} else {
				logger.warn("Failed to check for license by doc={}, cert={}, status={}", request.getItemId(), tarCert.getId(), client.getLastStatusMessage());
				result.setStatus(status);
				return result;
			}
		}
		result.setStatus(0);
		return result;
	}

	/**
	 * Upload an item asynchronously. Perform manage the creation of the
	 * item first if necessary. Create license for the item. Issue upload
	 * workers to perform upload in parallel. The actual work is performed on
	 * the worker thread.
	 * 
	 * @param request
	 *            tells what to do.
	 */
	public void uploadItem(final UploadItemRequest request) {
		ProxyWorker<UploadItemRequest, UploadItemResult> worker = new ProxyWorker<UploadItemRequest, UploadItemResult>(this, request){
			@Override
			public UploadItemResult doWork(final UploadItemRequest param) {
				return doUploadItem(param);
			}
			
		};
		getManager().dispatch(worker);
	}

	/**
	 * Upload an item synchronously.
	 * 
	 * @param request
	 *            the item to upload;
	 * @return result with status != null;
	 */
	public UploadItemResult doUploadItem(final UploadItemRequest request) {
		
		final UploadItemResult response = new UploadItemResult();
		if (request == null || !request.isValid()) {
			logger.warn("invalid input.");
			response.setStatus(100002);
			return response;
		}
		response.setTotal(request.getTotal());
		UploadDocumentSliceRequest spRequest = new UploadDocumentSliceRequest();
		spRequest.setDocument(request.getDocument());
		spRequest.setCertificate(request.getCertificate());
		spRequest.setDataStream(request.getDataStream());
		spRequest.setTotal(request.getTotal());
		List<DocumentSliceProxy> slProxies = null;
		
		String itemId;
		Integer revision;
		// items of at most one slice (512 KiB) are uploaded in a single request.
		final boolean singleSliceUpload = (request.getDataLength() <= 524288L);
		itemId = request.getItemId();
		revision = request.getRevision();
		slProxies = new LinkedList<DocumentSliceProxy>();
		if (singleSliceUpload) {
			// no item creation here. Do everything on slice proxy.
			DocumentSliceProxy proxy = new DocumentSliceProxy(getManager());
			proxy.addProgressChangeListener(new ProgressChangeListener() {
				
				@Override
				public void onProgressChange(ProgressChangeEvent source) {
					response.addToCompleted(source.getEventCompleted());
					updateProgress(source.getEventCompleted(), response.getCompleted(), response.getTotal());
				}
			});
			proxy.uploadSlice(spRequest);
			// The item ID and revision for the single-slice path come only from this result, so it
			// must succeed before the license step.
			ServiceProxyResult result = proxy.getResult();
			int status = getStatus(result);
			if (status != 0) {
				response.setStatus(status);
				response.setRequestId(getRequestId(result));
				return response;
			}
			UploadDocumentSliceResult slResult = (UploadDocumentSliceResult) result;
			itemId = slResult.getItemId();
			revision = slResult.getRevision();
			// update the request so that latter stages will use the newest data.
			request.setRevision(revision);
			request.setItemId(itemId);
			response.setStatus(slResult.getStatus());
			response.setRequestId(slResult.getRequestId());
		} else {
			DocumentItemClient iClient = getManager().getClient(DocumentItemClient.class);
			response.setClient(iClient);
			DocumentItemServiceResult.InitUpload init = iClient.initUpload(
					request.getDocumentId(),
					request.getDataLength(),
					request.getRevision(),
					request.getType(),
					request.getExtension(),
					request.getCreated(), request.getModified(),
					request.getDescription());
			// When initUpload fails, no slice is started and the response keeps the item client
			// that was set above.
			if (init == null || init.status != 0) {
				// now respond to caller
				return response;
			}
			itemId = init.itemId;
			revision = init.revision;
			// update the request so that latter stages will use the newest data.
			request.setRevision(revision);
			request.setItemId(itemId);
			// Every slice proxy below gets this same spRequest, including the upload token and the
			// data stream.
			spRequest.setToken(init.token);
			// post progress update to the listener for 0%
			updateProgress(0, 0, request.getTotal());
			int fanOut = request.getFanOut();
			final int mbd = (int) (request.getDataLength() / 524288L);
			if (mbd > request.getFanOut() && request.getFanOut() > 0) {
				fanOut = request.getFanOut();
			}
			for (int i = 0; i < fanOut; i++) {
				DocumentSliceProxy slProxy = new DocumentSliceProxy(getManager());
				slProxy.addProgressChangeListener(new ProgressChangeListener() {
					
					@Override
					public void onProgressChange(ProgressChangeEvent source) {
						response.addToCompleted(source.getEventCompleted());
						updateProgress(source.getEventCompleted(), response.getCompleted(), response.getTotal());
					}
				});
				slProxy.uploadSlice(spRequest);
				slProxies.add(slProxy);
			}
			logger.debug("Has itemId={}, revision={}", itemId, revision);
		}
		// Both upload paths must yield an item ID and a positive revision before a license can be
		// tied to the item.
		if (StringUtil.isNullOrEmpty(itemId) || revision == null || revision <= 0) {
			logger.error("Failed to obtain item ID and revision number.");
			response.setStatus(100007);
			return response;
		}
		// regardless the way the item was uploaded, upload its license.
		response.setItemId(itemId);
		response.setRevision(revision);
		UploadDocumentLicenseRequest licenseRequest = new UploadDocumentLicenseRequest();
		licenseRequest.setDocumentId(request.getDocumentId());
		// The certificate is keyed by the item ID written back into the request above, not by the
		// ID the caller first passed in.
		licenseRequest.getItemCertificates().put(request.getItemId(), request.getCertificate());
		DocumentLicenseProxy licProxy = new DocumentLicenseProxy(getManager());
		// The license is uploaded while the slice workers may still be running.
		licProxy.uploadLicense(licenseRequest);
		// wait for the worker to stop.
		logger.trace(">>> Waiting for license upload worker to stop.");
		UploadDocumentLicenseResult licResult = (UploadDocumentLicenseResult) licProxy.getResult();
		int licStatus = getStatus(licResult);
		response.setStatus(licStatus);
		response.setRequestId(getRequestId(licResult));
		// If the license upload fails, the slice workers of a multi-slice upload are cancelled.
		// The single-slice path has none left running.
		if (licStatus != 0) {
			logger.error("Failed to upload license. Status={}", StatusCode.toString(licStatus));  
			if (!singleSliceUpload) {
				for (DocumentSliceProxy slProxy: slProxies) {
					slProxy.cancel();
				}
			}
			return response;
		}
		response.setLicense(licResult.getLicense());
		// the license upload counts as 4000 ticks.
		response.addToCompleted(4000L);
		updateProgress(4000L, response.getCompleted(), response.getTotal());
		// wait for all slice workers to stop. It's a must!
		logger.trace(">>> Waiting for slice upload worker to stop.");
		// All slice workers must have stopped before the upload is committed, because the commit
		// uses their shared token.
		final Integer finalStatus = getResults(slProxies, true);
		// regardless the final status, push it into the result.
		response.setStatus(finalStatus);
		if (finalStatus != 0) {
			// we don't need to cancel slProxies since by now they've finished.
			return response;
		}
		// A commit is needed only for multi-slice uploads, which were opened with initUpload.
		if (!singleSliceUpload) {
			// commit the upload.
			DocumentItemClient iClient = getManager().getClient(DocumentItemClient.class);
			response.setClient(iClient);
			if (!iClient.commitUpload(spRequest.getToken())) {
				logger.warn("Failed to commit upload. Status={}", iClient.getLastStatusMessage());
				return response;
			}
		}
		// reached only if the status is success.
		logger.trace(">>> Item uploaded.");
		return response;
	}

	/**
	 * Download item asynchronously, using parallel downloads whenever
	 * necessary. It uses multiple slice workers to download the item. Each
	 * worker is responsible for a range of 512 KiB slices.
	 * 
	 * @param request
	 *            data source and output information.
	 */
	public void downloadItem(final DownloadItemRequest request) {
		ProxyWorker<DownloadItemRequest, DownloadItemResult> worker = new ProxyWorker<DownloadItemRequest, DownloadItemResult>(
				this, request){
			@Override
			public DownloadItemResult doWork(final DownloadItemRequest param) {
				return doDownloadItem(param);
			}
		};
		getManager().dispatch(worker);
	}
	
	/**
	 * Split the item into ranges of slices, dispatch a slice download worker
	 * for each range and wait for them to stop.
	 * 
	 * @param request
	 *            predicate != null;
	 * @return result with status != null;
	 */
	public DownloadItemResult doDownloadItem(final DownloadItemRequest request) {
		final DownloadItemResult response = new DownloadItemResult();
		if (request == null || !request.isValid()) {
			logger.warn("invalid input.");
			response.setStatus(100002);
			return response;
		}
		response.setTotal(request.getTotal());
		// The item is cut into 512 KiB slices, and each worker gets a run of consecutive slices.
		// For example, 3,000,000 bytes gives ceil(3,000,000 / 524,288) = 6 slices. A fan-out of 4
		// gives ceil(6/4) = 2 slices per worker, so ceil(6/2) = 3 workers, each covering 1,048,576
		// bytes.
		int availPartitions = (int) MathUtil.divideCeil(request.getDataLength(), 524288L);
		// The fan-out is capped at the slice count, so no worker is planned for an empty range.
		int fanOut = request.getFanOut() > availPartitions ? availPartitions : request.getFanOut();
		int numPart = (int) MathUtil.divideCeil(availPartitions, fanOut); // number of partitions per worker.
		// Fewer workers than the fan-out may start: with 6 slices and a fan-out of 4, only 3 are
		// needed.
		int numWorkers = (int) MathUtil.divideCeil(availPartitions, numPart);
		long offsetPerSlice = numPart * 524288L;
		logger.info("num_slices={}, num_workers={}, slices_per_worker={}, bytes_per_worker={}", availPartitions, numWorkers, numPart, offsetPerSlice);
		List<DocumentSliceProxy> slProxies = new LinkedList<DocumentSliceProxy>();
		for (int i = 0 ; i < numWorkers; i++) {
			// The offset is computed in long so that items over 2 GiB do not wrap.
			long offset = (long) i * offsetPerSlice;
			long length = offsetPerSlice;
			DownloadDocumentSliceRequest spRequest = new DownloadDocumentSliceRequest();
			spRequest.setDocument(request.getDocument());
			spRequest.setItemId(request.getItemId());
			spRequest.setOffset(offset);
			spRequest.setLength(length);
			spRequest.setTotal(request.getTotal());
			// we know that |offset + length| can be larger than |dataLength|.
			if ((offset + length) > request.getDataLength()) {
				spRequest.setLength(request.getDataLength() - offset);
			}
			logger.info("Slice number {} is given {} bytes from {}", i, spRequest.getLength(), spRequest.getOffset());
			// A worker whose request fails validation gets no proxy, so it is not counted by
			// getResults below.
			if (!spRequest.isValid()) {
				logger.warn("Offset is calculated wrongly for worker {}.", i);
				continue;
			}
			// create proxy and dispatch.
			DocumentSliceProxy proxy = new DocumentSliceProxy(getManager());
			proxy.addProgressChangeListener(new ProgressChangeListener() {

				@Override
				public void onProgressChange(ProgressChangeEvent source) {
					response.addToCompleted(source.getEventCompleted());
					updateProgress(source.getEventCompleted(), response.getCompleted(), response.getTotal());
				}
			});
			slProxies.add(proxy);
			proxy.downloadSlice(spRequest);
		}
		// ok, it's blocking time: wait for all slice download workers to stop.
		logger.trace(" >> Waiting for slice download worker(s) to stop.");
		Integer finalStatus = getResults(slProxies, true);
		// A null aggregate status from the slice workers is reported as failure 100007.
		if (finalStatus == null) {
			finalStatus = 100007;
		}
		response.setStatus(finalStatus);
		if (finalStatus.intValue() != 0) {
			logger.warn("Slice workers finished with status {}", StatusCode.toString(finalStatus.intValue()));
			return response;
		}
		return response;
	}
}
