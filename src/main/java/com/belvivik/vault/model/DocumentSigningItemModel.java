/*
 * Row model for one signing decision, exposing string properties for a table. The date and
 * decision are kept raw and shown as formatted or localized text; setText rebuilds that text,
 * while signer, revision and comment are set only through their properties.
 */
package com.belvivik.vault.model;

import com.belvivik.vault.i18n.Localizable;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.Converter;

import java.util.Date;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DocumentSigningItemModel implements Localizable {
    private StringProperty signer = new SimpleStringProperty();
    private StringProperty date = new SimpleStringProperty();
    private StringProperty decision = new SimpleStringProperty();
    private StringProperty revision = new SimpleStringProperty();
    private StringProperty signerComment = new SimpleStringProperty();

    private Date _date;
    private String _decision;

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        _date = date;

        // The shown date is always derived from the raw date, never set directly.
        this.date.set(Converter.getDateString(_date));
    }

    public String getDecision() {
        return _decision;
    }

    public void setDecision(String decision) {
        _decision = decision;
        // A decision key with no message is shown as the key.
        this.decision.set(TextHelper.get(_decision));
    }

    @Override
    public void setText() {
        this.date.set(Converter.getDateString(_date));
        this.decision.set(TextHelper.get(_decision));
    }

    public StringProperty dateProperty() {
        return this.date;
    }

    public StringProperty signerProperty() {
        return this.signer;
    }

    public StringProperty revisionProperty() {
        return this.revision;
    }

    public StringProperty decisionProperty() {
        return this.decision;
    }

    public StringProperty signerCommentProperty() { return this.signerComment; }
}
