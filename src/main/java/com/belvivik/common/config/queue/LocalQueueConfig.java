/*
 * Queue configuration tagged LOCAL with no settings of its own; the copy constructor resets the
 * type after copying, so the copy is tagged LOCAL.
 */
package com.belvivik.common.config.queue;

import com.belvivik.common.enumeration.QueueType;

import java.io.Serializable;

public class LocalQueueConfig extends QueueConfig implements Serializable
    {
    private static final long serialVersionUID = 1L;

    public LocalQueueConfig()
        {
        setType(QueueType.LOCAL);
        }

    public LocalQueueConfig(QueueConfig config)
        {
        super(config);
        setType(QueueType.LOCAL);
        }
    }
