/*
 * Holds one folder's documents, the UI nodes that show them, the current selection and a map of
 * child folder models. It also keeps static inbox and outbox maps from a string key to document
 * lists, shared by every instance. addDocument, setDocumentNode and replaceItems feed the items
 * list, and each change ends in sortItems so the list stays ordered. itemNodes maps a document's
 * full name to its DocumentNode, so selection and busy changes can reach the matching node.
 * Listeners registered on items and selectedDocuments get JavaFX change events, and separate locks
 * guard items with nodes, the selection, the children and the listener registration.
 */
package com.belvivik.vault.model;

import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.document.FolderTypeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubFolderModel extends BaseModel
{
	private static final Logger logger = LogManager.getLogger(SubFolderModel.class);
	public enum SortBy {
		NAME,
		DATE
	}
	/**
	 * Static, so one sort key applies to all instances; setSortBy re-sorts only the model it is
	 * called on, and other models use the new key on their next sort.
	 */
	private static SortBy sortBy = SortBy.NAME;
	
	/**
	 * Each lock guards the map of the same name. The shared-item methods pick the inbox pair only
	 * for FolderType.Inbox; any other type, null included, selects the outbox pair.
	 */
	private final static Object inboxItemsLock = new Object();
	private final static Object outboxItemsLock = new Object();
	private final static Map<String,List<Document>> inboxItems = new HashMap<>();
	private final static Map<String,List<Document>> outboxItems = new HashMap<>();
	
	private final Document folder;
	/**
	 * Kept in sorted order by sortItems after each insertion; listeners added through the add
	 * methods below see every change.
	 */
	private final ObservableList<Document> items = FXCollections.observableList(new LinkedList<Document>());
	/**
	 * Keyed by document full name, so a node stays reachable when a document is replaced by
	 * another instance with the same name.
	 */
	private final Map<String, DocumentNode> itemNodes = new HashMap<>();
	private final Object itemsLock = new Object();
	/**
	 * Keyed by each child's getName, which is its folder's full name.
	 */
	private final Map<String, SubFolderModel> children = new HashMap<>();
	private final Object childrenLock = new Object();
	private final ObservableList<Document> selectedDocuments = FXCollections.observableList(new LinkedList<Document>());
	private final Object selectionLock = new Object();
	private final FolderType type;
	private SubFolder view;
	/**
	 * Guards listener registration and the view swap in setView.
	 */
	private final Object locker = new Object();
	private final Set<ListChangeListener<? super Document>> viewListeners = new HashSet<>();
	private final BooleanProperty busy = new SimpleBooleanProperty(false);
	
	/**
	 * The factory result may be null, in which case the model's type becomes FolderType.Invalid.
	 */
	public SubFolderModel(String folderFullPath) {
		this(DocumentFactory.getInstance().getFolder(folderFullPath));
	}
	
	public SubFolderModel(Document folder) {
		this.folder = folder;
		this.type = folder == null ? FolderType.Invalid : FolderTypeHelper.getFolderType(folder);
		// Precondition: busy must only be toggled on a model that has a folder, because the
		// listener reads folder.getFullName().
		this.busy.addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) ->{
			assert folder != null;
			logger.debug("Model {} isBusy set to {}", folder.getFullName(), newValue);
		});
	}
	
	public void setSortBy(SortBy sortBy) {
		// A null or unchanged key returns early, so no re-sort happens.
		if (sortBy == null || sortBy == SubFolderModel.sortBy) {
			return;
		}
		
		SubFolderModel.sortBy = sortBy;
		sortItems();
	}
	
	/**
	 * Giving a different view detaches every listener held in viewListeners from both lists and
	 * forgets them; passing the current view again changes nothing.
	 */
	public void setView(SubFolder v) {
		if (v == null) {
			throw new IllegalArgumentException("SubFolder view cannot be null.");
		}
		
		synchronized (locker) {
			if (view != v) {
				viewListeners.forEach(listener -> {
					items.removeListener(listener);
					selectedDocuments.removeListener(listener);
				});
				viewListeners.clear();
				
				view = v;
			}
		}
	}
	
	public void addDocumentListChangeListener(ListChangeListener<? super Document> listener) {
		synchronized (locker) {
			if (listener != null) {
				items.addListener(listener);
			}
		}
	}
	
	public void removeDocumentListChangeListner(ListChangeListener<? super Document> listener) {
		synchronized (locker) {
			if (listener != null) {
				items.removeListener(listener);
			}
		}
	}
	
	public void addSelectedDocumentListChangeListener(ListChangeListener<? super Document> listener) {
		synchronized (locker) {
			if (listener != null) {
				selectedDocuments.addListener(listener);
			}
		}
	}
	
	public void removeSelectedDocumentListChangeListner(ListChangeListener<? super Document> listener) {
		synchronized (locker) {
			if (listener != null) {
				selectedDocuments.removeListener(listener);
			}
		}
	}
	
	public BooleanProperty busyProperty() {
		return this.busy;
	}
	
	public boolean isBusy() {
		return this.busy.get();
	}
	
	public void setBusy(boolean b) {
		this.busy.set(b);
	}
	
	public FolderType getType() {
		return type;
	}
	
	public Document getFolder() {
		return folder;
	}
	
	public String getName() {
		return folder == null ? null : folder.getFullName();
	}
	
	/**
	 * Lookup is by full name, not identity; a null document or empty name gives null.
	 */
	public DocumentNode getDocumentNode(Document document) {
		if (document == null || StringUtil.isNullOrEmpty(document.getFullName())) {
			return null;
		}
		
		synchronized (itemsLock) {
			return itemNodes.get(document.getFullName());
		}
	}
	
	/**
	 * Returns a copy, so callers can iterate without holding itemsLock.
	 */
	public List<DocumentNode> getDocumentNodes() {
		synchronized (itemsLock) {
			return itemNodes.values().stream().collect(Collectors.toList());
		}
	}
	
	public void setDocumentBusy(Document document, boolean busy) {
		setDocumentBusy(document, busy, null);
	}
	
	/**
	 * A document with no registered node is ignored. A null message leaves the node's previous
	 * busy content as it was.
	 */
	public void setDocumentBusy(Document document, boolean busy, String busyMessage) {
		if (document == null) {
			logger.warn("Document to be added cannot be null.");
			return;
		}
		
		synchronized (itemsLock) {
			DocumentNode node = itemNodes.get(document.getFullName());
			if (node != null) {
				node.setBusy(busy);
				if (busyMessage != null) {
					node.setBusyContent(busyMessage);
				}
			}
		}
	}
	
	public void select(Document document)
	{
		select(document, true);
	}
	
	/**
	 * The node, if one is registered, is marked selected, but the document is appended to
	 * selectedDocuments even without a node. With clear false, selecting the same document twice
	 * lists it twice.
	 */
	public void select(Document document, boolean clear)
	{
		if (document == null) {
			return;
		}
		
		synchronized (selectionLock) {
			if (clear) {
				_clearSelection();
			}
			
			_select(document);
			selectedDocuments.add(document);
		}
	}
	
	/**
	 * Replaces the whole selection. Nodes are marked one by one, then a single addAll fires one
	 * change to selection listeners.
	 */
	public void select(Collection<Document> items)
	{
		if (CollectionUtil.isNullOrEmpty(items)) {
			return;
		}
		
		synchronized (selectionLock) {
			_clearSelection();
			items.forEach(item -> {
				_select(item);
			});
			
			selectedDocuments.addAll(items);
		}
	}
	
	/**
	 * Returns whether the document was in the selection; List.remove matches by equals and removes
	 * only the first occurrence.
	 */
	public boolean clearSelected(Document item) {
		synchronized (selectionLock) {
			_unselect(item);
			return selectedDocuments.remove(item);
		}
	}
	
	public List<Document> getSelectedDocuments()
	{
		synchronized (selectionLock) {
			List<Document> docs = new LinkedList<>();
			docs.addAll(selectedDocuments);
			return docs;
		}
	}
	
	/**
	 * Matches by full name, so a different instance with the same name counts as selected.
	 */
	public boolean isSelected(Document document) {
		if (document == null) {
			return false;
		}
		
		synchronized (selectionLock) {
			long count = selectedDocuments.stream().filter(item -> {
				return StringUtil.equal(item.getFullName(), document.getFullName());
			}).count();
			return count > 0;
		}
	}
	
	public List<Document> getDocuments() {
		synchronized (itemsLock) {
			List<Document> docs = new LinkedList<>();
			docs.addAll(items);
			return docs;
		}
	}
	
	public int getSelectionSize()
	{
		synchronized (selectionLock) {
			return selectedDocuments.size();
		}
	}
	
	public void clearSelection()
	{
		synchronized (selectionLock) {
			_clearSelection();
		}
	}
	
	/**
	 * Callers hold selectionLock; a document with no node is only logged.
	 */
	private void _select(Document document) {
		if (document == null) {
			return;
		}
		
		DocumentNode node = itemNodes.get(document.getFullName());
		if (node == null) {
			logger.debug("Node {} not found in model.", document.getFullName());
		} else {
			node.select();
			logger.debug("Node {} selected in model.", document.getFullName());
		}
	}
	
	private void _unselect(Document document) {
		if (document == null) {
			return;
		}
		
		DocumentNode node = itemNodes.get(document.getFullName());
		if (node == null) {
			logger.debug("Node {} not found in model.", document.getFullName());
		} else {
			logger.debug("Node {} unselected in model.", document.getFullName());
			node.unselect();
		}
	}
	
	/**
	 * Nodes are unselected before the list is cleared, so each listed document's node loses its
	 * mark. Any exception is logged and not rethrown.
	 */
	private void _clearSelection()
	{
		try {
			selectedDocuments.stream().forEach(document -> {
				_unselect(document);
			});
			selectedDocuments.clear();
		} catch (Exception e) {
			logger.error("exception while clearing selectedDocuments", e);
		}
	}
	
	/**
	 * Matches by identity or by full name. Callers hold itemsLock and pass a non-null document.
	 */
	private Document _find(Document document)
	{
		return items.stream().filter((item) -> {
			return (item == document) || StringUtil.equal(item.getFullName(), document.getFullName());
		}).findAny().orElse(null);
	}
	
	/**
	 * An entry with the same full name is replaced rather than duplicated. Example: items hold an
	 * instance named "a/x.txt"; adding a new instance with that name removes the old one, adds the
	 * new, returns true and re-sorts. Any node stored under that name stays in itemNodes.
	 */
	public boolean addDocument(Document item) {
		if (item == null) {
			logger.error("Document to be added cannot be null.");
			return false;
		}
		
		synchronized (itemsLock) {
			Document origin = _find(item);
			boolean res = false;
			if (origin == null) {
				logger.debug("Item wasn't found. add directly.");
				res = items.add(item);
			}else {
				logger.debug("Item found. replace it.");
				items.remove(origin);
				items.add(item);
				res = true;
			}
			if (res) {
				sortItems();
			}
			return res;
		}
	}
	
	/**
	 * Compares the basename of each document's remote path with exact, case-sensitive equals; if
	 * several match, any one may be returned.
	 */
	public Document findDocumentByName(String fileNmae) {
		if (StringUtil.isNullOrEmpty(fileNmae)) {
			return null;
		}
		
		synchronized (itemsLock) {
			return items.stream()
				    .filter(temp -> StringUtil.basename(temp.getRemotePath()).equals(fileNmae))
				    .findAny()
				    .orElse(null);
		}
	}
	
	/**
	 * Presence is tested with equals, not full name, and a missing document is added and sorted.
	 * The node is stored only when non-null and the name is non-empty. Any non-null document
	 * yields true.
	 */
	public boolean setDocumentNode(Document document, DocumentNode node) {
		if (document == null) {
			return false;
		}
		
		synchronized (itemsLock) {
			if (!items.contains(document)) {
				items.add(document);
				sortItems();
			}
			if (node != null && !StringUtil.isNullOrEmpty(document.getFullName())) {
				itemNodes.put(document.getFullName(), node);
			}
			
			return true;
		}
	}
	
	/**
	 * Tries equals first, then falls back to the first entry with the same full name. The node
	 * entry is dropped by name either way.
	 */
	public void removeDocument(Document document) {
		if (document == null) {
			return;
		}
		
		synchronized (itemsLock) {
			if (items.contains(document)) {
				items.remove(document);
			}else {
				Optional<Document> opt = items.stream().filter(item -> {
					return item != null && StringUtil.equal(item.getFullName(), document.getFullName());
				}).findAny();
			
				if (opt.isPresent()) {
					items.remove(opt.get());
				}
			}
			
			itemNodes.remove(document.getFullName());
		}
	}
	
	/**
	 * The selection is cleared first under selectionLock, then items and nodes under itemsLock;
	 * the two locks are taken one after the other, never nested here.
	 */
	public void clearDocuments() {
		clearSelection();
		synchronized (itemsLock) {
			itemNodes.clear();
			items.clear();
		}
	}
	
	/**
	 * Reads the size without itemsLock.
	 */
	public int getDocumentCount() {
		return items.size();
	}
	
	/**
	 * Both owner and full name must match. itemsLock is released before children are searched, and
	 * the search goes depth-first through children in HashMap order, returning the first hit.
	 */
	public Document getDocument(String owner, String fullName, boolean recursive) {
		if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(fullName)) {
			return null;
		}
		
		synchronized (itemsLock) {
			Optional<Document> opt = items.stream().filter(item -> {
				return StringUtil.equal(item.getOwner(), owner) && StringUtil.equal(item.getFullName(), fullName);
			}).findAny();
			
			if (opt.isPresent()) {
				return opt.get();
			}
		}
		
		if (recursive) {
			synchronized (childrenLock) {
				Document target = null;
				for (SubFolderModel child : children.values()) {
					target = child.getDocument(owner, fullName, recursive);
					if (target != null) {
						return target;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A child with the same name replaces the earlier one.
	 */
	public void addChild(SubFolderModel folder) {
		if (folder == null || StringUtil.isNullOrEmpty(folder.getName())) {
			logger.error("Child sub folder model cannot be null.");
			return;
		}
		
		synchronized (childrenLock) {
			children.put(folder.getName(), folder);
		}
	}
	
	public void removeChild(String subFolderName) {
		if (StringUtil.isNullOrEmpty(subFolderName)) {
			logger.warn("Cannot remove sub model with no name.");
			return;
		}
		
		synchronized (childrenLock) {
			children.remove(subFolderName);
		}
	}
	
	public SubFolderModel getChild(String subFolderName) {
		if (StringUtil.isNullOrEmpty(subFolderName)) {
			logger.warn("Cannot get sub model with no name.");
			return null;
		}
		
		synchronized (childrenLock) {
			SubFolderModel child = children.get(subFolderName);
			return child;
		}
	}
	
	/**
	 * newItems must be non-null, since its size is read before the try block. Any exception inside
	 * the block is logged and swallowed. Nodes and selection are cleared without unselecting
	 * nodes, so the caller rebuilds nodes afterwards.
	 */
	public void replaceItems(List<Document> newItems) {
		logger.debug("Replacing exsiting items with {} new items", newItems.size());
		try {
			synchronized (itemsLock) {
				List<Document> busyItems = items.stream().filter(item -> item.isBusy()).collect(Collectors.toList());
				logger.debug("REPLACEITEMS busyItems.size:{}", busyItems.size());
				// new items inherit the busy state of the items they replace
				for (Document item : newItems) {
					// Example: a busy old item "a/b.doc" with message "Uploading" makes a new item
					// named "a/b.doc" busy with "Uploading"; new items with no busy predecessor
					// keep their own state.
					Optional<Document> opt = busyItems.stream().filter(temp -> StringUtil.equal(temp.getFullName(), item.getFullName())).findFirst();
					if (opt.isPresent()) {
						item.setBusyMessage(opt.get().getBusyMessage());
						item.setBusy(true);
					}
					logger.debug("REPLACEITEMS item:{}", item.getFullName());
				}
				itemNodes.clear();
				selectedDocuments.clear();
				// setAll fires one replace change; the following sort may fire a further
				// permutation change.
				items.setAll(newItems);
				sortItems();
			}
		} catch (Exception e) {
			logger.error("Failed to replace items.", e);
		}
		logger.debug("REPLACEITEMS done");
	}
	
	/**
	 * Folders come before files. Within each group the order is by file name, or by last-modified
	 * date ascending with null dates first. Example with DATE: a file without a date sorts before
	 * a file dated later, and a folder precedes both.
	 */
	private void sortItems() {
		synchronized (itemsLock) {
			items.sort((Document item1, Document item2) -> {
				boolean f1 = item1.isFolder();
				boolean f2 = item2.isFolder();
				
				if (f1 == f2) {
					if (sortBy == SortBy.NAME) {
						return item1.getFileName().compareTo(item2.getFileName());
					} else {
						if (item1.getLastModified() == null) {
							return item2.getLastModified() == null ? 0 : -1;
						} else if (item2.getLastModified() == null) {
							return 1;
						} else {
							return item1.getLastModified().compareTo(item2.getLastModified());
						}
					}
				} else {
					return f1 ? -1 : 1;
				}
			});
		}
	}
	
	/**
	 * item must be non-null, because the log line dereferences it before setSharedItem checks for
	 * null.
	 */
	public static boolean setOutboxItem(String outboxId, Document item) {
		logger.debug("setting outbox item. key:{} item fullname:{}", outboxId, item.getFullName());
		return setSharedItem(FolderType.Outbox, outboxId, item);
	}
	
	/**
	 * A missing key gets a fresh list. The item is appended only if no document in the list has
	 * the same full name, and true is returned even when a duplicate was skipped. Example: key "k"
	 * holding "a/x" plus item "a/x" leaves one entry and returns true.
	 */
	public static boolean setSharedItem(FolderType folderType, String key, Document item) {
		if (StringUtil.isNullOrEmpty(key) || item == null) {
			return false;
		}
		Map<String,List<Document>> sharedItems = folderType == FolderType.Inbox ? inboxItems : outboxItems;
		Object locker = folderType == FolderType.Inbox ? inboxItemsLock : outboxItemsLock;
		logger.debug("locker class:{} sharedItems size:{}", locker.getClass(), sharedItems.size());
		synchronized (locker) {
			List<Document> list = null;
			logger.debug("key:{}", key);
			boolean found = false;
			if (!sharedItems.containsKey(key)) {
				logger.debug("new key, adding to sharedItems");
				list = new LinkedList<>();
				sharedItems.put(key, list);
			} else {
				logger.debug("existing key, get docs from sharedItems");
				list = sharedItems.get(key);
			}
			
			for (Document doc : list) {
				logger.debug("doc fullname:{} item fullname:{}", doc.getFullName(), item.getFullName());
				if (StringUtil.equal(doc.getFullName(), item.getFullName())) {
					found = true;
				}
			}
			
			if (!found) {
				list.add(item);
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true only when the key existed and its list was removed.
	 */
	public static boolean removeSharedItem(FolderType folderType, String key) {
		if (StringUtil.isNullOrEmpty(key) || folderType == null) {
			return false;
		}
				
		Map<String,List<Document>> sharedItems = folderType == FolderType.Inbox ? inboxItems : outboxItems;
		Object locker = folderType == FolderType.Inbox ? inboxItemsLock : outboxItemsLock;
		logger.debug("locker class:{} sharedItems size:{}", locker.getClass(), sharedItems.size());
		synchronized (locker) {
			logger.debug("Removing {} from {}", key, folderType);
			return sharedItems.remove(key) != null;
		}
	}
	
	/**
	 * The nested getSharedItems call re-enters the same monitor, which Java allows. The path is
	 * compared with exact equals, and an unknown key gives null.
	 */
	public static Document getSharedItem(FolderType folderType, String key, String path) {
		Object locker = folderType == FolderType.Inbox ? inboxItemsLock : outboxItemsLock;
		synchronized (locker) {
			List<Document> items = getSharedItems(folderType, key);
			if (items == null) {
				return null;
			}
			
			return items.stream().filter(item -> {
				return item != null && item.getFullName().equals(path);
			}).findFirst().orElse(null);
		}
	}
	
	public static List<Document> getOutboxItems(String key) {
		return getSharedItems(FolderType.Outbox, key);
	}
	
	/**
	 * Returns the stored list itself, not a copy, so later changes by the caller show up in the
	 * shared map.
	 */
	public static List<Document> getSharedItems(FolderType sharedFolderType, String key) {
		Map<String,List<Document>> sharedItems = sharedFolderType == FolderType.Inbox ? inboxItems : outboxItems;
		Object locker = sharedFolderType == FolderType.Inbox ? inboxItemsLock : outboxItemsLock;
				
		synchronized (locker) {
			List<Document> items = sharedItems.get(key);
			logger.debug("Shared items of type {}, {} => {}", sharedFolderType, key, JsonUtil.toJsonString(items));
			return items;
		}
	}
	
	public static void clearOutboxItems() {
		synchronized (outboxItemsLock) {
			outboxItems.clear();
		}
	}
	
	/**
	 * Returns a snapshot of the keys.
	 */
	public static List<String> getOutboxItemKeys() {
		synchronized (outboxItemsLock) {
			logger.debug("outboxItems keys:{}", outboxItems.keySet().size());
			return new ArrayList<>(outboxItems.keySet());
		}
	}
	
	/**
	 * Replaces the list stored under key with the caller's list. Null items just removes the key.
	 * A non-empty key always returns true.
	 */
	public static boolean setSharedItems(FolderType sharedFolderType, String key, List<Document> items) {
		if (StringUtil.isNullOrEmpty(key)) {
			return false;
		}
		
		Map<String,List<Document>> sharedItems = sharedFolderType == FolderType.Inbox ? inboxItems : outboxItems;
		Object locker = sharedFolderType == FolderType.Inbox ? inboxItemsLock : outboxItemsLock;

		synchronized (locker) {
			if (sharedItems.containsKey(key)) {
				sharedItems.remove(key);
			}
			if (items != null) {
				sharedItems.put(key, items);
			}
		}
		
		return true;
	}
	
	public static void clearInboxItems() {
		synchronized (inboxItemsLock) {
			inboxItems.clear();
		}
	}
	
	public static boolean setInboxItem(String key, Document item) {
		return setSharedItem(FolderType.Inbox, key, item);
	}
	
	public static List<Document> getInboxItems(String key) {
		return getSharedItems(FolderType.Inbox, key);
	}
	
	public static List<String> getInboxItemKeys() {
		synchronized (inboxItemsLock) {
			return new ArrayList<>(inboxItems.keySet());
		}
	}
	
	public static boolean removeInboxItem(String key) {
		return removeSharedItem(FolderType.Inbox, key);
	}
	
	public static boolean removeOutboxItem(String key) {
		return removeSharedItem(FolderType.Outbox, key);
	}
}
