/*
 * Turns server records, local files and user input into client-side Document folders and documents
 * with their DocumentItem revisions, and converts a Document back into the proxy Document type for
 * upload. A lazily created singleton builds four root folders once; the getters hand out those
 * same objects after refreshing their display names. Icon paths come from two static maps keyed by
 * DocumentType, filled on the first icon lookup under a lock: one for licensed items and a derived
 * "_nl" variant for unlicensed ones. Full names are built from the "/", "Inbox/" and "Outbox/"
 * roots, and shared paths are split into root, user, top folder and sub path. Access rights are
 * full when the owner matches the current user and otherwise come from the parent.
 */
package com.belvivik.vault.document;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.Selector;
import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultcommon.data.DocumentEntry;
import com.belvivik.vaultcommon.data.DocumentVersionEntry;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentFactory
{
	private static final Logger logger = LogManager.getLogger(DocumentFactory.class);

	/**
	 * Full name of the user's own document tree. getFolder(String) compares a sanitized path
	 * against it to decide the file name. Like the other path fields, it is read at each use, so
	 * string concatenations pick up its current value.
	 */
	public static String DOCUMENTS_ROOT_NAME = "/";

	/**
	 * Shared-tree prefixes end in "/" so a full name is just prefix plus name, e.g. "Inbox/" +
	 * "u1" gives "Inbox/u1". getSharedFolder relies on that slash when it splits paths.
	 */
	public static String INBOX_ROOT_NAME = "Inbox/";
	public static String OUTBOX_ROOT_NAME = "Outbox/";
	public static String SEARCH_ROOT_NAME = "Search/";

	public static String PENDING_ICON_NAME = "pending.png";
	public static String LOCK_ICON_NAME = "lock.png";
	public static String UNLOCK_ICON_NAME = "un_lock.png";

	public static String FOLDER_ICON_PATH = "images/folder.png";
	public static String SEARCH_ICON_PATH = "images/search_small.png";
	public static String FOLDER_SMALL_ICON_PATH = "images/Folder_small.png";
	public static String FOLDER_INBOX_ICON_PATH = "images/Folder_inbox.png";
	public static String FOLDER_OUTBOX_ICON_PATH = "images/Folder_outbox.png";

	public static String IMAGE_FOLDER_PATH = "images/";
	/**
	 * buildPathMap strips exactly this prefix length from every pathMap value to derive the "_nl"
	 * names, so every icon path in pathMap must start with it.
	 */
	public static String FILEICONS_FOLDER_PATH = "images/fileicons/32/";
	public static String TASKBARFILEICONS_FOLDER_PATH = "images/fileicons/24/";

	public static String DEFAULT_DOC_ICON_PATH = "images/fileicons/32/file.png";	// fallback when no file icon path is found.

	public static String USER_FOLDER_ICON_PATH = "images/share_user.png";
	public static String CIRCLE_FOLDER_ICON_PATH = "images/share_circle.png";

	public static String CHART_ICON_PATH = "images/chart.png";


	/**
	 * Guards the building of both static maps. pathMap holds the licensed icon per type, and
	 * nLPathMap holds the same types mapped to the "_nl" file of the same base name.
	 */
	private static Lock pathMapLock = new ReentrantLock();
	private static Map<DocumentType, String> pathMap = new HashMap<DocumentType, String>();
	private static Map<DocumentType, String> nLPathMap = new HashMap<DocumentType, String>();

	/**
	 * volatile makes the object built inside the synchronized block fully visible to threads that
	 * take the unsynchronized first check in getInstance.
	 */
	private static volatile DocumentFactory instance;
	private static Object lock = new Object();

	/**
	 * Built once per singleton and shared. Every caller of a getter receives the same object, so a
	 * change made by one caller is seen by all.
	 */
	private Document inboxRootFolder;
	private Document outboxRootFolder;
	private Document searchRootFolder;
	private Document documentRootFolder;

	/**
	 * Double-checked locking: after the first call, only the volatile read runs. The first call
	 * runs the constructor, which reads the current user's name through TaskManager, so a user
	 * credential must already exist.
	 */
	public static DocumentFactory getInstance()
	{
		if (instance == null)
			synchronized (lock)
			{
				if (instance == null)
					instance = new DocumentFactory();
			}

		return instance;
	}

	private DocumentFactory()
	{
		// The order carries no dependency between the four builders. Each builder reads its
		// localized title from TextHelper at construction time.
		inboxRootFolder = buildInboxRootFolder();
		outboxRootFolder = buildOutboxRootFolder();
		searchRootFolder = buildSearchRootFolder();
		documentRootFolder = buildRootFolder();
	}
	
	public Document getInboxRootFolder()
	{
		// The name is reset on every call so a changed UI language shows up. getSharedFolder
		// returns the field directly, so that path may still carry the title from the last getter
		// call or from construction.
		inboxRootFolder.setFileName(TextHelper.get("titleInbox"));
		return inboxRootFolder;
	}

	public Document getOutboxRootFolder()
	{
		outboxRootFolder.setFileName(TextHelper.get("titleOutbox"));
		return outboxRootFolder;
	}

	public Document getSearchRootFolder()
	{
		searchRootFolder.setFileName(TextHelper.get("titleSearch"));
		return searchRootFolder;
	}

	public Document getDocumentRootFolder()
	{
		documentRootFolder.setFileName(TextHelper.get("titleMyDocuments"));
		return documentRootFolder;
	}

	private Document buildInboxRootFolder()
	{
		// The display title passed here is overwritten by the public getter on its next call.
		return buildSharedRootFolder(INBOX_ROOT_NAME, TextHelper.get("titleInbox"));
	}

	private Document buildOutboxRootFolder()
	{
		return buildSharedRootFolder(OUTBOX_ROOT_NAME, TextHelper.get("titleOutbox"));
	}

	private Document buildSearchRootFolder()
	{
		Document document = new Document();
		document.setFolder(true);
		document.setFileName(TextHelper.get("titleSearch"));
		document.setFullName(SEARCH_ROOT_NAME);
		document.setFileIconPath(SEARCH_ICON_PATH);
		document.setVirtualDirectory(true);

		return document;
	}

	private Document buildSharedRootFolder(String rootName, String displayTitle)
	{
		// Only the exact INBOX_ROOT_NAME gets the inbox icon. Any other root name, not only
		// OUTBOX_ROOT_NAME, gets the outbox icon.
		String icon = rootName.equals(INBOX_ROOT_NAME) ? FOLDER_INBOX_ICON_PATH : FOLDER_OUTBOX_ICON_PATH;

		Document document = new Document();
		document.setFolder(true);
		document.setFileName(displayTitle);
		document.setFullName(rootName);
		document.setFileIconPath(icon);
		document.setVirtualDirectory(true);

		return document;
	}
	
	/**
	 * Unlike the virtual Inbox, Outbox and Search roots, this root is a real directory. Its remote
	 * path is "/", its owner is the current user, and it has full rights.
	 */
	private Document buildRootFolder()
	{
		Document document = new Document();

		document.setFolder(true);
		document.setOwner(TaskManager.getInstance().getUserCredential().getUsername());
		document.setFileName(TextHelper.get("titleMyDocuments"));
		document.setFullName(DOCUMENTS_ROOT_NAME);
		document.setFileIconPath(FOLDER_SMALL_ICON_PATH);
		document.setRemotePath("/");
		document.setVirtualDirectory(false);
		document.setRights(AccessRights.full());

		return document;
	}


	/**
	 * Runs on every icon lookup and takes the lock each time. The size checks make the filling
	 * happen only once per process, since both maps are static and shared by every caller.
	 */
	private void buildPathMap()
	{
		pathMapLock.lock();

		try
		{
			if (pathMap.size() == 0)	// not yet built
			{
				// Example: Word maps to "images/fileicons/32/word.png". Several types share one
				// file, such as the archive and code icons, so their "_nl" entries share one file
				// as well.
				pathMap.put(DocumentType.Word, FILEICONS_FOLDER_PATH + "word.png");
				pathMap.put(DocumentType.Excel, FILEICONS_FOLDER_PATH + "excel.png");
				pathMap.put(DocumentType.PowerPoint, FILEICONS_FOLDER_PATH + "powerpoint.png");
				pathMap.put(DocumentType.Visio, FILEICONS_FOLDER_PATH + "visio.png");
				pathMap.put(DocumentType.Project, FILEICONS_FOLDER_PATH + "project.png");
				pathMap.put(DocumentType.PDF, FILEICONS_FOLDER_PATH + "pdf.png");
				pathMap.put(DocumentType.JPEG, FILEICONS_FOLDER_PATH + "jpg.png");
				pathMap.put(DocumentType.BMP, FILEICONS_FOLDER_PATH + "bmp.png");
				pathMap.put(DocumentType.PNG, FILEICONS_FOLDER_PATH + "png.png");
				pathMap.put(DocumentType.RTF, FILEICONS_FOLDER_PATH + "rtf.png");
				pathMap.put(DocumentType.XAML, FILEICONS_FOLDER_PATH + "xml.png");
				pathMap.put(DocumentType.HTML, FILEICONS_FOLDER_PATH + "html.png");
				pathMap.put(DocumentType.Text, FILEICONS_FOLDER_PATH + "text.png");
				pathMap.put(DocumentType.Markdown, FILEICONS_FOLDER_PATH + "markdown.png");

				pathMap.put(DocumentType.Access, FILEICONS_FOLDER_PATH + "access.png");
				pathMap.put(DocumentType.Outlook, FILEICONS_FOLDER_PATH + "outlook.png");
				pathMap.put(DocumentType.Entourage, FILEICONS_FOLDER_PATH + "entourage.png");
				pathMap.put(DocumentType.OneNote, FILEICONS_FOLDER_PATH + "onenote.png");
				pathMap.put(DocumentType.Publisher, FILEICONS_FOLDER_PATH + "publisher.png");

				pathMap.put(DocumentType.AfterEffects, FILEICONS_FOLDER_PATH + "aftereffects.png");
				pathMap.put(DocumentType.Audition, FILEICONS_FOLDER_PATH + "audition.png");
				pathMap.put(DocumentType.Dreamweaver, FILEICONS_FOLDER_PATH + "dreamweaver.png");
				pathMap.put(DocumentType.Fireworks, FILEICONS_FOLDER_PATH + "fireworks.png");
				pathMap.put(DocumentType.Flash, FILEICONS_FOLDER_PATH + "flash.png");
				pathMap.put(DocumentType.Illustrator, FILEICONS_FOLDER_PATH + "illustrator.png");
				pathMap.put(DocumentType.LightRoom, FILEICONS_FOLDER_PATH + "lightroom.png");
				pathMap.put(DocumentType.Photoshop, FILEICONS_FOLDER_PATH + "photoshop.png");

				pathMap.put(DocumentType.ZIP, FILEICONS_FOLDER_PATH + "zip.png");
				pathMap.put(DocumentType.RAR, FILEICONS_FOLDER_PATH + "rar.png");
				pathMap.put(DocumentType.SevenZip, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.TAR, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.GZIP, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.BZ2, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.JAR, FILEICONS_FOLDER_PATH + "jar.png");

				pathMap.put(DocumentType.XML, FILEICONS_FOLDER_PATH + "xml.png");
				pathMap.put(DocumentType.JavaScript, FILEICONS_FOLDER_PATH + "code.png");
				pathMap.put(DocumentType.Java, FILEICONS_FOLDER_PATH + "code.png");
				pathMap.put(DocumentType.CSharp, FILEICONS_FOLDER_PATH + "code.png");
				pathMap.put(DocumentType.C, FILEICONS_FOLDER_PATH + "code.png");
				pathMap.put(DocumentType.CPP, FILEICONS_FOLDER_PATH + "code.png");
				pathMap.put(DocumentType.CHeader, FILEICONS_FOLDER_PATH + "code.png");

				pathMap.put(DocumentType.PostScript, FILEICONS_FOLDER_PATH + "document.png");
				pathMap.put(DocumentType.Tex, FILEICONS_FOLDER_PATH + "document.png");
				pathMap.put(DocumentType.DVI, FILEICONS_FOLDER_PATH + "document.png");
				pathMap.put(DocumentType.EPS, FILEICONS_FOLDER_PATH + "document.png");
				pathMap.put(DocumentType.SVG, FILEICONS_FOLDER_PATH + "image.png");
				pathMap.put(DocumentType.GIF, FILEICONS_FOLDER_PATH + "gif.png");
				pathMap.put(DocumentType.TIFF, FILEICONS_FOLDER_PATH + "image.png");
				pathMap.put(DocumentType.ICO, FILEICONS_FOLDER_PATH + "ico.png");

				pathMap.put(DocumentType.AVI, FILEICONS_FOLDER_PATH + "avi.png");
				pathMap.put(DocumentType.MPEG, FILEICONS_FOLDER_PATH + "mpeg.png");
				pathMap.put(DocumentType.WMV, FILEICONS_FOLDER_PATH + "wmv.png");

				pathMap.put(DocumentType.ISO, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.DMG, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.IMG, FILEICONS_FOLDER_PATH + "archive.png");
				pathMap.put(DocumentType.Executable, FILEICONS_FOLDER_PATH + "cmd.png");
				pathMap.put(DocumentType.SharedLibrary, FILEICONS_FOLDER_PATH + "archive.png");

				pathMap.put(DocumentType.AAC, FILEICONS_FOLDER_PATH + "aac.png");
				pathMap.put(DocumentType.MP3, FILEICONS_FOLDER_PATH + "mp3.png");
				pathMap.put(DocumentType.OGG, FILEICONS_FOLDER_PATH + "music.png");
				pathMap.put(DocumentType.WMA, FILEICONS_FOLDER_PATH + "wma.png");
				pathMap.put(DocumentType.WAV, FILEICONS_FOLDER_PATH + "wav.png");

				pathMap.put(DocumentType.MSG, FILEICONS_FOLDER_PATH + "mail.png");

				// DEFAULT_DOC_ICON_PATH starts with FILEICONS_FOLDER_PATH, so Unknown also gets a
				// derived unlicensed entry, "images/fileicons/32/file_nl.png".
				pathMap.put(DocumentType.Unknown, DEFAULT_DOC_ICON_PATH);
			}

			// The unlicensed map is derived from the finished pathMap, so pathMap must be complete
			// first. Both steps run inside the same locked block for that reason.
			if (nLPathMap.size() == 0)
			{
				for (Map.Entry<DocumentType, String> entry : pathMap.entrySet())
				{
					DocumentType docType = entry.getKey();

					// Worked example: "images/fileicons/32/word.png" minus the 20-character prefix
					// gives "word.png". Dropping the last 4 characters gives "word", and the
					// result is "images/fileicons/32/word_nl.png". A value that does not start
					// with the prefix and end in a four-character suffix would yield a wrong name
					// or throw StringIndexOutOfBoundsException.
					String iconName = pathMap.get(docType).substring(FILEICONS_FOLDER_PATH.length());
					String fileName = iconName.substring(0, iconName.length() - 4);
					String nLPath = FILEICONS_FOLDER_PATH + fileName + "_nl.png";

					nLPathMap.put(docType, nLPath);
				}
			}
		}
		finally
		{
			// Unlocking in finally keeps an exception during filling from leaving the lock held,
			// which would block every later icon lookup.
			pathMapLock.unlock();
		}
	}

	/**
	 * Picks the map by license flag and looks up the type. A null type, a type with no entry or an
	 * empty entry falls back to DEFAULT_DOC_ICON_PATH, which is the licensed default even when
	 * hasLicense is false.
	 */
	public String getDocumentIconPath(DocumentType docType, boolean hasLicense)
	{
		logger.debug("FILEICON getDocumentIconPath type:{} hasLicense:{}", docType, hasLicense);

		buildPathMap();

		Map<DocumentType, String> map = hasLicense ? pathMap : nLPathMap;

		String iconPath = null;
		iconPath = map.get(docType);

		if (iconPath == null || iconPath.equals(""))
		{
			logger.debug("FILEICON not found:{}", DEFAULT_DOC_ICON_PATH);
			return DEFAULT_DOC_ICON_PATH;
		}
		logger.debug("FILEICON found icon path:{}", iconPath);
		return iconPath;
	}

	public String getDocumentIconPathByExtension(String extension, boolean licenseExist)
	{
		// The extension-to-type mapping lives in DocumentTypeHelper. This method only adds the
		// license-dependent icon choice.
		return getDocumentIconPath(DocumentTypeHelper.getDocumentTypeByExtension(extension), licenseExist);
	}

	// Copies the item's attributes onto the document.
	public void updateDocument(Document document, DocumentItem item)
	{
		// Null input on either side makes this a silent no-op. getDocument(Document, DocumentInfo)
		// relies on this when the document has no last item.
		if (document == null || item == null)
			return;

		document.setRevision(item.getRevision());
		document.setExtension(item.getExtension());
		document.setSize(item.getSize());
		document.setFileIconPath(item.getFileIconPath());
		document.setCreated(item.getCreated());
		document.setLastModified(item.getUploaded());	// for document, we do not use lastmodified in version. We use uploaded instead.
		// Reads the extension just copied from the item, so the type name always matches the
		// item's extension.
		document.setDocType(DocumentTypeHelper.getDocumentTypeNameByExtension(document.getExtension()));
		document.setCreator(item.getCreator());
	}

	/**
	 * Builds an item from a stored version entry and links it back to the document without adding
	 * it to the revision map. getDocument(Document, DocumentEntry) adds it to the list for its
	 * version. The entry's document type and status are turned into strings, so both must be
	 * non-null.
	 */
	public DocumentItem getDocumentItem(Document document, DocumentVersionEntry docItem)
	{
		DocumentItem item = new DocumentItem();
		item.setItemId(docItem.getId());
		item.setRevision(docItem.getVersion());
		item.setExtension(docItem.getExtension());
		item.setFormat(DocumentTypeHelper.getDocumentTypeNameByExtension(docItem.getExtension()));
		logger.debug("FILEICONP ext:{} isLicenseExist:{}", item.getExtension(), docItem.isLicenseExist());
		item.setFileIconPath(getDocumentIconPathByExtension(item.getExtension(), docItem.isLicenseExist()));
		item.setSize(docItem.getSize());
		item.setCreated(docItem.getCreated());
		item.setLastModified(docItem.getLastModified());
		item.setUploaded(docItem.getUploaded());
		item.setItemType(docItem.getDocumentType().toString());
		item.setDescription(docItem.getDescription());
		item.setCreator(docItem.getCreator());
		item.setStatus(docItem.getStatus().toString());
		item.setLicenseExists(docItem.isLicenseExist());

		item.setDocument(document);

		return item;
	}

	/**
	 * Derives a single item from the document's own fields. The license is assumed present, so the
	 * icon is the licensed one. No item id or upload time is set. Format uses the client type
	 * name, while item type uses the server type name for the same extension.
	 */
	public DocumentItem getDocumentItem(Document document)
	{
		DocumentItem item = new DocumentItem();

		item.setLicenseExists(true);
		item.setRevision(document.getRevision());
		item.setExtension(document.getExtension());
		item.setSize(document.getSize());
		item.setFormat(DocumentTypeHelper.getDocumentTypeNameByExtension(document.getExtension()));
		item.setFileIconPath(getDocumentIconPathByExtension(item.getExtension(), item.licenseExists()));
		item.setCreated(document.getCreated());
		item.setLastModified(document.getLastModified());
		item.setItemType(DocumentTypeHelper.getServerDocumentTypeNameByExtension(document.getExtension()));
		item.setCreator(document.getCreator());

		item.setDocument(document);

		return item;
	}

	/**
	 * Same mapping as AddDocumentItem, but the item is only returned, not registered.
	 * getDocument(ResourceAccessInfo) groups the items by revision itself.
	 */
	public DocumentItem getDocumentItem(Document document, final DocumentItemInfo itemInfo)
	{
		DocumentItem item = new DocumentItem();
		item.setItemId(itemInfo.getId());
		item.setRevision(itemInfo.getVersion());
		item.setExtension(itemInfo.getExtension());
		item.setFormat(DocumentTypeHelper.getDocumentTypeNameByExtension(itemInfo.getExtension()));
		item.setFileIconPath(getDocumentIconPathByExtension(itemInfo.getExtension(), itemInfo.isLicenseExist()));
		item.setSize(itemInfo.getSize());
		item.setCreated(itemInfo.getCreation());
		item.setLastModified(itemInfo.getLastModified());
		item.setUploaded(itemInfo.getUploaded());
		item.setItemType(itemInfo.getType());
		item.setDescription(itemInfo.getDescription());
		item.setCreator(itemInfo.getCreator());
		item.setStatus(itemInfo.getStatus());
		item.setLicenseExists(itemInfo.isLicenseExist());

		item.setDocument(document);

		return item;
	}
	
	/**
	 * Builds a file document from a shared-resource record. It collects the distinct versions,
	 * groups the items per version, and takes size, dates, revision and extension from the last
	 * item. Rights come from the access value sent with the resource, not from ownership.
	 */
	public Document getDocument(ResourceAccessInfo resourceInfo)
	{
		if (resourceInfo == null || resourceInfo.getDocument() == null)
		{
			logger.warn("Resource access info and its document info cannot be null.");
			return null;
		}
		
		DocumentInfo docInfo = resourceInfo.getDocument();
		
		Document document = new Document();
		document.setFolder(false);
		document.setTitle(docInfo.getName());
		// The file name is the part after the last "/", e.g. "/docs/report" gives "report". A path
		// with no slash makes lastIndexOf return -1, so the whole path is used.
		document.setFileName((docInfo.getPath().substring(docInfo.getPath().lastIndexOf("/") + 1)));
		document.setStatus(DocumentStatus.Normal);
		logger.debug("DOCFULLNAME da data:{}", docInfo.getPath());
		document.setFullName(docInfo.getPath());
		document.setRemotePath(docInfo.getPath());
		document.setDocumentId(docInfo.getId());
		document.setOwner(docInfo.getOwner());
		document.setRights(new AccessRights(resourceInfo.getAccess()));

		// Distinct version numbers across all items become the document's revision list.
		Set<Integer> revisions = ListUtil.selectUnique(docInfo.getItems(), new Selector<DocumentItemInfo, Integer>()
		{
			@Override
			public Integer select(DocumentItemInfo di)
			{
				return di == null ? null : di.getVersion();
			}
		});
		document.setRevisions(ListUtil.from(revisions));
		int lastRevision = -1;
		for (Integer revision : revisions)
		{
			if (revision > lastRevision)
			{
				lastRevision = revision;
			}
		}

		// Groups items into one LinkedList per version, creating a list on first sight of a
		// version. Items with the same version end up in the same list.
		ListUtil.process(docInfo.getItems(), new Processor<DocumentItemInfo>()
		{
			@Override
			public void process(DocumentItemInfo item)
			{
				int revision = item.getVersion();
				List<DocumentItem> itemList = document.getRevisionItems().get(revision);
				if (itemList == null)
				{
					itemList = new LinkedList<>();
					document.getRevisionItems().put(revision, itemList);
				}
				itemList.add(getDocumentItem(document, item));
			}
		});

		// Sorts each revision's items oldest first by last-modified time, before the last item is
		// read below. Every item must have a non-null last-modified date, or compareTo throws.
		document.getRevisionItems().values().forEach(revisionList -> revisionList.sort((item1,
				item2) -> item1.getLastModified().compareTo(item2.getLastModified())));

		DocumentItem lastItem = document.getLastItem();
		if (lastItem != null)
		{
			document.setCreated(lastItem.getCreated());
			// As in updateDocument, the document's last-modified time is the item's upload time,
			// not its last-modified time.
			document.setLastModified(lastItem.getUploaded());
			document.setRevision(lastItem.getRevision());
			document.setExtension(lastItem.getExtension());
			document.setSize(lastItem.getSize());
		}

		if (!StringUtil.isNullOrEmpty(document.getExtension()))
		{
			// With no last item the unlicensed icon is chosen. With no extension at all the result
			// is the unlicensed Unknown icon, "images/fileicons/32/file_nl.png".
			document.setFileIconPath(getDocumentIconPathByExtension(document.getExtension(), lastItem == null ? false
			                : lastItem.licenseExists()));
			document.setDocType(DocumentTypeHelper.getDocumentTypeNameByExtension(document.getExtension()));
		}
		else
			document.setFileIconPath(getDocumentIconPath(DocumentType.Unknown, false));

		document.setResourceAccess(resourceInfo);

		return document;
	}

	public Document getTopLevelInboxFolder(String folderName)
	{
		return getTopLevelSharedFolder(FolderType.Inbox, folderName);
	}

	public Document getTopLevelOutboxFolder(String folderName)
	{
		return getTopLevelSharedFolder(FolderType.Outbox, folderName);
	}

	// Builds a virtual top-level shared folder; no document ID is set.
	public Document getTopLevelSharedFolder(FolderType sharedType, String folderName)
	{
		String parentFullName = null;

		if (sharedType == FolderType.Inbox)
			parentFullName = INBOX_ROOT_NAME;
		else if (sharedType == FolderType.Outbox)
			parentFullName = OUTBOX_ROOT_NAME;
		else if (sharedType == FolderType.Search)
			parentFullName = INBOX_ROOT_NAME;						// Search uses the Inbox root.
		else
		{
			logger.warn("Invalid folder type {0}", sharedType);
			return null;
		}

		String iconPath = USER_FOLDER_ICON_PATH;

		if (folderName == null || folderName.equals("") || folderName.contains(String.valueOf('@')))
			iconPath = USER_FOLDER_ICON_PATH;
		else
			iconPath = CIRCLE_FOLDER_ICON_PATH;

		Document document = new Document();

		document.setFolder(true);
		document.setFileName(folderName);
		document.setStatus(DocumentStatus.Normal);
		document.setFileIconPath(iconPath);
		document.setFullName(parentFullName + folderName);
		document.setRemotePath("");
		document.setVirtualDirectory(true);

		return document;
	}

	/**
	 * Requires a non-null resourceInfo with a folder. The full name joins the Inbox root, the
	 * given owner and the folder name, e.g. "Inbox/u1/Proj". Server dates are copied only when
	 * present, leaving the document's defaults otherwise.
	 */
	public Document getTopLevelInboxFolder (String muri, ResourceAccessInfo resourceInfo)
	{
		Document document = new Document();

		document.setFolder(true);
		document.setDocumentId(resourceInfo.getFolder().getId());
		document.setFileName(resourceInfo.getFolder().getName());
		document.setOwner(muri);
		document.setFullName(INBOX_ROOT_NAME + document.getOwner() + "/" + document.getFileName());
		document.setRemotePath(resourceInfo.getFolder().getPath());
		document.setStatus(DocumentStatus.Normal);
		document.setFileIconPath(FOLDER_ICON_PATH);
		document.getRights().setRights(resourceInfo.getAccess());	// set access rights.
		document.setResourceAccess(resourceInfo);

		if (resourceInfo.getFolder().getCreation() != null)
			document.setCreated(resourceInfo.getFolder().getCreation());

		if (resourceInfo.getFolder().getLastModified() != null)
			document.setLastModified(resourceInfo.getFolder().getLastModified());

		return document;
	}

	/**
	 * Same construction as the Inbox variant, but the owner is the current user while muri only
	 * goes into the full name, e.g. "Outbox/u2/Proj".
	 */
	public Document getTopLevelOutboxFolder (String muri, ResourceAccessInfo resourceInfo)
	{
		Document document = new Document();

		document.setFolder(true);
		document.setDocumentId(resourceInfo.getFolder().getId());
		document.setFileName(resourceInfo.getFolder().getName());
		document.setOwner(TaskManager.getInstance().getUserCredential().getUsername());		// special case in outbox.
		document.setFullName(OUTBOX_ROOT_NAME + muri + "/" + document.getFileName());
		document.setRemotePath(resourceInfo.getFolder().getPath());
		document.setStatus(DocumentStatus.Normal);
		document.setFileIconPath(FOLDER_ICON_PATH);
		document.getRights().setRights(resourceInfo.getAccess());	// set access rights.
		document.setResourceAccess(resourceInfo);

		if (resourceInfo.getFolder().getCreation() != null)
			document.setCreated(resourceInfo.getFolder().getCreation());

		if (resourceInfo.getFolder().getLastModified() != null)
			document.setLastModified(resourceInfo.getFolder().getLastModified());

		return document;
	}

	/**
	 * Returns null if either argument is null. The parent full name gets a trailing slash only
	 * when missing, so "/Docs" and "/Docs/" both give "/Docs/A" for a folder named "A", and the
	 * root "/" gives "/A". The server path wins. Only an empty one is rebuilt from the parent's
	 * remote path.
	 */
	public Document getFolder(Document parent, final FolderInfo folderInfo)
	{
		if (parent == null || folderInfo == null)
		{
			logger.warn("Parent/Folder info cannot be null.");
			return null;
		}

		String parentFullName = parent.getFullName();
		if (!parentFullName.endsWith("/"))
			parentFullName += "/";

		String fullName = parentFullName + folderInfo.getName();
		String remotePath = folderInfo.getPath();
		if (StringUtil.isNullOrEmpty(remotePath))
			remotePath = StringUtil.sanitizePath(parent.getRemotePath() + "/" + folderInfo.getName() + "/");

		Document document = new Document();
		document.setDocumentId(folderInfo.getId());
		document.setFileName(folderInfo.getName());
		document.setOwner(folderInfo.getOwner());
		document.setFullName(fullName);
		document.setRemotePath(remotePath);
		document.setFileIconPath(FOLDER_ICON_PATH);
		document.setStatus(DocumentStatus.Normal);
		document.setFolder(true);
		document.setVirtualDirectory(false);
		document.setCreated(folderInfo.getCreation());
		document.setLastModified(folderInfo.getLastModified());

		// Ownership is checked by user id here, so folders the user owns get full rights. Other
		// folders take the parent's rights.
		if (StringUtil.equal(folderInfo.getOwnerId(), TaskManager.getInstance().getUserCredential().getUserId()))
			document.setRights(AccessRights.full());
		else
			document.setRights(parent.getRights());

		return document;
	}

	/**
	 * Builds an item from the server record and registers it under its version through
	 * addRevisionItem. This is the path getDocument(Document, DocumentInfo) uses to load every
	 * revision.
	 */
	public void AddDocumentItem(Document document, DocumentItemInfo documentItemInfo)
	{
		if (document == null || documentItemInfo == null)
			return;

		DocumentItem item = new DocumentItem();
		item.setDocument(document);
		item.setItemId(documentItemInfo.getId());
		item.setItemType(documentItemInfo.getType());
		item.setCreated(documentItemInfo.getCreation());
		item.setCreator(documentItemInfo.getCreator());
		item.setDescription(documentItemInfo.getDescription());
		item.setExtension(documentItemInfo.getExtension());
		item.setFileIconPath(getDocumentIconPathByExtension(documentItemInfo.getExtension(), documentItemInfo.isLicenseExist()));
		item.setLastModified(documentItemInfo.getLastModified());
		item.setLicenseExists(documentItemInfo.isLicenseExist());
		item.setRevision(documentItemInfo.getVersion());
		item.setSize(documentItemInfo.getSize());
		item.setStatus(documentItemInfo.getStatus());
		item.setUploaded(documentItemInfo.getUploaded());
		item.setFormat(DocumentTypeHelper.getDocumentTypeNameByExtension(item.getExtension()));

		document.addRevisionItem(documentItemInfo.getVersion(), item);

		return;
	}

	/**
	 * The full name joins the parent full name and the record's file name, while the file name
	 * itself is the basename of the server path. The two can therefore differ if the server path
	 * and file name disagree. getItems must not be null, since it is iterated directly.
	 */
	public Document getDocument(Document parent, final DocumentInfo documentInfo)
	{
		if (parent == null || documentInfo == null)
		{
			logger.warn("Parent/document info cannot be null.");
			return null;
		}

		String fullName = StringUtil.sanitizePath(parent.getFullName() + "/" + documentInfo.getFileName());

		Document document = new Document();
		document.setDocumentId(documentInfo.getId());
		document.setOwner(documentInfo.getOwner());
		document.setFullName(fullName);
		document.setFileName(StringUtil.basename(documentInfo.getPath()));
		document.setRemotePath(documentInfo.getPath());
		document.setStatus(DocumentStatus.Normal);
		document.setFolder(false);
		document.setVirtualDirectory(false);
		document.setDescription(documentInfo.getDescription());

		for (DocumentItemInfo item : documentInfo.getItems())
			AddDocumentItem(document, item);

		// Copies revision, size, dates, icon and type from whichever item getLastItem picks. With
		// no items this does nothing.
		updateDocument(document, document.getLastItem());

		// Ownership is compared by user id, as in getFolder(Document, FolderInfo).
		if (StringUtil.equal(documentInfo.getOwnerId(), TaskManager.getInstance().getUserCredential().getUserId()))
			document.setRights(AccessRights.full());
		else
			document.setRights(parent.getRights());

		return document;
	}

	/**
	 * Resolves a path string to a folder document. Paths of Document type get a fresh owned folder
	 * with full rights and current dates. Shared paths go through getSharedFolder, and any sub
	 * path below the top shared folder is applied to a clone. An empty name returns null.
	 */
	public Document getFolder(String folderName)
	{
		if (StringUtil.isNullOrEmpty(folderName))
		{
			logger.warn("Folder name cannot be empty.");
			return null;
		}

		FolderType folderType = FolderTypeHelper.getFolderType(folderName);
		logger.debug("folder type:{}", folderType.toString());

		if (folderType == FolderType.Document)
		{
			String fullName = StringUtil.sanitizePath(folderName);

			Document document = new Document();
			document.setOwner(TaskManager.getInstance().getUserCredential().getUsername());
			logger.debug("FOLDERFULLNAME remotePath:{} folderName:{}",PathFactory.getDirectoryPath(fullName), fullName);
			document.setFullName(fullName); // folderName is fullname at this moment.
			document.setRemotePath(PathFactory.getDirectoryPath(fullName));
			document.setFileIconPath(FOLDER_ICON_PATH);
			document.setStatus(DocumentStatus.Normal);
			document.setFolder(true);
			document.setVirtualDirectory(false);
			document.setRights(AccessRights.full());

			// The root keeps "/" as its file name because the basename of "/" would not name it.
			if (DocumentFactory.DOCUMENTS_ROOT_NAME.equals(fullName))
				document.setFileName(DOCUMENTS_ROOT_NAME);
			else
				document.setFileName(StringUtil.basename(fullName));

			document.setCreated(new Date());
			document.setLastModified(new Date());

			return document;
		}
		else
		{
			StringBuilder subParth = new StringBuilder();
			Document top = getSharedFolder(folderName, subParth);
			String sub = subParth.toString();

			if (top == null || sub == null || sub.equals(""))
				return top;

			// The clone keeps the shared top folder object unchanged. Example: "Inbox/u1/Proj/a/b"
			// finds top "Inbox/u1/Proj" with sub "a/b". The clone's full name becomes the top's
			// full name plus "/a/b" and its file name becomes "b".
			Document subDoc = (Document)top.clone();
			subDoc.setRemotePath(PathFactory.getDirectoryPath(top.getRemotePath() + "/" + sub));
			logger.debug("SUBFOLDERFULLNAME top.fullName:{}  subPath:{}", top.getFullName(), sub);
			subDoc.setFullName(sub != null && !sub.equals("") ? top.getFullName() + "/" + sub : top.getFullName());
			logger.debug("SUBFOLDERFULLNAME fullName:{}", subDoc.getFullName());
			String[] subs = sub.split("/");
			subDoc.setFileName(subs[subs.length - 1]);
			subDoc.setBusy(false);

			logger.debug("Has new sub folder under shared folders {0}", JsonUtil.toJsonString(subDoc));

			// Dates copied from the top folder are kept. Only missing ones are set to the current
			// time.
			if (subDoc.getCreated() == null)
				subDoc.setCreated(new Date()); 

			if (subDoc.getLastModified() == null)
				subDoc.setLastModified(new Date()); 
			
			return subDoc;
		}
	}

	/**
	 * Clears subPath first, so a reused builder never carries over a previous sub path. Returns
	 * null for empty names and for any type other than Inbox or Outbox.
	 */
	public Document getSharedFolder(String folderName, StringBuilder subPath)
	{
		subPath.setLength(0);

		if (folderName == null || folderName.equals(""))
		{
			logger.warn("Folder name must not be empty.");
			return null;
		}

		FolderType folderType = FolderTypeHelper.getFolderType(folderName);

		if (folderType != FolderType.Inbox && folderType != FolderType.Outbox)
		{
			logger.warn("Invalid folder type {0}", folderType);
			return null;
		}

		// A limit of 4 keeps everything after the third slash in names[3]. "Inbox/u1/Proj/a/b"
		// splits into "Inbox", "u1", "Proj" and "a/b". "Inbox/" splits into "Inbox" and an empty
		// string, which the next check treats as the root.
		String[] names = folderName.split("/", 4);
		if (names == null || names.length == 0)
		{
			logger.warn("Failed to split folderName: {0}", folderName);
			return null;
		}

		if (names.length == 1 || (names.length == 2 && names[1].isEmpty()))
		{
			// Inbox/ or Outbox/
			return folderType == FolderType.Inbox ? inboxRootFolder : outboxRootFolder;
		}
		else if (names.length == 2)
		{
			// Inbox/username
			return getTopLevelSharedFolder(folderType, names[1]);
		}

		// Inbox/username/xxxx
		String rootName = names[0];
		String userName = names[1];
		String topFolderName = names[2];

		if (names.length > 3)
			subPath.append(names[3]);

		StringBuilder sb = new StringBuilder();
		sb.append(rootName).append("/").append(userName).append("/").append(topFolderName);
		String key = sb.toString();

		// The top folder is looked up among the items the UI currently holds, keyed by
		// "root/user/top". MainUI must be initialized, and a missing entry or a non-folder yields
		// null.
		Document topFolder = MainUI.getInstance().getCurrentSubFolder().getSharedItem(folderType, userName, key);
		if (topFolder == null || !topFolder.isFolder())
		{
			logger.warn("Failed to find shared folder item under username={}, topFolderName={}", userName, key);
			return null;
		}

		return topFolder;
	}

	/**
	 * Always returns a document. A null entry or one with no versions gives a bare Unknown
	 * placeholder with the unlicensed icon. Otherwise it loads every version's items in ascending
	 * version order and takes revision, size, dates, icon and type from the latest item.
	 */
	public Document getDocument(Document parentFolder, DocumentEntry mo)
	{
		Document document = new Document();
		document.setFolder(false);
		document.setDocType(DocumentType.Unknown.toString());
		document.setFileIconPath(getDocumentIconPath(DocumentType.Unknown, false));

		if (mo == null || mo.getVersionNumbers() == null || mo.getVersionNumbers().isEmpty())
			return document;

		try
		{
			// Any failure reading the name, such as missing metadata, is logged and leaves the
			// title unset instead of aborting the load.
			document.setTitle(mo.getMetadata().get("name"));
		}
		catch (Exception e)
		{
			logger.warn("Unable to get \"name\" from metadata entry of doc {}", mo.getPath());
		}

		document.setFileName((mo.getPath().substring(mo.getPath().lastIndexOf("/") + 1)));
		logger.debug("getDocument filename:{}", mo.getPath().substring(mo.getPath().lastIndexOf("/") + 1));
		document.setStatus(DocumentStatus.Normal);
		document.setFullName(mo.getPath());
		document.setRemotePath(mo.getPath());
		document.setDocumentId(mo.getId());
		document.setOwner(mo.getOwner());
		document.setCreated(mo.getCreated());
		document.setLastModified(mo.getLastModified());
		document.setRevisions(mo.getVersions().keySet().stream().collect(Collectors.toList()));
		document.setDescription(mo.getDescription());

		// Clears the revision map so only the versions loaded below are present.
		document.clearRevisionItems();

		// Unlike the other builders, ownership here is compared by user name. A document not owned
		// by the user under a null or virtual parent, or a parent without rights, gets no rights
		// at all.
		if (StringUtil.equal(mo.getOwner(), TaskManager.getInstance().getUserCredential().getUsername()))
		{
			document.setRights(AccessRights.full());
		}
		else if (parentFolder == null || parentFolder.isVirtualDirectory() || parentFolder.getRights() == null)
		{
			logger.debug("Parent is null or virtual or has no rights set.");
			document.setRights(AccessRights.none());
		}
		else
		{
			logger.debug("Has parent rights: {}", parentFolder.getRights());
			document.setRights(parentFolder.getRights());
		}

		List<Integer> versionNumbers = ListUtil.from(mo.getVersionNumbers());
		// Sorting first makes the revision lists get created in ascending version order.
		Collections.sort(versionNumbers);

		// Load documentItems
		for (int versionNumber : versionNumbers)
		{
			List<DocumentItem> itemList = document.getRevisionItems().get(versionNumber);
			if (itemList == null)
			{

				itemList = new LinkedList<DocumentItem>();
				document.getRevisionItems().put(versionNumber, itemList);
			}

			// getVersionDetails must return a non-null list for every number in getVersionNumbers.
			for (DocumentVersionEntry item : mo.getVersionDetails(versionNumber))
			{
				itemList.add(getDocumentItem(document, item));
			}
		}

		DocumentItem docItem = document.getLastItem(); // Latest version.

		logger.debug("fullname:{} docItem revision:{}", document.getFullName(),
				docItem == null ? null : docItem.getRevision());
		if (docItem != null)
		{
			document.setRevision(docItem.getRevision());
			document.setExtension(docItem.getExtension());
			document.setSize(docItem.getSize());
			document.setCreated(docItem.getCreated());
			document.setLastModified(docItem.getLastModified());
			document.setFileIconPath(getDocumentIconPathByExtension(document.getExtension(), docItem.licenseExists()));
			// The type comes from the item's server type string, not from DocumentTypeHelper as in
			// updateDocument.
			document.setDocType(docItem.getItemType());
		}

		// Can be null when no item was loaded, leaving no selection.
		document.setSelectedItem(docItem);
		return document;
	}

	/**
	 * Creates a temporary, unsaved document of the given type under parent. The extension is the
	 * type's default, and the name is used unchanged for both file name and path. Revision and
	 * selected revision both start at 0, rights are full, and the licensed icon is used.
	 */
	public Document getNewDocument(Document parent, String name, DocumentType docType)
	{
		Document document = new Document();

		document.setTitle(name);
		document.setFileName(name);
		document.setFolder(false);
		String extension = DocumentTypeHelper.getDefaultExtension(docType);
		document.setExtension(extension);
		document.setFullName(PathFactory.getFilePath(parent.getFullName(), name));
		document.setRemotePath(PathFactory.getFilePath(parent.getRemotePath(), name));
		document.setFileIconPath(getDocumentIconPath(docType, true));
		document.setDocType(docType.toString());
		document.setMethodName("NewDoc");
		document.setStatus(DocumentStatus.Temp);
		document.setRights(AccessRights.full());
		document.setRevision(0);
		document.setOwner(parent.getOwner());
		document.setSelectedRevision(document.getRevision());
		
		return document;
	}

	/**
	 * The name is the part after the last platform separator, e.g. "Photos" from "C:\x\Photos" on
	 * Windows. If reading the file attributes fails, the error is logged and the dates stay unset.
	 * The folder starts busy and temporary at revision 0.
	 */
	public Document getNewFolder(String sourceFile, Document parent)
	{
		String fileName = sourceFile.substring(sourceFile.lastIndexOf(File.separatorChar) + 1);

		Document document = new Document();
		document.setPhysicalFilePath(sourceFile);

		document.setFolder(true);
		document.setTitle(fileName);
		document.setFileName(fileName);

		document.setFullName(PathFactory.getDirectoryPath(parent.getFullName(), fileName));
		document.setRemotePath(PathFactory.getDirectoryPath(parent.getRemotePath(), fileName));

		document.setOwner(parent.getOwner());
		document.setFileIconPath(FOLDER_ICON_PATH);
		
		Path attrPath = Paths.get(sourceFile);

		BasicFileAttributes attr;
		try
		{
			attr = Files.readAttributes(attrPath, BasicFileAttributes.class);
			document.setCreated(new Date(attr.creationTime().toMillis()));
			document.setLastModified(new Date(attr.lastModifiedTime().toMillis()));
		}
		catch (IOException e)
		{
			logger.error("Exception when getting file attributes", e);
		}

		document.setStatus(DocumentStatus.Temp);
		document.setBusy(true); 
		document.setRevision(0);
		
		return document;
	}

	/**
	 * Returns null for a missing parent or name. Created and modified dates are the current time,
	 * and the full name is the parent full name plus "/" plus the folder name, sanitized.
	 */
	public Document getNewFolder(Document parent, String folderName)
	{
		if (parent == null || StringUtil.isNullOrEmpty(folderName) )
		{
			logger.warn("No parent/folder name?");
			return null;
		}

		String owner = parent.getOwner();
		String remotePath = PathFactory.getDirectoryPath(parent.getRemotePath(), folderName);

		Document folder = new Document();
		folder.setFileName(folderName);
		folder.setFullName(StringUtil.sanitizePath(parent.getFullName() + "/" + folderName));
		folder.setOwner(owner);
		folder.setRemotePath(remotePath);
		folder.setFolder(true);
		folder.setCreated(new Date());
		folder.setLastModified(new Date());
		folder.setFileIconPath(FOLDER_ICON_PATH);
		
		folder.setRights(parent.getRights());	// rights are taken from the parent.
		return folder;
	}
	
	/**
	 * Formats epoch milliseconds in the JVM's default locale and time zone. A new formatter is
	 * made per call because SimpleDateFormat is not thread-safe to share.
	 */
	public static String convertTime(long time)
	{
		Date date = new Date(time);

		return new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy").format(date).toString();
	}

	/**
	 * Creates a temporary, busy document for an upload whose content is not yet on disk, so the
	 * physical path is empty. A null size becomes 0. The extension comes from the type's default,
	 * not from the file name, and the created date equals the modified date.
	 */
	public Document getNewDocument(DocumentType docType, String filename, Integer size, Document parent)
	{
		String extension = DocumentTypeHelper.getDefaultExtension(docType);

		Document document = new Document();
		document.setPhysicalFilePath("");

		document.setFolder(false);
		document.setTitle(filename);
		document.setFileName(filename);
		document.setFullName(PathFactory.getFilePath(parent.getFullName(), filename));
		document.setRemotePath(PathFactory.getFilePath(parent.getRemotePath(), filename));

		logger.debug("fullname:{} remotePath:{}", document.getFullName(), document.getRemotePath());

		document.setOwner(parent.getOwner());
		document.setExtension(extension);
		document.setLastModified(new Date());
		document.setFileIconPath(getDocumentIconPathByExtension(extension, true));
		document.setCreated(document.getLastModified());
		document.setSize(size == null ? 0L : (long) size);
		document.setStatus(DocumentStatus.Temp);
		document.setBusy(true); 
		document.setRevision(0);
		document.setDocType(docType.toString());

		// full rights when the parent belongs to the current user, otherwise rights are taken from the parent
		if (StringUtil.equal(parent.getOwner(), TaskManager.getInstance().getUserCredential().getUsername()))
		{
			document.setRights(AccessRights.full());
		}
		else
		{
			document.setRights(parent.getRights());
			document.getRights().setReadable();
		}
		
		return document;
	}
	
	
	/**
	 * Returns null unless parent is a non-folder document and file exists with a non-empty length.
	 * On success it rewrites parent's physical path and, when readable, its dates from the file's
	 * attributes. The new item is then registered as revision 0 and selected.
	 */
	public DocumentItem getNewItem(File file, Document parent)
	{
		if (parent == null || parent.isFolder() || file == null || file.exists() == false || file.length() <= 0 )
		{
			logger.debug("Invalid doc/file.");
			return null;
		}
			
		String filename = StringUtil.basename(file.getAbsolutePath());
		
		String extension = null;
		
		String wonoext = null;

		if(filename.contains("."))
		{
			// The extension is the lowercased text after the last dot, e.g. "Report.PDF" gives
			// "pdf". ".bashrc" gives "bashrc".
			int last_dot = filename.lastIndexOf('.');
		
			extension  = filename.substring(last_dot + 1).toLowerCase();
			wonoext = filename.substring(0, last_dot);
		}
		else
			extension = "___";	// no extension

		DocumentItem item = new DocumentItem();
		
		item.setSize(file.length());
		item.setRevision(0);
		item.setItemType(DocumentTypeHelper.getDocumentTypeByExtension(extension).toString());
		
		item.setExtension(extension);
		item.setFileIconPath(getDocumentIconPathByExtension(extension, true));
		 
		Path attrPath = Paths.get(file.getAbsolutePath());
		
		BasicFileAttributes attr;
		try
		{
			attr = Files.readAttributes(attrPath, BasicFileAttributes.class);
			parent.setCreated(new Date(attr.creationTime().toMillis()));
			parent.setLastModified(new Date(attr.lastModifiedTime().toMillis()));
		}
		catch (IOException e)
		{
			logger.warn("Exception when getting file attributes", e);
		}

		parent.setPhysicalFilePath(file.getAbsolutePath());
		item.setDocument(parent);
		parent.addRevisionItem(0, item);
		parent.setSelectedItem(item);

		return item;
	}
	
	
	/**
	 * Builds a temporary document from a local file, storing the name without its extension. Both
	 * the full and remote paths use that stripped name. Dates start as the current time and are
	 * replaced by the file's attributes when they can be read. The size is set only when the
	 * attributes are read.
	 */
	public Document getNewDocument(File file, Document parent)
	{
		String filename = "";
		String fromfile = file.getPath();
		
		logger.debug("localfile lastModified date:{}", file.lastModified());
		filename = fromfile.substring(fromfile.lastIndexOf(File.separatorChar) + 1);
		
		// Replace a leading dot in the file name
		if (filename.startsWith("."))
		{
			filename = "_" + filename.substring(1);
			logger.debug("Replace filename starting with dot");
		}
		
		String extension = null;

		if(filename.contains("."))
		{
			// "archive.tar.gz" splits into name "archive.tar" and extension "gz". Only the last
			// dot counts.
			int last_dot = filename.lastIndexOf('.');
		
			extension  = filename.substring(last_dot + 1).toLowerCase();
			filename = filename.substring(0, last_dot);
		}
		else
			extension = "___";	// no extension

		Document document = new Document();
		document.setPhysicalFilePath(fromfile);

		document.setFolder(false);
		document.setTitle(filename);
		document.setFileName(filename);
		document.setFullName(PathFactory.getFilePath(parent.getFullName(), filename));
		document.setRemotePath(PathFactory.getFilePath(parent.getRemotePath(), filename));

		logger.debug("fullname:{} remotePath:{}", document.getFullName(), document.getRemotePath());

		document.setOwner(parent.getOwner());
		document.setExtension(extension);
		document.setLastModified(new Date());
		document.setCreated(document.getLastModified());
		document.setFileIconPath(getDocumentIconPathByExtension(extension, true));
		 
		Path attrPath = Paths.get(fromfile);
		
		BasicFileAttributes attr;
		try
		{
			attr = Files.readAttributes(attrPath, BasicFileAttributes.class);
			document.setCreated(new Date(attr.creationTime().toMillis()));
			document.setLastModified(new Date(attr.lastModifiedTime().toMillis()));
			document.setSize(attr.size());
		}
		catch (IOException e)
		{
			logger.warn("Exception when getting file attributes", e);
		}
		
		document.setStatus(DocumentStatus.Temp);
		document.setRevision(0);
		document.setDocType(DocumentTypeHelper.getDocumentTypeByExtension(extension).toString());

		// full rights when the parent belongs to the current user, otherwise rights are taken from the parent
		if (StringUtil.equal(parent.getOwner(), TaskManager.getInstance().getUserCredential().getUsername()))
		{
			document.setRights(AccessRights.full());
		}
		else
		{
			document.setRights(parent.getRights());
			document.getRights().setReadable();
		}
		
		return document;
	}

	
	/**
	 * Returns null for a null document. When there is no selected item or the revision is null or
	 * 0, it builds a revision-0 item from the document's own fields. It registers and selects that
	 * item on the document, so this call changes the document it converts. The version, extension,
	 * dates and size then come from that item.
	 */
	public com.belvivik.vaultcommon.data.Document getProxyDocument(Document document)
	{
		if (document == null)
			return null;

		com.belvivik.vaultcommon.data.Document proxyDoc = new com.belvivik.vaultcommon.data.Document();

		String path = document.getRemotePath();
		// Only a null or empty remote path is run through PathFactory, picking the directory or
		// file form by the folder flag.
		if (StringUtil.isNullOrEmpty(path))
			path = document.isFolder() ? PathFactory.getDirectoryPath(path) : PathFactory.getFilePath(path);

		proxyDoc.setId(document.getDocumentId());
		proxyDoc.setName(document.getFileName());
		proxyDoc.setOwner(document.getOwner());
		proxyDoc.setPath(path);
		proxyDoc.setDescription(document.getDescription());

		DocumentItem docItem = document.getSelectedItem();
		if (docItem == null || document.getRevision() == null || document.getRevision() == 0)
		{
			docItem = getProxyDocumentItem(document, true);
			document.addRevisionItem(docItem.getRevision(), docItem);
			document.setSelectedItem(docItem);
		}

		proxyDoc.setItemId(docItem.getItemId());
		proxyDoc.setVersion(docItem.getRevision());
		proxyDoc.setExtension(docItem.getExtension());
		proxyDoc.setDocumentType(DocumentTypeHelper.getServerDocumentTypeByExtension(docItem.getExtension()));
		proxyDoc.setCreated(docItem.getCreated());
		proxyDoc.setLastModified(docItem.getLastModified());
		proxyDoc.setTotalSize(docItem.getSize());

		return proxyDoc;
	}

	/**
	 * Copies the document's current fields into a new item linked to it. isNew forces revision 0,
	 * otherwise the document's revision is used. No item id is set, and the item type uses the
	 * server type name.
	 */
	public DocumentItem getProxyDocumentItem(Document parent, boolean isNew)
	{
		DocumentItem docItem = new DocumentItem();
		docItem.setExtension(parent.getExtension());
		docItem.setItemType(DocumentTypeHelper.getServerDocumentTypeByExtension(parent.getExtension()).toString());
		docItem.setCreated(parent.getCreated());
		docItem.setLastModified(parent.getLastModified());
		docItem.setRevision(isNew ? 0 : parent.getRevision());
		docItem.setSize(parent.getSize());
		docItem.setDocument(parent);

		return docItem;
	}
}
