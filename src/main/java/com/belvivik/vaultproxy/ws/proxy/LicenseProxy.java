/*
 * Reads and writes licenses through a LicenseClient obtained from the manager. getLicense and
 * putLicense each wrap their do-method in a ProxyWorker and dispatch it. doGetLicense either
 * counts or lists by the request criteria. doPutLicense builds one license per pair of recipient
 * certificate and item certificate, uploads them in batches of at most ten, caches those the
 * server accepted, and folds the per-license statuses into one status; generateLicenses writes its
 * own failures into that same status map.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.vaultproxy.ws.client.dlp.LicenseClient;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.PutLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.PutLicenseResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseProxy extends CoreServiceProxy
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(LicenseProxy.class);

	public LicenseProxy(CoreServiceProxyManager manager)
	{
		super(manager);
	}

	public void getLicense(final GetLicenseRequest req)
	{
		ProxyWorker<GetLicenseRequest, GetLicenseResult> worker = new ProxyWorker<GetLicenseRequest, GetLicenseResult>(
				this, req)
		{
			@Override
			public GetLicenseResult doWork(GetLicenseRequest args)
			{
				return doGetLicense(args);
			}
		};
		getManager().dispatch(worker);
	}

	/**
	 * The criteria decide the call: count-only sets the total, otherwise the listed license info
	 * is set; no status is set here, the result only carries the client.
	 */
	public GetLicenseResult doGetLicense(GetLicenseRequest req)
	{
		GetLicenseResult result = new GetLicenseResult();

		if (req == null || !req.isValid())
		{
			logger.warn("Get license request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

		LicenseClient client = getManager().getClient(LicenseClient.class);
		result.setClient(client);

		if (req.getCriteria().isCountOnly())
		{
			result.setTotal(client.getCount(req.getCriteria()));
		}
		else
		{
			result.setLicenseInfo(client.list(req.getCriteria()));
		}

		return result;
	}

	public void putLicense(final PutLicenseRequest req)
	{
		ProxyWorker<PutLicenseRequest, PutLicenseResult> worker = new ProxyWorker<PutLicenseRequest, PutLicenseResult>(
				this, req)
		{
			@Override
			public PutLicenseResult doWork(PutLicenseRequest args)
			{
				return doPutLicense(args);
			}
		};
		getManager().dispatch(worker);
	}

	public PutLicenseResult doPutLicense(PutLicenseRequest req)
	{
		PutLicenseResult result = new PutLicenseResult();

		if (req == null || !req.isValid())
		{
			logger.warn("Create license request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

		// Generate new licenses.
		List<License> licenses = generateLicenses(
				req.getPublicCertificates(), req.getItemCertificates(), result.getStatuses());

		// Null (bad arguments) and empty (every attempt failed or there were no pairs) both end
		// the request with status 1013; failures already written to the status map stay there.
		if (licenses == null || licenses.isEmpty())
		{
			logger.warn("Unable to genenerate licenses.");
			result.setStatus(1013);
			return result;
		}

		LicenseClient client = getManager().getClient(LicenseClient.class);
		result.setClient(client);

		// Chunk-up by max 10 licenses
		int maxLicenses = 10;
		// x advances inside the body by the batch size: with 23 licenses the batches are [0,10),
		// [10,20) and [20,23).
		for (int x = 0; x < licenses.size();)
		{
			// note: "nextBatch" is "count" not "max element index"
			int nextBatch = licenses.size() - x > maxLicenses ?
					maxLicenses : licenses.size() - x;

			// nextBatch + x is "exclusive" index
			List<License> batch = licenses.subList(x, nextBatch + x);

			x += nextBatch;

			// The batch is a subList view of licenses, and the returned results are matched to it
			// by position.
			List<Integer> results = client.upload(batch);

			if (results != null)
			{
				// Stops at the shorter of results and batch, so licenses without a returned result
				// get no status entry and are not cached below; an existing entry is kept, so the
				// first status for a key wins.
				for (int i = 0; i < results.size() && i < batch.size(); i++)
				{
					License l = batch.get(i);
					int r = results.get(i);
					String key = l.getResourceId() + l.getRecipient();
					if (result.getStatuses().containsKey(key))
					{
						logger.warn("License result for {} already set.", key);
						continue;
					}
					result.getStatuses().put(key, r);
				}
			}

			int status = client.getLastStatus();

			// If the upload status is 0 or 21010, cache the accepted licenses
			if (status == 0 || status == 21010)
			{
				for (License l : batch)
				{
					String key = l.getResourceId() + l.getRecipient();
					if (result.getStatuses().containsKey(key))
					{
						Integer r = result.getStatuses().get(key);
						if (r == 0)
						{
							String cacheKey = CacheKeyFactory.getLicenseKey(l.getResourceId(), l.getRecipient());
							Cache.getInstance().put(cacheKey, l);
						}
					}
				}
			}
		}

		// Starts at 0 and takes the first status met in the map's iteration order that is not in
		// the tolerated list; tolerated and null entries are skipped.
		result.setStatus(0);
		// Report the first status that is not tolerated
		for (Integer status : result.getStatuses().values())
		{
			if (status == null) continue;
			switch (status)
			{
			case 0:
			case 1010:
			case 4004:
			case 4016:
			case 4018:
			case 4019:
			case 4021:
			case 4032:
			case 4036:
				break;
			default:
				result.setStatus(status);
				break;
			}
			if (result.getStatus() != 0)
				break;
		}

		return result;
	}

	/**
	 * Tries every pair of recipient certificate and item certificate: 2 recipients and 3 items
	 * give 6 attempts. Each attempt locks the JSON form of the item certificate for the recipient,
	 * signed with the current user's certificate and passphrase, with full access rights. A failed
	 * attempt is skipped and recorded in errors, when given, under item key plus certificate ID
	 * with 1013; null arguments return null.
	 */
	private List<License> generateLicenses(
			List<Certificate> publicCerts, Map<String, Certificate> certificates, Map<String, Integer> errors)
	{
		if (publicCerts == null || certificates == null)
		{
			logger.error("Invalid args to GenerateLicenses()");
			return null;
		}

		List<License> licenses = new LinkedList<License>();
		for (Certificate c : publicCerts)
		{
			for (String k : certificates.keySet())
			{
				byte[] cert = JsonUtil.toJson(certificates.get(k));
				CoreUserCredential cuc = getManager().getUserCredential();
				LicenseCommand cmd = new LicenseCommand();
				cmd.prepareToLock(
						License.LicenseType.DOCUMENT,			// type
						k,										// object ID
						c,										// recipient Certificate
						cuc.getUserCertificate(),				// sender certificate
						cuc.getPassphrase(),					// sender certificate passphrase
						null,
						null,
						AccessRights.full(),					// full access
						cert									// what we lock
				);

				License license = null;
				try
				{
					// Exceptions from the crypto engine are logged and then handled the same as a
					// null license.
					license = (License) CryptoEngine.getInstance().doCrypto(cmd);
				}
				catch (Exception ex)
				{
					logger.warn("Failed to create license.", ex);
				}

				if (license == null)
				{
					logger.warn("Unable to create license for item {} and cert {}.", k, c.getId());
					if (errors != null)
						errors.put(k + c.getId(), 1013);
					continue;
				}

				licenses.add(license);
			}
		}
		return licenses;
	}
}
