/*
 * Both fields start null and are set independently. total is not derived from the list's size, so
 * a caller can fill either one alone.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentEventInfo;

import java.util.List;

/**
 * Response parameter for listing document events, or counting them.
 */
public class GetDocumentEventResult extends ServiceProxyResult
{
	private Long total;
	private List<DocumentEventInfo> list;

	public Long getTotal()
	{
		return total;
	}

	public void setTotal(Long total)
	{
		this.total = total;
	}

	public List<DocumentEventInfo> getList()
	{
		return list;
	}

	public void setList(List<DocumentEventInfo> list)
	{
		this.list = list;
	}
}
