/*
 * Row model for one document history event, exposing JavaFX properties for binding into a table.
 * Plain values such as name, user, path and address go straight into their properties, while the
 * event date, type and status are also kept raw, and their properties hold derived text: a
 * formatted date and localized strings from TextHelper, which falls back to the key. setText
 * recomputes those three derived properties from the raw values, so the row shows current text
 * again after the locale changes.
 */
package com.belvivik.vault.model;

import com.belvivik.vault.i18n.Localizable;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.Converter;

import java.util.Date;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DocumentHistoryItemModel implements Localizable {
    private StringProperty documentName = new SimpleStringProperty();
    private StringProperty username = new SimpleStringProperty();
    private StringProperty type = new SimpleStringProperty();
    private StringProperty status = new SimpleStringProperty();
    private StringProperty timestamp = new SimpleStringProperty();
    /**
     * Starts at 0 as a SimpleIntegerProperty and keeps its last value when a null revision is set.
     */
    private IntegerProperty revision = new SimpleIntegerProperty();
    private StringProperty format = new SimpleStringProperty();
    private StringProperty path = new SimpleStringProperty();
    private StringProperty ipAddress = new SimpleStringProperty();

    /**
     * Raw date and keys kept beside the shown text so setText can rebuild it.
     */
    private Date eventDate;
    private String _type;
    private String _status;

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;

        // The shown timestamp is only ever derived from the date through Converter.getDateString.
        this.timestamp.set(Converter.getDateString(eventDate));
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
        // A type key with no message is shown as the key itself.
        this.type.set(TextHelper.get(_type));
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        this._status = status;
        this.status.set(TextHelper.get(_status));
    }

    public String getDocumentName() {
        return documentName.get();
    }

    public void setDocumentName(String documentName) {
        this.documentName.set(documentName);
    }

    public String getUsername() {
        return username.get();
    }

    public void setUsername(String username) {
        this.username.set(username);
    }

    /**
     * Always returns a value, because the property holds a primitive int.
     */
    public Integer getRevision() {
        return revision.get();
    }

    public void setRevision(Integer revision) {
        // Null is ignored instead of unboxed, which would throw.
        if (revision == null) return;
        this.revision.set(revision);
    }

    public String getFormat() {
        return format.get();
    }

    public void setFormat(String format) {
        this.format.set(format);
    }

    public String getPath() { return this.path.get(); }

    public void setPath(String path) { this.path.set(path); }

    public void setIpAddress(String ipAddress) { this.ipAddress.set(ipAddress); }

    public String getIpAddress() { return this.ipAddress.get(); }

    @Override
    public void setText() {
        this.timestamp.set(Converter.getDateString(eventDate));
        this.type.set(TextHelper.get(_type));
        this.status.set(TextHelper.get(_status));
    }

    public StringProperty documentNameProperty() {
        return this.documentName;
    }

    public StringProperty usernameProperty() {
        return this.username;
    }

    public StringProperty typeProperty() {
        return this.type;
    }

    public StringProperty statusProperty() {
        return  this.status;
    }

    public StringProperty eventDateProperty() {
        // Returns the formatted date text, not the Date; sorting on it orders by string.
        return this.timestamp;
    }

    public IntegerProperty revisionProperty() {
        return this.revision;
    }

    public StringProperty formatProperty() {
        return this.format;
    }

    public StringProperty pathProperty() { return this.path; }

    public StringProperty ipAddressProperty() { return this.ipAddress; }
}
