/*
 * Request to delete a review by its ID. isValid passes only when the base check passes and the
 * review ID is neither null nor empty.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteDocumentReviewRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(DeleteDocumentReviewRequest.class);

	private String reviewId;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// An ID of "" counts as missing, just as null does. Only this failure logs a warning; a
		// base-check failure returns silently.
		if (StringUtil.isNullOrEmpty(reviewId))
		{
			logger.warn("Review ID cannot be null/empty.");
			return false;
		}
		return true;
	}

	public String getReviewId()
	{
		return reviewId;
	}

	public void setReviewId(String reviewId)
	{
		this.reviewId = reviewId;
	}
}
