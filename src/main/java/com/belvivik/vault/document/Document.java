/*
 * Represents one stored document or folder for a JavaFX UI: metadata lives in observable
 * properties, and listeners registered in the constructor keep derived display values in step,
 * such as the revision text, shortened file name, per-right flags, rights description and type
 * description. Revision numbers and the items uploaded under each revision sit in a list and a
 * sorted map, and most changes to them run under one lock object. Selection state (selected
 * revision, its item list, selected item) follows those collections. On a locale change,
 * localeChanged calls updateText, which rebuilds the localized rights description, size text and
 * date strings.
 */
package com.belvivik.vault.document;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.Converter;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Document implements Cloneable, LocaleChangeListener {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(Document.class);
    /**
     * Distinct revision numbers; addRevision and addRevisionItems skip duplicates, and
     * getRevisions reorders this list in place, newest first.
     */
    private List<Integer> revisions;
    /**
     * Items per revision number; the TreeMap keeps keys ascending, so lastKey() is the highest
     * revision, and each list is ordered by upload date once sortRevisionItems runs.
     */
    private SortedMap<Integer, List<DocumentItem>> revisionItems;
    /**
     * Separate monitor for revisions and revisionItems, so the setters can swap either collection
     * without changing the object that threads lock on.
     */
    private Object revisionsLock;
    private ObjectProperty<AccessRights> rights;
    private StringProperty rightsDescription;
    private StringProperty title;
    private StringProperty description;
    private StringProperty fileName;
    private StringProperty fullName;
    private StringProperty extension;
    private StringProperty docType;
    private StringProperty docTypeDescription;
    private StringProperty fileIconPath;
    /**
     * Localized text of size for display; size below holds the raw value that getSize reads.
     */
    private StringProperty sizeProp;
    private Long size;
    private StringProperty creator;
    private StringProperty owner;
    private StringProperty circle;
    /**
     * Raw date kept next to its formatted property so the text can be rebuilt for a new locale.
     */
    private Date createdDate;
    private StringProperty created;
    private Date lastModifiedDate;
    private StringProperty lastModified;
    /**
     * Current revision number; revisionString mirrors it as text through a listener.
     */
    private IntegerProperty revision;
    private StringProperty revisionString;
    private StringProperty remotePath;
    private BooleanProperty isFolder;
    private String documentId;
    private byte[] fileData;
    private String methodName;
    private String physicalFilePath;
    private DocumentStatus status;
    private String shortFileName;
    private boolean virtualDirectory;
    private String newFileName;
    private boolean isEditMode;
    private BooleanProperty isBusy;
    private StringProperty busyMessage;
    private DoubleProperty progress;
    /**
     * Item list of selectedRevision, taken from revisionItems by setSelectedRevision and
     * removeRevision.
     */
    private List<DocumentItem> selectedRevisionItems;
    private DocumentItem selectedItem;
    private Integer selectedRevision;
    private ResourceAccessInfo resourceAccess;
    /**
     * Observable mirrors of the AccessRights flags; only updateRights writes them, so they change
     * only when rights changes.
     */
    private BooleanProperty readable;
    private BooleanProperty writable;
    private BooleanProperty downloadable;
    private BooleanProperty removable;
    private BooleanProperty lockable;
    private BooleanProperty sharable;
    private BooleanProperty printable;

    /**
     * JavaFX listeners fire only when a value actually changes, so derived values keep their
     * defaults until the first change: rights starts as AccessRights.none(), which leaves
     * rightsDescription and the flag properties unset until a different rights value arrives or
     * updateText runs.
     */
    public Document() {
        this.revisions = new LinkedList();
        this.revisionItems = new TreeMap();
        this.revisionsLock = new Object();
        this.rights = new SimpleObjectProperty(AccessRights.none());
        this.rightsDescription = new SimpleStringProperty();
        this.title = new SimpleStringProperty();
        this.description = new SimpleStringProperty();
        this.fileName = new SimpleStringProperty();
        this.fullName = new SimpleStringProperty();
        this.extension = new SimpleStringProperty();
        this.docType = new SimpleStringProperty();
        this.docTypeDescription = new SimpleStringProperty();
        this.fileIconPath = new SimpleStringProperty();
        this.sizeProp = new SimpleStringProperty();
        this.creator = new SimpleStringProperty();
        this.owner = new SimpleStringProperty();
        this.circle = new SimpleStringProperty();
        this.created = new SimpleStringProperty();
        this.lastModified = new SimpleStringProperty();
        this.revision = new SimpleIntegerProperty();
        this.revisionString = new SimpleStringProperty();
        this.remotePath = new SimpleStringProperty();
        this.isFolder = new SimpleBooleanProperty();
        this.isEditMode = false;
        this.isBusy = new SimpleBooleanProperty(false);
        this.busyMessage = new SimpleStringProperty(TextHelper.get("msgLoading"));
        this.progress = new SimpleDoubleProperty(0.0D);
        this.readable = new SimpleBooleanProperty();
        this.writable = new SimpleBooleanProperty();
        this.downloadable = new SimpleBooleanProperty();
        this.removable = new SimpleBooleanProperty();
        this.lockable = new SimpleBooleanProperty();
        this.sharable = new SimpleBooleanProperty();
        this.printable = new SimpleBooleanProperty();
        // Keeps the text in step, e.g. revision 3 gives "3"; setRevision turns null into 0, so
        // newVal is never null here.
        this.revision.addListener((observable, oldval, newVal) -> {
            this.revisionString.set(newVal.toString());
        });
        this.fileName.addListener((observable, oldval, newVal) -> {
            this.updateShortFileName();
        });
        // Flags are refreshed first, then the readable description from the same rights value.
        this.rights.addListener((observable, oldVal, newVal) -> {
            this.updateRights();
            this.updateRightsDescription();
        });
        // Only the switch to folder sets the text; switching back leaves the "folder" text until
        // the extension changes.
        this.isFolder.addListener((observable, oldVal, newVal) -> {
            if (newVal.booleanValue()) {
                this.docTypeDescription.set(TextHelper.get("folder"));
            }

        });
        // Folders keep their "folder" text, so an extension set while isFolder is true has no
        // effect on the description.
        this.extension.addListener((observable, oldVal, newVal) -> {
            if (!this.isFolder()) {
                this.docTypeDescription.set(DocumentTypeHelper.getDocumentTypeDescription(newVal));
            }

        });
    }

    public String getTitle() {
        return (String)this.title.getValue();
    }

    public void setTitle(String title) {
        this.title.setValue(title);
    }

    public StringProperty titleProperty() {
        return this.title;
    }

    public String getDescription() {
        return (String)this.description.getValue();
    }

    public void setDescription(String description) {
        this.description.setValue(description);
    }

    public StringProperty descriptionProperty() {
        return this.description;
    }

    public String getFileName() {
        return (String)this.fileName.getValue();
    }

    public void setFileName(String fileName) {
        this.fileName.setValue(fileName);
    }

    public StringProperty fileNameProperty() {
        return this.fileName;
    }

    public String getFullName() {
        return (String)this.fullName.getValue();
    }

    public void setFullName(String fullName) {
        this.fullName.setValue(fullName);
    }

    public StringProperty fullNameProperty() {
        return this.fullName;
    }

    public String getExtension() {
        return (String)this.extension.getValue();
    }

    public void setExtension(String extension) {
        this.extension.setValue(extension);
    }

    public StringProperty extensionProperty() {
        return this.extension;
    }

    public String getDocTypeDescription() {
        return (String)this.docTypeDescription.getValue();
    }

    public ReadOnlyStringProperty docTypeDescriptionProperty() {
        return this.docTypeDescription;
    }

    public String getDocType() {
        return (String)this.docType.getValue();
    }

    public void setDocType(String docType) {
        this.docType.setValue(docType);
    }

    public StringProperty docTypeProperty() {
        return this.docType;
    }

    public String getFileIconPath() {
        return (String)this.fileIconPath.getValue();
    }

    public void setFileIconPath(String fileIconPath) {
        this.fileIconPath.setValue(fileIconPath);
    }

    public StringProperty fileIconPathProperty() {
        return this.fileIconPath;
    }

    public Long getSize() {
        // A size never set reads as 0.
        return this.size == null ? 0L : this.size.longValue();
    }

    public void setSize(Long size) {
        // A null argument keeps the stored size, yet the display text below is still formatted
        // from the argument.
        if (size != null && this.size != size) {
            this.size = size;
        }

        this.sizeProp.set(Converter.getSizeString(size));
    }

    public StringProperty sizeProperty() {
        return this.sizeProp;
    }

    /**
     * Reformats the stored size, used by updateText after a locale change.
     */
    private void updateSizeProperty() {
        this.sizeProp.set(Converter.getSizeString(this.size));
    }

    public String getCreator() {
        return (String)this.creator.getValue();
    }

    public void setCreator(String creator) {
        this.creator.setValue(creator);
    }

    public StringProperty creatorProperty() {
        return this.creator;
    }

    public String getOwner() {
        return (String)this.owner.getValue();
    }

    public void setOwner(String owner) {
        this.owner.setValue(owner);
    }

    public StringProperty ownerProperty() {
        return this.owner;
    }

    public String getCircle() {
        return (String)this.circle.getValue();
    }

    public void setCircle(String circle) {
        this.circle.setValue(circle);
    }

    public StringProperty circleProperty() {
        return this.circle;
    }

    public Date getCreated() {
        return this.createdDate;
    }

    /**
     * Stores the date and its text together so the two cannot drift apart.
     */
    public void setCreated(Date date) {
        this.createdDate = date;
        this.created.setValue(Converter.getDateString(this.createdDate));
    }

    public StringProperty createdDateProperty() {
        return this.created;
    }

    public Date getLastModified() {
        return this.lastModifiedDate;
    }

    public void setLastModified(Date date) {
        this.lastModifiedDate = date;
        this.lastModified.setValue(Converter.getDateString(this.lastModifiedDate));
    }

    /**
     * Rebuilds both date texts from the stored dates in the current locale.
     */
    private void updateDates() {
        this.created.setValue(Converter.getDateString(this.createdDate));
        this.lastModified.setValue(Converter.getDateString(this.lastModifiedDate));
    }

    public StringProperty lastModifiedDateProperty() {
        return this.lastModified;
    }

    public Integer getRevision() {
        return (Integer)this.revision.getValue();
    }

    public void setRevision(Integer revision) {
        // Null becomes 0, which is also the value removeRevision uses when no revision is left.
        this.revision.setValue(revision == null ? 0 : revision);
    }

    public IntegerProperty revisionProperty() {
        return this.revision;
    }

    public ReadOnlyStringProperty revisionStringProperty() {
        return this.revisionString;
    }

    public String getRemotePath() {
        return (String)this.remotePath.getValue();
    }

    public void setRemotePath(String remotePath) {
        this.remotePath.setValue(remotePath);
    }

    public StringProperty remotePathProperty() {
        return this.remotePath;
    }

    public String getShortFileName() {
        return this.shortFileName;
    }

    /**
     * Names of up to 28 characters are kept whole. Longer names keep their first 19 characters,
     * then "...", then the substring from length-7 to length-1; a 30-character name yields
     * characters 0 to 18, "...", and characters 23 to 28, 28 characters in total.
     */
    private void updateShortFileName() {
        int fileNameLength = 0;
        int maxLenght = 28;
        if (this.fileName != null && this.fileName.getValue() != null) {
            logger.debug("fileName:{}", this.fileName.getValue());
            fileNameLength = ((String)this.fileName.getValue()).length();
        }

        logger.debug("fileName:{}  fileNameLength:{}", this.fileName.getValue(), Integer.valueOf(fileNameLength));
        if (fileNameLength > maxLenght) {
            this.shortFileName = ((String)this.fileName.getValue()).substring(0, maxLenght - 9) + "..." + ((String)this.fileName.getValue()).substring(((String)this.fileName.getValue()).length() - 7, ((String)this.fileName.getValue()).length() - 1);
        } else {
            this.shortFileName = (String)this.fileName.getValue();
        }

    }

    public boolean isVirtualDirectory() {
        return this.virtualDirectory;
    }

    public void setVirtualDirectory(boolean virtualDirectory) {
        this.virtualDirectory = virtualDirectory;
    }

    public String getNewFileName() {
        return this.newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public boolean getIsEditMode() {
        return this.isEditMode;
    }

    /**
     * A plain flag; unlike most state here it is not observable.
     */
    public void setIsEditMode(boolean isEditMode) {
        if (this.isEditMode != isEditMode) {
            this.isEditMode = isEditMode;
        }

    }

    @JsonIgnore
    public boolean isReadable() {
        return this.getRights().isReadable();
    }

    public ReadOnlyBooleanProperty readableProperty() {
        return this.readable;
    }

    @JsonIgnore
    public boolean isWritable() {
        return this.getRights().isWritable();
    }

    public ReadOnlyBooleanProperty writableProperty() {
        return this.writable;
    }

    @JsonIgnore
    public boolean isDownloadable() {
        return this.getRights().isDownloadable();
    }

    public ReadOnlyBooleanProperty downloadableProperty() {
        return this.downloadable;
    }

    @JsonIgnore
    public boolean isSharable() {
        return this.getRights().isSharable();
    }

    public ReadOnlyBooleanProperty sharableProperty() {
        return this.sharable;
    }

    @JsonIgnore
    public boolean isLockable() {
        return this.getRights().isLockable();
    }

    public ReadOnlyBooleanProperty lockableProperty() {
        return this.lockable;
    }

    @JsonIgnore
    public boolean isRemovable() {
        return this.getRights().isRemovable();
    }

    public ReadOnlyBooleanProperty removableProperty() {
        return this.removable;
    }

    @JsonIgnore
    public boolean isPrintable() {
        return this.getRights().isPrintable();
    }

    public ReadOnlyBooleanProperty printableProperty() {
        return this.printable;
    }

    /**
     * Copies every flag from the current rights into its observable mirror; called from the rights
     * listener.
     */
    private void updateRights() {
        this.readable.set(this.isReadable());
        this.writable.set(this.isWritable());
        this.downloadable.set(this.isDownloadable());
        this.sharable.set(this.isSharable());
        this.lockable.set(this.isLockable());
        this.removable.set(this.isRemovable());
        this.printable.set(this.isPrintable());
    }

    public AccessRights getRights() {
        return (AccessRights)this.rights.get();
    }

    /**
     * Setting a rights value different from the current one fires the listener, which refreshes
     * the flags and the rights description.
     */
    public void setRights(AccessRights rights) {
        this.rights.set(rights);
    }

    /**
     * The document counts as the user's own when owner matches either the username or the user id
     * of the credential held by the TaskManager singleton.
     */
    @JsonIgnore
    public boolean isOwn() {
        return StringUtil.equal(this.getOwner(), TaskManager.getInstance().getUserCredential().getUsername()) || StringUtil.equal(this.getOwner(), TaskManager.getInstance().getUserCredential().getUserId());
    }

    /**
     * Virtual directories never show rights; other documents show them only when fullName starts
     * with the inbox or outbox root name.
     */
    @JsonIgnore
    public boolean getRightsVisible() {
        if (this.isVirtualDirectory()) {
            return false;
        } else {
            return this.fullName.getValue().startsWith(DocumentFactory.INBOX_ROOT_NAME) || this.fullName.getValue().startsWith(DocumentFactory.OUTBOX_ROOT_NAME);
        }
    }

    /**
     * Joins the localized names of granted rights in a fixed order (read, edit, export, lock,
     * delete, print), e.g. read plus delete gives the read text, ", ", then the delete text.
     * Sharable has no entry, so rights with only that flag give an empty string. Null or none
     * rights give the rightsNone text.
     */
    private void updateRightsDescription() {
        AccessRights ar = this.getRights();
        StringBuilder sb;
        if (ar != null && !ar.isNone()) {
            sb = new StringBuilder();
            if (ar.isReadable()) {
                sb.append(TextHelper.get("rightsRead"));
            }

            if (ar.isWritable()) {
                // A separator goes in only when an earlier right was already written, so the list
                // never starts with a comma.
                if (sb.length() != 0) {
                    sb.append(", ");
                }

                sb.append(TextHelper.get("rightsEdit"));
            }

            if (ar.isDownloadable()) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }

                sb.append(TextHelper.get("rightsExport"));
            }

            if (ar.isLockable()) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }

                sb.append(TextHelper.get("rightsLock"));
            }

            if (ar.isRemovable()) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }

                sb.append(TextHelper.get("rightsDelete"));
            }

            if (ar.isPrintable()) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }

                sb.append(TextHelper.get("rightsPrint"));
            }

            this.rightsDescription.set(sb.toString());
        } else {
            this.rightsDescription.set(TextHelper.get("rightsNone"));
        }

    }

    public ReadOnlyStringProperty rightsDescriptionProperty() {
        return this.rightsDescription;
    }

    public byte[] getFileData() {
        return this.fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public boolean isFolder() {
        return this.isFolder.get();
    }

    public void setFolder(boolean isFolder) {
        this.isFolder.set(isFolder);
    }

    public BooleanProperty isFolderProperty() {
        return this.isFolder;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public void setDocumentId(String guid) {
        this.documentId = guid;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getPhysicalFilePath() {
        return this.physicalFilePath;
    }

    public void setPhysicalFilePath(String path) {
        this.physicalFilePath = path;
    }

    public DocumentStatus getStatus() {
        return this.status;
    }

    public void setStatus(DocumentStatus status) {
        this.status = status;
    }

    public boolean isBusy() {
        return this.isBusy.get();
    }

    public void setBusy(boolean isBusy) {
        this.isBusy.set(isBusy);
    }

    public BooleanProperty isBusyProperty() {
        return this.isBusy;
    }

    public String getBusyMessage() {
        return (String)this.busyMessage.get();
    }

    public void setBusyMessage(String msg) {
        this.busyMessage.set(msg);
    }

    public StringProperty busyMessageProperty() {
        return this.busyMessage;
    }

    public double getProgress() {
        return this.progress.get();
    }

    public void setProgess(double progress) {
        this.progress.set(progress);
    }

    public DoubleProperty progressProperty() {
        return this.progress;
    }

    /**
     * With no explicit selection, falls back to getLastItem and caches it; stays null while no
     * items are loaded.
     */
    public DocumentItem getSelectedItem() {
        if (this.selectedItem == null) {
            this.selectedItem = this.getLastItem();
        }

        return this.selectedItem;
    }

    /**
     * Keeps selectedRevision in step with the item; setSelectedRevision then finds a matching
     * revision and does not clear the item again.
     */
    public void setSelectedItem(DocumentItem item) {
        this.selectedItem = item;
        if (item != null) {
            this.setSelectedRevision(item.getRevision());
        }

    }

    public Integer getSelectedRevision() {
        return this.selectedRevision;
    }

    /**
     * Null is ignored. The item list changes only when the revision is above 0 and present in
     * revisionItems; otherwise the previous list stays. A selected item from a different revision
     * is cleared, so item and revision never disagree.
     */
    public void setSelectedRevision(Integer revision) {
        if (revision != null) {
            this.selectedRevision = revision;
            if (this.revisionItems != null && this.revisionItems.size() > 0 && revision.intValue() > 0 && this.revisionItems.containsKey(revision)) {
                this.selectedRevisionItems = (List)this.revisionItems.get(revision);
            }

            if (this.selectedItem != null && this.selectedItem.getRevision() != revision.intValue()) {
                this.setSelectedItem((DocumentItem)null);
            }

        }
    }

    public List<DocumentItem> getSelectedRevisionItems() {
        return this.selectedRevisionItems;
    }

    public void setSelectedRevisionItems(List<DocumentItem> selectedRevisionItems) {
        if (this.selectedRevisionItems != selectedRevisionItems) {
            this.selectedRevisionItems = selectedRevisionItems;
        }

    }

    public Integer getLatestRevision() {
        // Takes the maximum, not the first entry, since the list order depends on whether
        // getRevisions has run; empty gives 0.
        return this.revisions != null && this.revisions.size() != 0 ? Collections.max(this.revisions) : 0;
    }

    /**
     * Sorts the shared list descending in place, e.g. [1, 3, 2] becomes [3, 2, 1], and returns
     * that same list rather than a copy.
     */
    public List<Integer> getRevisions() {
        if (this.revisions != null) {
            synchronized(this.revisionsLock) {
                this.revisions.sort(Collections.reverseOrder());
            }
        }

        return this.revisions;
    }

    public void setRevisions(List<Integer> revisions) {
        // Null and the list already held are ignored; otherwise the reference is swapped under the
        // lock.
        if (revisions != null && this.revisions != revisions) {
            synchronized(this.revisionsLock) {
                this.revisions = revisions;
            }
        }

    }

    /**
     * Skips numbers already present, keeping the list free of duplicates.
     */
    public void addRevision(Integer revision) {
        if (revision != null) {
            synchronized(this.revisionsLock) {
                if (!this.revisions.contains(revision)) {
                    this.revisions.add(revision);
                }
            }
        }

    }

    /**
     * Totals item counts over all revisions, e.g. two items in revision 1 and three in revision 2
     * give 5.
     */
    public int getItemCount() {
        int totalItemCount = 0;

        for (List<DocumentItem> items : this.revisionItems.values()) {
            totalItemCount += items.size();
        }

        return totalItemCount;
    }

    /**
     * Sorts each list by upload date before handing out the live map.
     */
    public SortedMap<Integer, List<DocumentItem>> getRevisionItems() {
        this.sortRevisionItems();
        return this.revisionItems;
    }

    public void setRevisionItems(SortedMap<Integer, List<DocumentItem>> revisionItems) {
        if (revisionItems != null && this.revisionItems != revisionItems) {
            synchronized(this.revisionsLock) {
                this.revisionItems = revisionItems;
            }
        }

    }

    /**
     * Empties both collections together; selection fields keep their old values.
     */
    public void clearRevisionItems() {
        synchronized(this.revisionsLock) {
            this.revisionItems.clear();
            this.revisions.clear();
        }
    }

    public DocumentItem getLastItem() {
        // Highest revision key, then the first element of its list; after sorting by upload date
        // that is the earliest upload of that revision.
        return this.revisionItems != null && this.revisionItems.size() != 0 ? (DocumentItem)((List)this.revisionItems.get(this.revisionItems.lastKey())).get(0) : null;
    }

    /**
     * With items, the newest revision's first item decides; without items, only a document created
     * through the "NewDoc" method counts as licensed.
     */
    public boolean getLicenseExist() {
        DocumentItem item = this.getLastItem();
        if (item != null) {
            return item.licenseExists();
        } else {
            return "NewDoc".equals(this.methodName);
        }
    }

    /**
     * Runs under the lock, and addRevisionItems also calls it while already holding the lock,
     * which works because Java monitors are reentrant.
     */
    public void sortRevisionItems() {
        if (this.revisionItems != null && this.revisionItems.size() != 0) {
            synchronized(this.revisionsLock) {
                for (Integer rev : this.revisionItems.keySet()) {
                    List<DocumentItem> items = (List)this.revisionItems.get(rev);
                    // Items of each revision are ordered by upload date
                    Collections.sort(items, new Comparator<DocumentItem>() {
                        public int compare(DocumentItem menu1, DocumentItem menu2) {
                            // A null item or a missing upload date compares as equal, and
                            // Collections.sort is stable, so such items keep their relative order.
                            return menu1 != null && menu1.getUploaded() != null && menu2 != null && menu2.getUploaded() != null ? menu1.getUploaded().compareTo(menu2.getUploaded()) : 0;
                        }
                    });
                    this.revisionItems.put(rev, items);
                }
            }

        }
    }

    /**
     * Null or negative revisions and null or empty lists are ignored. For a new revision the
     * passed list itself is stored, and later items for that revision are appended to it. The
     * revision is registered and all lists re-sorted inside the same lock, so readers that lock
     * never see the map and list out of step.
     */
    public void addRevisionItems(Integer revision, List<DocumentItem> items) {
        if (revision == null || revision.intValue() < 0 || items == null || items.size() <= 0) {
            return;
        }

        synchronized(this.revisionsLock) {
            List<DocumentItem> tmpItems = (List)this.revisionItems.get(revision);
            if (tmpItems == null) {
                this.revisionItems.put(revision, items);
            } else {
                tmpItems.addAll(items);
            }

            if (!this.revisions.contains(revision)) {
                this.revisions.add(revision);
            }

            this.sortRevisionItems();
        }
    }

    /**
     * Wraps the item in a new LinkedList so that later appends to this revision go into a growable
     * list.
     */
    public void addRevisionItem(Integer revision, DocumentItem item) {
        if (revision.intValue() >= 0 && item != null) {
            List<DocumentItem> items = new LinkedList();
            items.add(item);
            this.addRevisionItems(revision, items);
        }
    }

    /**
     * removeRevision(Integer) takes the remove(Object) overload, so it deletes the value, not the
     * element at that index.
     */
    public void removeRevision(Integer revision) {
        synchronized(this.revisionsLock) {
            if (this.revisions != null && this.revisions.contains(revision)) {
                this.revisions.remove(revision);
            }

            // When the current revision is removed, it falls back to the highest remaining number,
            // or 0 if none; e.g. with [1, 2, 3] and revision 3, removing 3 leaves revision 2.
            if (this.revision.intValue() == revision) {
                this.revision.set(0);
                if (this.revisions != null && this.revisions.size() > 0) {
                    this.revision.set(Collections.max(this.revisions).intValue());
                }
            }

            if (this.revisionItems != null && this.revisionItems.containsKey(revision)) {
                this.revisionItems.remove(revision);
            }

            // A removed selected revision moves to the fallback revision chosen above.
            if (revision.equals(this.selectedRevision)) {
                this.selectedRevision = this.revision.intValue();
            }

            // Re-reads the selected item list; revision 0 or a missing key leaves no list.
            if (this.selectedRevision != null && this.selectedRevision != 0 && this.revisionItems.containsKey(this.selectedRevision)) {
                this.selectedRevisionItems = (List)this.revisionItems.get(this.selectedRevision);
            } else {
                this.selectedRevisionItems = null;
            }

        }
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares every property object and collection
     * with the original; a failed clone yields null.
     */
    public Object clone() {
        Object result = null;

        try {
            result = super.clone();
        } catch (Exception e) {
            ;
        }

        return result;
    }

    public boolean hasLockedItems() {
        // Folders and documents without items never report locks.
        if (!this.isFolder() && this.revisionItems != null && this.revisionItems.size() != 0) {
            synchronized(this.revisionsLock) {
                // Checks each revision's items and stops at the first locked one, all while
                // holding the lock.
                return this.revisionItems.values().stream().anyMatch((items) -> {
                    return items.stream().anyMatch((item) -> {
                        return item.isLocked();
                    });
                });
            }
        } else {
            return false;
        }
    }

    /**
     * Rebuilds only the localized texts: rights description, size and dates.
     */
    public void updateText() {
        this.updateRightsDescription();
        this.updateSizeProperty();
        this.updateDates();
    }

    /**
     * Both locales are ignored; the texts are rebuilt from TextHelper and Converter.
     */
    public void localeChanged(Locale prevLocale, Locale newlocale) {
        this.updateText();
    }

    @JsonIgnore
    public ResourceAccessInfo getResourceAccess() {
        return this.resourceAccess;
    }

    @JsonIgnore
    public void setResourceAccess(ResourceAccessInfo resourceAccess) {
        this.resourceAccess = resourceAccess;
    }

    /**
     * Owner and remote path are joined with no separator; without both it falls back to fullName,
     * then to Object.toString.
     */
    public String toString() {
        return this.getOwner() != null && this.getRemotePath() != null ? this.getOwner() + this.getRemotePath() : (this.getFullName() != null ? this.getFullName() : super.toString());
    }
}
