/*
 * Encrypts a document's data slice by slice and uploads it to the document item service, and
 * downloads byte ranges of a stored item, using the shared slice cache to skip work already done.
 * uploadSlice and downloadSlice wrap doUploadSlice and doDownloadSlice in a ProxyWorker and hand
 * it to the manager's dispatch. The do methods run synchronously and fill a result with status,
 * total, completed bytes and the client used. Upload reads the request stream in blocks, encrypts
 * each with its stream offset, and sends a block only when the cache lacks identical encrypted
 * bytes. Download walks the range in capped chunks, from cache when present, otherwise from the
 * client.
 */
package com.belvivik.vaultproxy.ws.proxy.internal;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.EncryptionCommand;
import com.belvivik.common.util.FileUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.util.CertificateUtil;
import com.belvivik.coreproxy.ws.proxy.util.SynchronizedInputStream;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentItemClient;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentItemServiceResult;
import com.belvivik.vaultproxy.ws.proxy.Cache;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentSliceRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentSliceResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentSliceRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentSliceResult;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentSliceProxy extends CoreServiceProxy {

	private final static long serialVersionUID = 1L;
	private final static Logger logger = LogManager.getLogger(DocumentSliceProxy.class);
	
	public DocumentSliceProxy(CoreServiceProxyManager manager) {
		
		super(manager);
	}
	
	/**
	 * Returns at once; the upload itself runs in doUploadSlice when the manager dispatches the
	 * worker, so nothing is returned to this caller.
	 */
	public void uploadSlice(final UploadDocumentSliceRequest request) {
		
		ProxyWorker<UploadDocumentSliceRequest, UploadDocumentSliceResult> worker = 
			new ProxyWorker<UploadDocumentSliceRequest, UploadDocumentSliceResult>(this, request) {
			
			@Override
			public UploadDocumentSliceResult doWork(UploadDocumentSliceRequest request) {
				
				return doUploadSlice(request);
			}
		};
		
		this.getManager().dispatch(worker);
	}
	
	/**
	 * The loop ends only when a read reports an offset at or past the stream length. Status stays
	 * null until then and becomes 0 at the end. A read failure, a non-positive read count, a
	 * failed encryption or a non-zero client status returns early.
	 */
	public UploadDocumentSliceResult doUploadSlice(UploadDocumentSliceRequest request) {

		UploadDocumentSliceResult result = new UploadDocumentSliceResult();
		
		if (request == null || !request.isValid()) {
			
			logger.warn("Upload document slice request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		
		// The total is copied so that each updateProgress call can report completed bytes against
		// it.
		result.setTotal(request.getTotal());
		
		logger.debug("UploadDocumentSliceRequest: {}", request);
		
		String tokenId = request.getToken();
		
		// Read at a reasonable block size
		int readLength = (64 * 8) * 1024;
		
		SynchronizedInputStream sourceStream = request.getDataStream();
		long sourceStreamLength = sourceStream.getLength();
		
		Document document = request.getDocument();
		// The certificate obtained here is used for every slice's encryption command.
		Certificate certificate = CertificateUtil.getCopy(request.getCertificate());
		
		while (true) {
			
			SynchronizedInputStream.ReadResult readResult = null;
			
			try {

				readResult = sourceStream.read(readLength);

			} catch (IOException e) {

				logger.error("Unable to read from document data stream.", e);
				result.setStatus(100008);
				return result;
			}
			
			int readLengthActual = readResult.getReadCount();
			long offset = readResult.getOffset();
			byte[] sliceData = readResult.getData();
			
			// End of data is detected from the reported offset, not from the read count. A status
			// set earlier is kept; otherwise it becomes 0. A zero-length stream whose first read
			// reports offset 0 ends here with status 0 and nothing uploaded.
			if (offset >= sourceStreamLength) {
			
				logger.info("All data read.");
				
				if (result.getStatus() == null) {
					
					result.setStatus(0);
				}
				
				break;
			}

			logger.debug("More data expected at offset {}, data length {}", offset, request.getDataLength());
			
			// Before the end of the stream, a count of zero or less is treated as a read failure,
			// which also keeps the loop from spinning without progress.
			if (readLengthActual <= 0) {
				
				logger.error("Unable to read data.");
				result.setStatus(100008);
				return result;
			}
			
			// Trims the buffer to the bytes actually read, so a final read of 1,000 bytes into a
			// larger buffer yields a 1,000-byte slice for the cipher.
			if (readLengthActual < readLength) {

				sliceData = Arrays.copyOf(sliceData, readLengthActual);
			}
			
			// Encrypt
			EncryptionCommand encCommand = new EncryptionCommand(true);
			encCommand.setCipherName("xts"); // TODO Should move to constant
			// The slice's stream offset goes to the cipher, so the same bytes are encrypted
			// according to where they sit in the document.
			encCommand.setOffset(offset);
			encCommand.setData(sliceData);
			encCommand.setCertificate(certificate);

			DataObject encSlice = null;
			// Any exception from the crypto engine is only logged and falls through to the null
			// check below, so every encryption failure ends with status 1013.
			try {
				
				encSlice = CryptoEngine.getInstance().doCrypto(encCommand);
				
			} catch (Exception e) {

				logger.warn("Encryption failed.", e);
			}

			if (encSlice == null || encSlice.getData() == null) {
				
				logger.warn("Failed to encrypt slice data.");
				result.setStatus(1013);
				return result;
			}
			
			// XTS can expand data by a little bit. Need to adjust upload end offset accordingly if required.
			int uploadSliceLength = readLengthActual;
			if (encSlice.getData().length > readLengthActual) {

				uploadSliceLength = encSlice.getData().length;
				logger.debug("Adjusted upload end offset to {}", encSlice.getData().length);
			}
			
			byte[] uploadSlice = null;
			
			// Check whether the slice to be uploaded already exists
			byte[] cachedDocSlice = null;
			boolean dataMatched = false;
			
			// Cached slices hold encrypted bytes, so a match needs the freshly encrypted slice to
			// equal the cached one byte for byte.
			cachedDocSlice = Cache.getInstance().getDocumentSlice(document, offset, uploadSliceLength);
			if (cachedDocSlice != null) {
				
				logger.debug("Item has been uploaded/downloaded before.");
				
				if (FileUtil.compare(encSlice.getData(), cachedDocSlice)) {
					
					logger.debug("Cached item data matches input.");
					dataMatched = true;
				}
				else {
					
					logger.debug("Cached item data does NOT match input.");
				}
			}

			if (dataMatched) {

				logger.info("Slice already uploaded/cached.");
				// Skipped slices still count toward completed, so progress moves on even when
				// nothing is sent.
				result.addToCompleted(cachedDocSlice.length);
				updateProgress(cachedDocSlice.length, result.getCompleted(), result.getTotal());
			}
			else {
				
				uploadSlice = encSlice.getData();
				int uploadSliceSize = uploadSlice.length;
				
				// Slice is not cached or has changed: upload it, by token if one is given,
				// otherwise as a small item

				DocumentItemClient dlpClient = getManager().getClient(DocumentItemClient.class);
				result.setClient(dlpClient);
				
				// Without a token each slice is sent as a whole small item carrying the document
				// metadata, and the result keeps the item id and revision of the latest successful
				// one. With a token the slice is sent together with its offset.
				if (StringUtil.isNullOrEmpty(tokenId)) {
					
					// No token: upload as a small item
					DocumentItemServiceResult.Upload uploadResult =
						dlpClient.uploadSmallDocumentItem(request.getDocumentId(), uploadSlice, request.getRevision(),
							request.getType(), request.getExtension(),
							request.getCreated(), request.getModified(), request.getDescription());

					if (uploadResult == null || uploadResult.status != 0) {
						
						logger.warn("Small item upload failed. Status={}", dlpClient.getLastStatusMessage());
					}
					else {

						logger.debug("Small item uploaded successfully. itemId={}, revision={}", uploadResult.itemId, uploadResult.revision);
						
						result.setItemId(uploadResult.itemId);
						result.setRevision(uploadResult.revision);
					}
				}
				else {
						
					boolean success = dlpClient.tokenUpload(tokenId, uploadSlice, offset);
					if (success) {
						
						logger.debug("Token upload successful.");
					}
					else {
						
						logger.warn("Token upload failed.");
					}
				}
				
				// Failure is decided by the client's last status, not by uploadResult or the
				// success flag. Returning here leaves this slice uncached and the rest of the
				// stream unread.
				if (dlpClient.getLastStatus() != 0) {
					
					logger.error("Failed to upload slice. Status={}", dlpClient.getLastStatusMessage());
					
					return result;
				}
				
				logger.debug("Writing document slice to cache: {}, {}", document.getFilePath(), offset);
				
				result.addToCompleted(uploadSliceSize);
				updateProgress(uploadSliceSize, result.getCompleted(), result.getTotal());
				
				// The cache is written only after the upload passed the status check, and it
				// stores the encrypted bytes that were sent.
				Cache.getInstance().putDocumentSlice(request.getDocument(), uploadSlice, offset);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns at once; doDownloadSlice runs when the manager dispatches the worker.
	 */
	public void downloadSlice(final DownloadDocumentSliceRequest request) {
		
		ProxyWorker<DownloadDocumentSliceRequest, DownloadDocumentSliceResult> worker =
				new ProxyWorker<DownloadDocumentSliceRequest, DownloadDocumentSliceResult>(this, request) {

			@Override
			public DownloadDocumentSliceResult doWork(DownloadDocumentSliceRequest request) {
				
				return doDownloadSlice(request);
			}
		};
		
		getManager().dispatch(worker);
	}
	
	/**
	 * Downloads request.getLength() bytes starting at the request offset, or at 0 when it is null,
	 * one capped chunk per pass. A failed client download returns the result at once, keeping
	 * whatever progress was already reported.
	 */
	public DownloadDocumentSliceResult doDownloadSlice(DownloadDocumentSliceRequest request) {
		
		DownloadDocumentSliceResult result = new DownloadDocumentSliceResult();

		if (request == null || !request.isValid()) {
			
			logger.warn("Download document slice request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

		result.setTotal(request.getTotal());
		
		DocumentItemClient client = getManager().getClient(DocumentItemClient.class);
		result.setClient(client);
		
		String itemId = request.getItemId();
		byte[] chunk = null;
		long offset = 0;
		
		long start = request.getOffset() == null ? 0 : request.getOffset();
		// end is used only for logging: start 100 and length 50 give end 149.
		long end = start + request.getLength() - 1;
		long total = request.getLength();
		long remaining = 0;
		long downloaded = 0;

		logger.info("Downloading document item: id={}, start={}, end={}, total={}", 
				request.getItemId(), start, end, total);
		
		// Download returns null on error.
		// If the data won't fit in one chunk, we loop
		remaining = total;
		offset = start;
		
		Document document = request.getDocument();
		
		// At the top of each pass, offset equals start + downloaded and remaining equals total -
		// downloaded before the cap is applied.
		while (downloaded < total) {

			chunk = null;
			
			// Caps each pass at 524,288 bytes: a total of 1,200,000 runs as 524,288, 524,288 and
			// then 151,424.
			if (remaining >= 64 * 8192) {
				
				remaining = 64 * 8192;
			}

			// Cached slices are looked up by their encrypted size
			int encLength = (int)client.getEncryptedSize(remaining);
			byte[] cachedChunk = Cache.getInstance().getDocumentSlice(document, offset, encLength);
			if (cachedChunk != null) {

				chunk = cachedChunk;
				
				logger.info("Document slice found in cache: id={}, offset={}, length={}", 
						request.getItemId(), offset, chunk.length);
			}
			else {

				// On a cache miss the chunk is fetched from the item service. A failed cache write
				// is only logged, and the downloaded chunk is still counted.
				chunk = client.download(itemId, offset, remaining);
				if (chunk != null) {
					
					logger.trace(" >> Downloaded {} offsets {}-{}", itemId, offset, remaining);
					
					boolean written = Cache.getInstance().putDocumentSlice(document, chunk, offset, encLength);
					if (!written) {
						
						logger.warn("Failed to write document slice to cache. {}/{}", document.getOwner(), document.getPath());
					}
					else {
						
						logger.info("Document slice saved in cache. {}/{}/{}/{}, offset={}, length={}", 
							document.getOwner(), document.getPath(), document.getVersion(), 
							document.getDocumentType(), offset, remaining);
					}
				}
				else {

					logger.warn("Failed to download {} offsets {}-{}: status={}", itemId, offset, remaining,
							client.getLastStatusMessage());
					return result;
				}
			}

			// The counters advance by the requested count, not by chunk.length, so a cached chunk
			// of encrypted length still moves the offset by the plain count. Only the progress
			// step uses chunk.length.
			downloaded += remaining;
			updateProgress(chunk.length, downloaded, total);
			offset += remaining;
			remaining = total - downloaded;
		}
		
		logger.info("DONE downloading document slice: {}/{}/{}/{}, start={}, end={}", 
				document.getOwner(), document.getPath(), document.getVersion(), 
				document.getDocumentType(), request.getOffset(), request.getLength());
		
		return result;
	}
}
