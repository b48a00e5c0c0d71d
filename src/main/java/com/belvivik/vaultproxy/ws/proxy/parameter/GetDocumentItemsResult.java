package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;

import java.util.List;

/**
 * Response parameter for listing the items (revisions) of a document, or counting them.
 */
public class GetDocumentItemsResult extends ServiceProxyResult
{
	private Long total;
	private List<DocumentItemInfo> items;

	public Long getTotal()
	{
		return total;
	}

	public void setTotal(Long total)
	{
		this.total = total;
	}

	public List<DocumentItemInfo> getItems()
	{
		return items;
	}

	public void setItems(List<DocumentItemInfo> items)
	{
		this.items = items;
	}
}
