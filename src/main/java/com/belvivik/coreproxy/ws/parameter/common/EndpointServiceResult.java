/*
 * Result holders for the endpoint service, one nested subclass per request kind. The query result
 * carries a page of endpoints plus lookup maps of circles and certificates keyed by string. merge
 * copies the matching map entries onto each endpoint.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.coreproxy.ws.data.UserCertificateInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointServiceResult extends ServiceResult
{
	public static class Query extends EndpointServiceResult
	{
		private static Logger logger = LogManager.getLogger(EndpointServiceResult.class);
		public Long total;
		public List<EndpointInfo> list;
		public Map<String, CircleInfo> circles;
		public Map<String, UserCertificateInfo> certs;

		/**
		 * Each non-null endpoint gets its circle looked up by circle id and its certificate by
		 * uuid, and only maps that are non-null are used. A missing entry is logged and still
		 * written, so that endpoint's field is set to null.
		 */
		public void merge()
		{
			ListUtil.process(list, new Processor<EndpointInfo>()
			{
				@Override
				public void process(EndpointInfo item)
				{
					if (item == null)
						return;
					if (circles != null)
					{
						CircleInfo ci = circles.get(item.getCircleId());
						if (ci == null)
							logger.warn("Circle not found: {}", item.getCircleId());
						item.setCircle(ci);
					}
					if (certs != null)
					{
						UserCertificateInfo ui = certs.get(item.getUuid());
						if (ui == null)
							logger.warn("Failed to find cert for ep {}", item.getUuid());
						item.setCertificateInfo(ui);
					}
				}
			});
		}
	}

	public static class Create extends EndpointServiceResult
	{
		public String id;
		public String epstatus;
	}

	public static class Update extends EndpointServiceResult
	{
	}

	public static class Delete extends EndpointServiceResult
	{
		public List<Integer> results;
	}
}
