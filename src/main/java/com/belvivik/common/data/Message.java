/*
 * Message with a byte body, a reply-to queue name, an external reference and an encrypted flag,
 * built fluently through with-methods that return this. Constructors and withId fill a random UUID
 * when no id is given. The body can be set from raw bytes, from a string as UTF-8, or from any
 * object serialized to JSON, and read back raw or parsed into a type by JsonUtil.
 */
package com.belvivik.common.data;

import com.belvivik.common.util.FileUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.UUID;

public class Message extends IdObject
    {
    //  true if body is encrypted
    private boolean encrypted = false;
    //  Contains the message body - usually a json string
    private byte[] body;
    //  Target queue to send the reply to
    private String replyTo;
    //  External reference id
    private String reference;

    //  Constructors
    public Message()
        {
        super();
        initId();
        }

    public Message(String id)
        {
        super(id);
        initId();
        }

    /**
     * Called from both constructors and withId so a null or empty id is replaced; for example, new
     * Message("") gets a fresh UUID string.
     */
    private void initId()
        {
        //  Fix id, if not set
        if (StringUtil.isNullOrEmpty(this.id))
            {
            //  Initialize the message id with a random UUID
            setId(UUID.randomUUID().toString());
            }
        }

    //  String storing external reference id.
    public String getReference()
        {
        return reference;
        }

    public void setReference(String reference)
        {
        this.reference = reference;
        }

    //  Object interfaces
    @Override
    public String toString()
        {
        //  Returns the message as a JSON string.
        return JsonUtil.toJsonString(this);
        }

    /**
     * Two messages are equal only when their ids match and FileUtil.compare reports their bodies
     * the same; replyTo, reference and the encrypted flag are ignored.
     */
    @Override
    public boolean equals(Object rhs)
        {
        if (rhs != null && rhs instanceof Message)
            {
            Message rightObject = (Message) rhs;
            if (this.getId().equals(rightObject.getId()))
                {
                if (FileUtil.compare(this.getBody(), rightObject.getBody()))
                    {
                    return true;
                    }
                }
            }
        return false;
        }

    public boolean isEncrypted()
        {
        return this.encrypted;
        }

    public void setEncrypted(boolean encrypted)
        {
        this.encrypted = encrypted;
        }

    @JsonIgnore
    public Message withEncrypted(boolean encrypted)
        {
        this.setEncrypted(encrypted);
        return this;
        }

    public Message withId(String id)
        {
        setId(id);
        initId();
        return this;
        }

    public String getReplyTo()
        {
        return replyTo;
        }

    public void setReplyTo(String replyTo)
        {
        this.replyTo = replyTo;
        }

    public Message withReplyTo(String replyTo)
        {
        this.setReplyTo(replyTo);
        return this;
        }

    /**
     * Pins the JSON name body to the byte array accessors; the String and Object setters are
     * JsonIgnore'd, so Jackson sees one body property.
     */
    @JsonProperty("body")
    public byte[] getBody()
        {
        return body;
        }

    /**
     * Parses the body bytes as JSON into the given class; a null class returns null without
     * calling JsonUtil.
     */
    public <T> T getBody(Class<T> clazz)
        {
        if (clazz == null)
            {
            return null;
            }

        return JsonUtil.forJsonString(body, clazz);
        }

    public <T> T getBody(TypeReference<T> typeRef)
        {
        if (typeRef == null)
            {
            return null;
            }

        return JsonUtil.forJsonString(body, typeRef);
        }

    @JsonProperty("body")
    public void setBody(byte[] body)
        {
        this.body = body;
        }

    public Message withBody(byte[] body)
        {
        this.setBody(body);
        return this;
        }

    /**
     * A null string leaves the existing body untouched, unlike setBody(byte[]), which stores null;
     * if UTF-8 encoding fails, the platform default charset is used.
     */
    @JsonIgnore
    public void setBody(String body)
        {
        if (body != null)
            {
            try
                {
                this.body = body.getBytes("utf-8");
                }
            catch (Exception e)
                {
                this.body = body.getBytes();
                }
            }
        }

    public Message withBody(String body)
        {
        this.setBody(body);
        return this;
        }

    /**
     * Overloads are chosen by static type, so a String held in an Object variable lands here and
     * is stored as a quoted JSON string; null keeps the current body.
     */
    @JsonIgnore
    public void setBody(Object object)
        {
        if (object != null)
            {
            this.body = JsonUtil.toJson(object);
            }
        }

    public Message withBody(Object object)
        {
        this.setBody(object);
        return this;
        }

    @JsonIgnore
    public int getBodyLength()
        {
        return (body == null ? 0 : body.length);
        }
    }
