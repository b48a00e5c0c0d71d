/*
 * Typed view of a JMS queue configuration: both constructors set the type to JMS, and the context
 * factory is read and written through the inherited getString and set calls under the
 * JMS_CONTEXT_FACTORY key.
 */
package com.belvivik.common.config.queue;

import com.belvivik.common.enumeration.QueueType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class JmsQueueConfig extends QueueConfig implements Serializable
    {
    private static final long serialVersionUID = 1L;

    // JMS specific
    //      Key of the JMS context factory setting
    public static final String JMS_CONTEXT_FACTORY = "jms_context_factory";

    public JmsQueueConfig()
        {
        setType(QueueType.JMS);
        }

    /**
     * The type is set after super(config), so a copy made from a config of any type comes out
     * tagged JMS.
     */
    public JmsQueueConfig(QueueConfig config)
        {
        super(config);
        setType(QueueType.JMS);
        }

    @JsonIgnore   
    public String getJmsContextFactory()
        {
        return getString(JMS_CONTEXT_FACTORY);
        }

    @JsonIgnore
    public void setJmsContextFactory(String contextFactory)
        {
        set(JMS_CONTEXT_FACTORY, contextFactory);
        }
    }
