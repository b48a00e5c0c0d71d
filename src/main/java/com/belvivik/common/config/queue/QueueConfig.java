package com.belvivik.common.config.queue;

import com.belvivik.common.data.Bundle;
import com.belvivik.common.enumeration.QueueType;
import com.belvivik.common.security.DHKeyInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.net.URI;

public class QueueConfig extends Bundle implements Serializable
    {
    private static final long serialVersionUID = 1L;

    //      Queue type enumeration: QueueType
    public static final String QUEUE_TYPE = "queue_type";

    //      Queue name
    public static final String QUEUE_NAME = "queue_name";

    //      Indicates if the queue connection is secure
    public static final String SECURE_QUEUE = "secure_queue";

    //      Keys used for encryption/decryption:
    //          self_key - our own key.
    //          peer_key - key used by our peer(s).
    public static final String SELF_KEY = "self_key";
    public static final String PEER_KEY = "peer_key";

    //      Queue server host addr
    public static final String HOST = "host";

    //      Queue server access port
    public static final String PORT = "port";

    //      Username for accessing the queue
    public static final String USERNAME = "username";

    //      Password for accessing the queue
    public static final String PASSWORD = "password";

    //      Queue connection url.
    public static final String HOST_URL = "url";

    //      Queue connection uri.
    public static final String HOST_URI = "uri";

    public QueueConfig()
        {
        }

    public QueueConfig(QueueConfig config)
        {
        super(config);
        }

    @JsonIgnore
    public String getHost()
        {
        return getString(HOST);
        }

    @JsonIgnore
    public void setHost(String host)
        {
        set(HOST, host);
        }

    @JsonIgnore
    public int getPort()
        {
        return getInt(PORT, 0);
        }

    @JsonIgnore
    public void setPort(int port)
        {
        set(PORT, port);
        }

    @JsonIgnore
    public String getUsername()
        {
        return getString(USERNAME);
        }

    @JsonIgnore
    public void setUsername(String username)
        {
        set(USERNAME, username);
        }

    @JsonIgnore
    public String getPassword()
        {
        return getString(PASSWORD);
        }

    @JsonIgnore
    public void setPassword(String password)
        {
        set(PASSWORD, password);
        }

    //      Connection url
    @JsonIgnore
    public String getUrl()
        {
        return getString(HOST_URL);
        }

    @JsonIgnore
    public void setUrl(String url)
        {
        set(HOST_URL, url);
        }

    //      Connection uri
    @JsonIgnore
    public URI getUri()
        {
        return get(HOST_URI, URI.class);
        }

    @JsonIgnore
    public void setUri(URI uri)
        {
        set(HOST_URI, uri);
        }

    //      Get the queue type
    @JsonIgnore
    public QueueType getType()
        {
        return get(QUEUE_TYPE, QueueType.class);
        }

    //      Set the queue type. See QueueType enumeration for currently supported types.
    @JsonIgnore
    public void setType(QueueType type)
        {
        set(QUEUE_TYPE, type);
        }

    //      Get the queue name
    @JsonIgnore
    public String getName()
        {
        return getString(QUEUE_NAME);
        }

    //      Set the queue name.
    @JsonIgnore
    public void setName(String name)
        {
        set(QUEUE_NAME, name);
        }

    //      Get the secure queue flag
    @JsonIgnore
    public boolean isSecureQueue()
        {
        return getBoolean(SECURE_QUEUE, false);
        }

    //      Set the secure flag.
    @JsonIgnore
    public void setSecureQueue(boolean secureQueue)
        {
        set(SECURE_QUEUE, secureQueue);
        }

    @JsonIgnore
    public DHKeyInfo getSelfKey()
        {
        return get(SELF_KEY, DHKeyInfo.class);
        }

    @JsonIgnore
    public void setSelfKey(DHKeyInfo value)
        {
        set(SELF_KEY, value);
        }

    @JsonIgnore
    public DHKeyInfo getPeerKey()
        {
        return get(PEER_KEY, DHKeyInfo.class);
        }

    @JsonIgnore
    public void setPeerKey(DHKeyInfo value)
        {
        set(PEER_KEY, value);
        }
    }
