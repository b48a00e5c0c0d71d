package com.belvivik.common.config.queue;

import com.belvivik.common.enumeration.QueueType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SqsQueueConfig extends QueueConfig implements Serializable
    {
    private static final long serialVersionUID = 1L;

    // Aws SQS access specific
    public static final String ACCESS_KEY_ID = "access_key_id";
    public static final String ACCESS_KEY = "access_key";

    // Aws SQS operation parameters
    public static final String REGION = "region";

    // Value in seconds between 0 and 43200 (12 hours)
    public static final String VISIBILITY_TIME_OUT = "visibility_time_out";

    //      Maximum number of messages that should be returned.
    public static final String MAX_NUM_MESSAGES = "max_num_messages";

    // Value between 0-20 seconds (long poll)
    //      Maximum number of seconds to wait for a message.
    public static final String RECEIVE_WAIT_TIME = "receive_wait_time";

    public SqsQueueConfig()
        {
        setType(QueueType.SQS);
        }

    public SqsQueueConfig(QueueConfig config)
        {
        super(config);
        setType(QueueType.SQS);
        }

    //      AWS region name
    @JsonIgnore
    public void setRegion(String region)
        {
        set(REGION, region);
        }

    @JsonIgnore
    public String getRegion()
        {
        return getString(REGION);
        }

    //      AWS access id
    @JsonIgnore
    public String getAccessKeyId()
        {
        return getString(ACCESS_KEY_ID);
        }

    @JsonIgnore
    public void setAccessKeyId(String keyId)
        {
        set(ACCESS_KEY_ID, keyId);
        }

    //      AWS secret access key
    @JsonIgnore
    public String getAccessKey()
        {
        return getString(ACCESS_KEY);
        }

    @JsonIgnore
    public void setAccessKey(String key)
        {
        set(ACCESS_KEY, key);
        }

    //      Sets the duration of Visibility Time Out interval
    //          This value is the duration in seconds between 0 and 43200 (12 hours)
    //          for which Amazon SQS prevents other consumers from receiving and processing
    //          the message.
    @JsonIgnore
    public void setVisibilityTimeOut(Integer visibilityTimeOut)
        {
        set(VISIBILITY_TIME_OUT, visibilityTimeOut);
        }

    @JsonIgnore
    public Integer getVisibilityTimeOut()
        {
        return getInteger(VISIBILITY_TIME_OUT);
        }

    //      Sets the maximum number of messages returned by the request.
    @JsonIgnore
    public void setMaxNumMessages(Integer maxNumMessages)
        {
        set(MAX_NUM_MESSAGES, maxNumMessages);
        }

    //      Returns the number of messages requested, or null if not set.
    @JsonIgnore
    public Integer getMaxNumMessages()
        {
        return getInteger(MAX_NUM_MESSAGES);
        }

    //      Sets the duration (in seconds) for which the call should wait for a message to arrive
    //          in the queue before returning.
    @JsonIgnore
    public void setReceiveWaitTime(Integer waitTime)
        {
        set(RECEIVE_WAIT_TIME, waitTime);
        }

    //      Returns the receive wait time in seconds, or null if not set.
    @JsonIgnore
    public Integer getReceiveWaitTime()
        {
        return getInteger(RECEIVE_WAIT_TIME);
        }
    }
