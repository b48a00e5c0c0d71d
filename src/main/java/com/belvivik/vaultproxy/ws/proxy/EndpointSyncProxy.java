/*
 * Syncs the signed-in user's data to another endpoint. syncEndpoint queues doSyncEndpoint on the
 * manager through a ProxyWorker. doSyncEndpoint checks the request and session, then fetches the
 * user's public certificates registered on the target endpoint. It runs a folder sync and then an
 * inbox sync, each through its own SubEndpointProxy given those certificates. Progress on the
 * request is counted out of 100: 10 once certificates are found, and each sub-sync's own progress
 * scaled into a 45-point share; the folder result is checked before the inbox result and the first
 * non-zero status is returned.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.CertificateCriteria;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeListener;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.util.CertificateUtil;
import com.belvivik.vaultproxy.ws.proxy.internal.SubEndpointProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncFolderResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncInboxRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncInboxResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.SyncEndpointRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.SyncEndpointResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointSyncProxy extends CoreServiceProxy
{
	private static final Logger logger = LogManager.getLogger(EndpointSyncProxy.class);

	public EndpointSyncProxy(CoreServiceProxyManager manager)
	{
		super(manager);
	}

	/**
	 * Wraps doSyncEndpoint in a ProxyWorker bound to this proxy and hands it to the manager's
	 * dispatch, so the actual work is doSyncEndpoint run on the same request.
	 */
	public void syncEndpoint(final SyncEndpointRequest req)
	{
		ProxyWorker<SyncEndpointRequest, SyncEndpointResult> worker = new ProxyWorker<SyncEndpointRequest, SyncEndpointResult>(
				this, req)
		{
			@Override
			public SyncEndpointResult doWork(SyncEndpointRequest args)
			{
				return doSyncEndpoint(args);
			}
		};
		manager.dispatch(worker);
	}

	/**
	 * Each check before the sub-syncs returns early with a status and without starting either of
	 * them; the sub-sync outcomes are read only after both have been started.
	 */
	public SyncEndpointResult doSyncEndpoint(SyncEndpointRequest req)
	{
		SyncEndpointResult result = new SyncEndpointResult();

		if (req == null || !req.isValid())
		{
			logger.warn("Endpoint sync request is null/invalid.");
			result.setStatus(100002);
			return result;
		}

		// Both a session and a UUID-shaped local endpoint ID are required, since the local ID is
		// compared against the target next.
		if (!manager.hasSession() || !StringUtil.isUuid(manager.getUserCredential().getEndpointId()))
		{
			logger.warn("Not logged in or not a kryptos endpoint.");
			result.setStatus(100002);
			return result;
		}

		// Syncing to the local endpoint itself counts as success with nothing done.
		if (req.getEndpointId().equals(manager.getUserCredential().getEndpointId()))
		{
			logger.info("Endponit ID is the same as the local endpoint ID. Nothing to be done.");
			result.setStatus(0);
			return result;
		}
		logger.trace("Syncing single endpoint epid={}", req.getEndpointId());

		CertificateClient certificateClient = manager.getCertificateClient();
		result.setClient(certificateClient);

		// Get the user's public certificates on the target endpoint
		CertificateCriteria criteria = new CertificateCriteria();
		criteria.setUser(manager.getUserCredential().getUserId());
		criteria.setEndpointId(req.getEndpointId());
		// Only certificates in NEW or SIGNED status, public key part only, are requested for this
		// user on the target endpoint.
		criteria.setStatus("[NEW,SIGNED]");
		criteria.setPublicKeyOnly(true);
		List certs = certificateClient.list(criteria);

		// The list call reports failure through the client's last status rather than its return
		// value, so that status is checked and passed on as the result status.
		if (certificateClient.getLastStatus() != 0)
		{
			logger.warn("Failed to list user's public certs on endpoint. status={}", certificateClient.getLastStatusMessage());
			result.setStatus(certificateClient.getLastStatus());
			return result;
		}

		List publicCerts = CertificateUtil.getPublicCertificates(certs);
		// A null or empty filtered list fails with its own status, as there would be no
		// certificate to hand to either sub-sync.
		if (publicCerts == null || publicCerts.isEmpty())
		{
			logger.warn("No certificate found for endpoint {}", req.getEndpointId());
			result.setStatus(4016);
			return result;
		}

		// The total is fixed at 100 so the shares add up: 10 for finding certificates plus 45 each
		// for folder and inbox.
		req.setTotal(100L);

		req.addProgress(10L);
		updateProgress(10L, req.getProgress(), req.getTotal());

		// Shared by both listeners so that their add-and-report steps on req do not interleave.
		final Object progressLock = new Object();

		// sync folder first
		final SyncFolderRequest folderReq;

		SubEndpointProxy folderProxy = new SubEndpointProxy(manager);
		folderReq = new SyncFolderRequest();
		folderReq.setOwner(manager.getUsername());
		// The folder sync starts at path "/" with the manager's username as owner.
		folderReq.setPath("/");
		folderReq.setPublicCerts(publicCerts);

		folderProxy.addProgressChangeListener(new ProgressChangeListener()
		{
			@Override
			public void onProgressChange(ProgressChangeEvent evt)
			{
				synchronized (progressLock)
				{
					// Scales the sub-sync's completed count into its 45-point share using integer
					// division: with a folder total of 200 and 20 completed, addl = 20*45/200 = 4,
					// the half point being dropped; prev is only logged.
					long addl = (evt.getEventCompleted()
							* 45L) / folderReq.getTotal();
					long prev = (folderReq.getProgress()
							* 45L) / folderReq.getTotal();
					req.addProgress(addl);
					updateProgress(addl, req.getProgress(), req.getTotal());
					logger.debug("Document progress added: {}, {}. Total={}", addl, prev, folderReq.getTotal());
				}
			}
		});

		folderProxy.syncFolder(folderReq);


		// Then sync inbox second
		final SyncInboxRequest inboxReq;

		SubEndpointProxy inboxProxy = new SubEndpointProxy(manager);
		inboxReq = new SyncInboxRequest();
		inboxReq.setPublicCerts(publicCerts);

		inboxProxy.addProgressChangeListener(new ProgressChangeListener()
		{
			@Override
			public void onProgressChange(ProgressChangeEvent evt)
			{
				synchronized (progressLock)
				{
					// Same scaling as the folder listener, but against the inbox request's own
					// total.
					long addl = (evt.getEventCompleted()
							* 45L) / inboxReq.getTotal();
					long prev = (inboxReq.getProgress()
							* 45L) / inboxReq.getTotal();
					req.addProgress(addl);
					updateProgress(addl, req.getProgress(), req.getTotal());
					logger.debug("Inbox progress added: {}, {}. Total={}", addl, prev, inboxReq.getTotal());
				}
			}
		});

		inboxProxy.syncInbox(inboxReq);

		// Sync'ing Folder
		ServiceProxyResult folderResult = folderProxy.getResult();
		if (folderResult != null && folderResult instanceof SyncFolderResult)
		{
			SyncFolderResult syncFolderResult = (SyncFolderResult)folderResult;
			result.successCount += syncFolderResult.successCount;
			result.failureCount += syncFolderResult.failureCount;
		}

		// The inbox status is only looked at when the folder status is 0.
		int status = getStatus(folderResult);
		if (status != 0)
		{
			logger.warn("Syncing folder return status {}", StatusCode.toString(status));
			result.setStatus(status);
			return result;
		}

		// Sync'ing Inbox
		ServiceProxyResult inboxResult = inboxProxy.getResult();
		if (inboxResult != null && inboxResult instanceof SyncInboxResult)
		{
			SyncInboxResult syncInboxResult = (SyncInboxResult)inboxResult;
			result.successCount += syncInboxResult.successCount;
			result.failureCount += syncInboxResult.failureCount;
		}

		status = getStatus(inboxResult);
		if (status != 0)
		{
			logger.warn("Syncing inbox return status {}", StatusCode.toString(status));
			result.setStatus(status);
			return result;
		}

		logger.info("Endpoint sync'ed: {}", req.getEndpointId());
		result.setStatus(0);
		return result;
	}
}
