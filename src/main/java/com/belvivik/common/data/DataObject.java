/*
 * Carries a type, an id and an optional byte body, and wraps JsonUtil so whole objects can be
 * turned into JSON bytes, streams or strings and back. Subclasses pick their own type through the
 * two-argument constructor. The raw body is exposed both as a byte array and as a stream, and size
 * reports its length without going through JSON.
 */
package com.belvivik.common.data;

import com.belvivik.common.enumeration.DataObjectType;
import com.belvivik.common.util.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Base data object holding a type, an id and a raw data body.
 */
public class DataObject
    {
    //  Header data
    protected DataObjectType type = DataObjectType.DATA;
    protected String id = null;

    //  Used as a body when encode/decode.
    //  In JSON formatted output, byte array will be base64 encoded string.
    protected byte[] data = null;

    //  Constructors
    public DataObject()
        {
        }

    public DataObject(DataObjectType dataType, String id)
        {
        this.type = dataType;
        this.id = id;
        }

    /**
     * Serializes this whole object, header and base64 body, to JSON in memory and hands the bytes
     * out as a stream; JsonIgnore stops Jackson from treating it as a property.
     */
    @JsonIgnore
    public InputStream getEncodedStream() throws IOException
        {
        byte[] json = JsonUtil.toJson(this);
        InputStream stream = new ByteArrayInputStream(json);
        return stream;
        }

    /**
     * Streams only the raw body; with no body set, the ByteArrayInputStream constructor throws
     * NullPointerException.
     */
    @JsonIgnore
    public InputStream getDataStream() throws IOException
        {
        return new ByteArrayInputStream(getData());
        }

    public static boolean encode(OutputStream stream, DataObject object)
        {
        return JsonUtil.encode(stream, object);
        }

    public static <T extends DataObject> T decode(InputStream input, Class<T> clazz)
        {
        return JsonUtil.decode(input, clazz);
        }

    public static <T extends DataObject> T decode(InputStream input, TypeReference<T> typeRef)
        {
        return JsonUtil.decode(input, typeRef);
        }

    /**
     * Builds a plain DataObject, so a subclass's own fields are not carried over; the body array
     * is copied so the clone and the original can change their bytes independently.
     */
    @Override
    public DataObject clone()
        {
        DataObject clone = new DataObject(type, id);
        if (data != null)
            {
            clone.setData(data.clone());
            }
        return clone;
        }

    //  Getters/setters
    public DataObjectType getType()
        {
        return type;
        }

    public void setType(DataObjectType type)
        {
        this.type = type;
        }

    public String getId()
        {
        return id;
        }

    public void setId(String id)
        {
        this.id = id;
        }

    public void setData(byte[] data)
        {
        this.data = data;
        }

    /**
     * Returns 0 when no body is set, so callers need no null check; FileList overrides this to
     * count files instead.
     */
    @JsonIgnore
    public int size()
        {
        if (data == null)
            {
            return 0;
            }
        else
            {
            return data.length;
            }
        }

    public byte[] getData()
        {
        return data;
        }

    //  Json class serializer wrappers
    public static String toJsonString(DataObject object)
        {
        if (object == null)
            {
            return null;
            }

        return JsonUtil.toJsonString(object);
        }

    public static <T extends DataObject> T fromJsonString(String json, Class<T> clazz)
        {
        return JsonUtil.forJsonString(json, clazz);
        }

    public static <T extends DataObject> T fromJsonString(String json, TypeReference<T> typeRef)
        {
        return JsonUtil.forJsonString(json, typeRef);
        }

    //  Support functions
    public static Date convertDate(Date date)
        {
        if (date == null)
            {
            return null;
            }

        long time = date.getTime();
        if (time <= 0L)
            {
            return null;
            }
        return date;
        }
    }
