/*
 * Holds one user activity entry for JavaFX table binding. The date, type and status are kept raw
 * in plain fields, and their display strings sit in string properties built through Converter and
 * TextHelper. The endpoint id, IP address and asset tag go straight into properties with no
 * conversion. setText rebuilds the three derived strings from the raw fields, which is why the raw
 * values are kept alongside the properties.
 */
package com.belvivik.vault.model;

import com.belvivik.vault.i18n.Localizable;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.Converter;

import java.util.Date;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class UserActivityItemModel implements Localizable {
    private StringProperty type = new SimpleStringProperty();
    private StringProperty status = new SimpleStringProperty();
    private StringProperty timestamp = new SimpleStringProperty();
    private StringProperty ipAddress = new SimpleStringProperty();
    private StringProperty endpointId = new SimpleStringProperty();
    private StringProperty endpointAssetTag = new SimpleStringProperty();

    /**
     * Raw values behind the timestamp, type and status properties; setText reads these, so they
     * must stay in step with the setters.
     */
    private Date _date;
    private String _type;
    private String _status;

    public Date getDate(){
        return _date;
    }
    public void setDate(Date date){
        _date = date;
        // The displayed timestamp is derived at set time; the getter returns the stored Date, not
        // the formatted text.
        timestamp.set(Converter.getDateString(_date));
    }

    public String getType(){
        return _type;
    }
    public void setType(String value){
        _type = value;
        // The property holds the TextHelper result for the raw value, while getType returns the
        // raw value.
        type.set(TextHelper.get(_type));
    }

    public String getStatus(){
        return _status;
    }
    public void setStatus(String value){
        _status = value;
        status.set(TextHelper.get(_status));
    }

    public String getEndpointId() {
        // These three fields have no raw copy, so the property value is the only state.
        return endpointId.get();
    }
    public void setEndpointId(String value){
        endpointId.set(value);
    }

    public String getIpAddress() {
        return ipAddress.get();
    }
    public void setIpAddress(String value){
        ipAddress.set(value);
    }

    public String getEndpointAssetTag(){
        return endpointAssetTag.get();
    }
    public void setEndpointAssetTag(String value){
        endpointAssetTag.set(value);
    }

    @Override
    public void setText(){
        // Recomputes all three derived strings from the stored raw values without touching the
        // endpoint or IP fields.
        timestamp.set(Converter.getDateString(_date));
        type.set(TextHelper.get(_type));
        status.set(TextHelper.get(_status));
    }

    public StringProperty typeProperty() {
        return type;
    }
    public StringProperty statusProperty() {
        return status;
    }
    public StringProperty timestampProperty() {
        return timestamp;
    }
    public StringProperty endpointIdProperty() {
        return endpointId;
    }
    public StringProperty ipAddressProperty() {
        return ipAddress;
    }
    public StringProperty endpointAssetTagProperty() {
        return endpointAssetTag;
    }
}
