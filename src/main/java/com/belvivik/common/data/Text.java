/*
 * Holds mutable text in a StringBuffer, and bases equality, copying and string form on the
 * buffer's current contents. The buffer field is excluded from JSON, so the text is carried
 * through getText/setText instead.
 */
package com.belvivik.common.data;

import com.belvivik.common.enumeration.DataObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties("buf")
public class Text extends DataObject {
    protected StringBuffer buf = new StringBuffer();

    public Text() {
        type = DataObjectType.TEXT;
    }

    public Text(String text) {
        type = DataObjectType.TEXT;
        // StringBuffer.append turns a null argument into the four characters null rather than
        // failing.
        buf.append(text);
    }

    public Text(String id, String text) {
        type = DataObjectType.TEXT;
        this.id = id;
        buf.append(text);
    }

    @JsonIgnore
    public StringBuffer getBuffer() {
        return buf;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {return false;}

        if(obj.getClass() != getClass()) {return false;}

        // Equality compares only the text, not the id, and requires the exact same class, so a
        // subclass instance never equals a Text.
        return ((Text)obj).toString().equals(buf.toString());
    }

    @Override
    public Text clone() {
        // The copy gets its own buffer, so later edits to either object do not affect the other.
        return new Text(id, buf.toString());
    }

    @Override
    public String toString() {
        return buf.toString();
    }

    public String getText() {
        return buf.toString();
    }

    public void setText(String text) {
        // Replaces the buffer instead of appending, so a buffer obtained earlier from getBuffer no
        // longer tracks this object; a null argument throws NullPointerException.
        this.buf = new StringBuffer(text);
    }
}
