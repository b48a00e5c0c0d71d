/*
 * Queue configuration tagged RABBITMQ that adds a virtual host setting, stored in the inherited
 * settings under the VIRTUAL_HOST key through getString and set.
 */
package com.belvivik.common.config.queue;

import com.belvivik.common.enumeration.QueueType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class RabbitQueueConfig extends QueueConfig implements Serializable
    {
    private static final long serialVersionUID = 1L;

    // Rabbit specific
    //      Key for getting/setting the rabbit virtual host
    public static final String VIRTUAL_HOST = "virtual_host";

    public RabbitQueueConfig()
        {
        setType(QueueType.RABBITMQ);
        }

    public RabbitQueueConfig(QueueConfig config)
        {
        super(config);
        setType(QueueType.RABBITMQ);
        }

    /**
     * JsonIgnore on this accessor pair keeps JSON output from gaining a separate virtualHost
     * property.
     */
    @JsonIgnore
    public String getVirtualHost()
        {
        return getString(VIRTUAL_HOST);
        }

    @JsonIgnore
    public void setVirtualHost(String vhost)
        {
        set(VIRTUAL_HOST, vhost);
        }
    }
