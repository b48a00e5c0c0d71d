/*
 * Request object for deleting a document. Owner, path, revision, extension, document ID and item
 * ID are all read from and written to one wrapped Document rather than held as fields. The
 * constructor creates that Document and setDocument ignores null, so the delegating accessors can
 * always dereference it. A separate list of revisions lives outside the Document. isValid checks
 * owner and path first, then the identifier rule.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.vaultcommon.data.Document;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to delete document.
 */
public class DeleteDocumentRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(DeleteDocumentRequest.class);
	
	private Document document;
	/**
	 * Held apart from the wrapped Document and null until setRevisions is called.
	 */
	private List<Integer> revisions;
	
	public DeleteDocumentRequest()
	{
		document = new Document();
	}
	
	/**
	 * Owner and path must both be non-empty; when the item ID is empty, a document ID or a path
	 * must be present instead. Each failure logs a warning and returns false.
	 */
	@Override
	public boolean isValid()
	{
		if (StringUtil.isNullOrEmpty(getOwner()) || StringUtil.isNullOrEmpty(getPath()))
		{
			logger.warn("Owner/path cannot be null/empty");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(getItemId()))
		{
			if (StringUtil.isNullOrEmpty(getDocumentId()) && StringUtil.isNullOrEmpty(getPath()))
			{
				logger.warn("Document ID and path cannot be both null/empty");
				return false;
			}
		}
		return true;
	}
	
	public Document getDocument()
	{
		return document;
	}
	
	public void setDocument(Document document)
	{
		if (document != null)
		{
			this.document = document;
		}
	}

	public String getOwner()
	{
		return this.document.getOwner();
	}
	
	public void setOwner(String owner)
	{
		this.document.setOwner(owner);
	}
	
	public String getPath()
	{
		return this.document.getPath();
	}
	
	public void setPath(String path)
	{
		this.document.setPath(path);
	}
	
	/**
	 * The list of revisions of the document.
	 */
	public List<Integer> getRevisions() 
	{
		return revisions;
	}

	public void setRevisions(List<Integer> revisions) 
	{
		this.revisions = revisions;
	}

	/**
	 * The specific revision of the document.
	 */
	public Integer getRevision()
	{
		// Boxes the Document's version, so after setRevision(null) this returns 0, not null.
		return Integer.valueOf(this.document.getVersion());
	}
	
	public void setRevision(Integer revision)
	{
		// A null revision is stored as 0 because the Document's version is filled through this
		// ternary rather than left unset.
		this.document.setVersion((revision == null) ? 0 : revision);
	}
	
	public String getExtension()
	{
		return this.document.getExtension();
	}

	public void setExtension(String ext)
	{
		this.document.setExtension(ext);
	}
	
	public String getDocumentId()
	{
		return this.document.getId();
	}
	
	public void setDocumentId(String documentId)
	{
		this.document.setId(documentId);
	}
	
	public String getItemId()
	{
		return this.document.getItemId();
	}
	
	public void setItemId(String itemId)
	{
		this.document.setItemId(itemId);
	}
	
}
