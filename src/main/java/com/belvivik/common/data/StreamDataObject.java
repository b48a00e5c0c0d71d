/*
 * Carries an InputStream supplied by the caller and returns it unchanged from getDataStream, which
 * is kept out of JSON; it is null until setDataStream is called.
 */
package com.belvivik.common.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.InputStream;

public class StreamDataObject extends DataObject {
    protected InputStream inputStream = null;

    @Override
    @JsonIgnore
    public InputStream getDataStream() throws IOException {
        return inputStream;
    }

    public void setDataStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
