/*
 * Holds one document item's metadata as JavaFX properties so views can bind to it, and keeps raw
 * size and Date values alongside. Size and the three dates each have a display string that is
 * rebuilt from the raw value: the setters refresh the text after storing a value, and updateText
 * or a locale change rebuilds all of it. Lock queries read the status strings "LOCKED", "PENDING"
 * and "NORMAL". When a parent Document is linked, locking and unlocking also depend on whether it
 * is lockable. The linked Document and the derived flags are left out of Jackson JSON.
 */
package com.belvivik.vault.document;

import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.util.Converter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DocumentItem implements LocaleChangeListener {

	private static final long serialVersionUID	= 1L;
	private IntegerProperty	revision			= new SimpleIntegerProperty();
	private StringProperty	format				= new SimpleStringProperty();
	private StringProperty	extension			= new SimpleStringProperty();
	private StringProperty	fileIconPath		= new SimpleStringProperty();
	/**
	 * Raw size behind sizeProp; it stays null until setSize receives a non-null value.
	 */
	private Long			size;
	private StringProperty	sizeProp			= new SimpleStringProperty();
	/**
	 * Each Date field is paired with a StringProperty holding its formatted text, and that text
	 * changes only through updateDates.
	 */
	private Date			createdDate;
	private StringProperty	created				= new SimpleStringProperty();
	private Date			lastModifiedDate;
	private StringProperty	lastModified		= new SimpleStringProperty();
	private Date			uploadedDate;
	private StringProperty	uploaded			= new SimpleStringProperty();
	private StringProperty	itemType			= new SimpleStringProperty();
	private StringProperty	creator				= new SimpleStringProperty();
	private StringProperty	itemId				= new SimpleStringProperty();
	private StringProperty	description			= new SimpleStringProperty();
	private StringProperty	status				= new SimpleStringProperty();
	private boolean			licenseExists;
	/**
	 * Kept out of Jackson JSON so the item serializes without its parent Document.
	 */
	@JsonIgnore
	private Document		document;

	public int getRevision() {
		return revision.get();
	}

	public void setRevision(final int revision) {
		this.revision.set(revision);
	}

	public IntegerProperty revisionProperty() {
		return revision;
	}

	public String getFormat() {
		return format.get();
	}

	public void setFormat(final String format) {
		this.format.set(format);
	}

	public StringProperty formatProperty() {
		return format;
	}

	public String getExtension() {
		return extension.get();
	}

	public void setExtension(final String extension) {
		this.extension.set(extension);
	}

	public StringProperty extensionProperty() {
		return extension;
	}

	public String getFileIconPath() {
		return fileIconPath.getValue();
	}

	public void setFileIconPath(final String fileIconPath) {
		this.fileIconPath.setValue(fileIconPath);
	}

	public StringProperty fileIconPathProperty() {
		return fileIconPath;
	}

	/**
	 * Reports 0 rather than null before any size has been set.
	 */
	public Long getSize() {
		return size == null ? 0L : size;
	}

	public void setSize(final Long size) {
		// A null argument is ignored, so an existing size cannot be cleared this way, and the
		// display text is rebuilt only when a value is stored.
		if (size != null && this.size != size) {
			this.size = size;
			updateSizeProperty();
		}
	}

	private void updateSizeProperty() {
		sizeProp.setValue(Converter.getSizeString(size));
	}

	public StringProperty sizeProperty() {
		return sizeProp;
	}

	public Date getCreated() {
		return createdDate;
	}

	/**
	 * Every date setter calls updateDates, which reformats all three dates, not only the one that
	 * changed.
	 */
	public void setCreated(final Date createdDate) {
		this.createdDate = createdDate;
		updateDates();
	}

	public StringProperty createdDateProperty() {
		return created;
	}

	public Date getLastModified() {
		return lastModifiedDate;
	}

	public void setLastModified(final Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
		updateDates();
	}

	public StringProperty lastModifiedDateProperty() {
		return lastModified;
	}

	public Date getUploaded() {
		return uploadedDate;
	}

	public void setUploaded(final Date uploadedDate) {
		this.uploadedDate = uploadedDate;
		updateDates();
	}

	public StringProperty uploadedDateProperty() {
		return uploaded;
	}

	public String getItemType() {
		return itemType.getValue();
	}

	public void setItemType(final String itemType) {
		this.itemType.setValue(itemType);
	}

	public StringProperty itemTypeProperty() {
		return itemType;
	}

	public String getCreator() {
		return creator.getValue();
	}

	public void setCreator(final String creator) {
		this.creator.setValue(creator);
	}

	public StringProperty creatorProperty() {
		return creator;
	}

	public String getItemId() {
		return itemId.getValue();
	}

	public void setItemId(final String itemId) {
		this.itemId.setValue(itemId);
	}

	public StringProperty itemIdProperty() {
		return itemId;
	}

	public String getDescription() {
		return description.getValue();
	}

	public void setDescription(final String description) {
		this.description.setValue(description);
	}

	public StringProperty descriptionProperty() {
		return description;
	}

	public String getStatus() {
		return status.getValue();
	}

	public void setStatus(final String status) {
		this.status.setValue(status);
	}

	public StringProperty statusProperty() {
		return status;
	}

	public boolean licenseExists() {
		return licenseExists;
	}

	public void setLicenseExists(final boolean licenseExists) {
		this.licenseExists = licenseExists;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(final Document document) {
		this.document = document;
	}

	@JsonIgnore
	public boolean isLocked() {
		return "LOCKED".equals(status.getValue());
	}

	@JsonIgnore
	public boolean isPending() {
		return "PENDING".equals(status.getValue());
	}

	@JsonIgnore
	public boolean canLock() {
		// With no Document linked, only the status decides; otherwise the Document must also
		// report isLockable. For example, status "NORMAL" with a non-lockable Document gives
		// false.
		return (document == null || document.isLockable()) && "NORMAL".equals(status.getValue());
	}

	@JsonIgnore
	public boolean canUnlock() {
		return (document == null || document.isLockable()) && "LOCKED".equals(status.getValue());
	}

	/**
	 * Builds "date time" strings. The date part uses MEDIUM style in the manager's active locale.
	 * getTimeInstance(SHORT) is called without a locale, so the time part follows the JVM default
	 * locale. A null Date yields an empty string.
	 */
	private void updateDates() {
		final DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM,
				ResourceBundleManager.getInstance().getActiveLocale());
		created.setValue(createdDate == null ? "" : formatter.format(createdDate) + " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(createdDate));
		lastModified.setValue(lastModifiedDate == null ? "" : formatter.format(lastModifiedDate) + " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(lastModifiedDate));
		uploaded.setValue(uploadedDate == null ? "" : formatter.format(uploadedDate) + " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(uploadedDate));
	}

	/**
	 * Rebuilds the size and date text from the stored raw values without changing them.
	 */
	public void updateText() {
		updateSizeProperty();
		updateDates();
	}

	@Override
	public void localeChanged(final Locale oldLocale, final Locale newLocale) {
		updateText();
	}
}
