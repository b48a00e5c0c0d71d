/*
 * The request names an item ID, a status and optional review text. isValid needs the base check to
 * pass and both the item ID and the status to be non-empty. The status is a raw string, not
 * checked against any set of values.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to review (sign) a document item with a status and a review text.
 */
public class ReviewDocumentRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(ReviewDocumentRequest.class);

	private String itemId;
	private String status;
	/**
	 * Optional: it is not part of validation, so a review may carry only a status and no text.
	 */
	private String review;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// Either value missing fails with one shared warning. An empty review text never fails the
		// request.
		if (StringUtil.isNullOrEmpty(itemId) || StringUtil.isNullOrEmpty(status))
		{
			logger.warn("Item ID/status cannot be null/empty.");
			return false;
		}
		return true;
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getReview()
	{
		return review;
	}

	public void setReview(String review)
	{
		this.review = review;
	}
}
