/*
 * Client for user messages: it counts and lists them, creates one, changes the status of one or
 * many, and deletes one or many. The list reply brings the messages together with maps of users
 * and profiles keyed by id. list links each message to the user objects for its owner, sender and
 * recipient. The batch forms of status change and delete do not loop; they serialize the id list
 * to a JSON string and pass it through the single-id form as its id. Every method warns in the log
 * and sets status to 100002 when its required input is missing.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.enumeration.MessageStatus;
import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.MessageCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.MessageInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.common.MessageServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.MessageServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageClient extends AuthenticatedServiceClient implements Queriable<MessageInfo, MessageCriteria> {
    private static final Logger logger = LogManager.getLogger(MessageClient.class);

    public MessageClient() {}

    @Override
    public Long getCount(MessageCriteria criteria) {
        if(criteria == null) {
            logger.warn("No criteria.");
            status = 100002;
            return null;
        }
        // Offset and limit are set to 0 only while the count request is sent, then restored;
        // offset 30 and limit 15 go out as 0 and 0 and come back as 30 and 15.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        MessageServiceRequest.Read request = new MessageServiceRequest.Read();
        request.setCriteria(criteria);
        MessageServiceResult.Read result = getResult(request, MessageServiceResult.Read.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);
        return result == null ? null : result.total;
    }

    @Override
    public List<MessageInfo> list(MessageCriteria criteria) {
        if(criteria == null) {
            logger.warn("No criteria.");
            status = 100002;
            return null;
        }
        MessageServiceRequest.Read request = new MessageServiceRequest.Read();
        request.setCriteria(criteria);
        MessageServiceResult.Read result = getResult(request, MessageServiceResult.Read.class);
        if(result == null || result.messages == null) return null;

        if(result.users != null) {
            // Profiles are set on the shared UserInfo objects, so every message that points at a
            // user also sees that user's profile.
            if(result.profiles != null)
                for(UserInfo info : result.users.values()) info.setProfile(result.profiles.get(info.getId()));

            for(MessageInfo info : result.messages) {
                // Each of the three lookups yields null when its id is absent from the users map.
                info.setUserInfo(result.users.get(info.getUserId()));
                info.setSenderInfo(result.users.get(info.getSender()));
                info.setRecipientInfo(result.users.get(info.getRecipient()));
            }
        }

        return result.messages;
    }

    public boolean create(MessageInfo info) {
        if(info == null) {
            logger.warn("Message cannot be null.");
            status = 100002;
            return false;
        }
        MessageServiceRequest.Create request = new MessageServiceRequest.Create();
        request.setMessage(info);
        MessageServiceResult.Create result = getResult(request, MessageServiceResult.Create.class);
        return (result != null && result.status == 0);
    }

    public boolean updateMessageStatus(List<String> ids, MessageStatus status) {
        if(CollectionUtil.isNullOrEmpty(ids)) {
            logger.warn("ID cannot be null/empty.");
            // The parameter status shadows the inherited field, so the field is reached through
            // this.
            this.status = 100002;
            return false;
        }
        // The whole list travels as one JSON array string in the id slot, so ids a and b reach the
        // service as a single id value.
        return updateMessageStatus(JsonUtil.toJsonString(ids), status);
    }

    public boolean updateMessageStatus(String id, MessageStatus status) {
        if(StringUtil.isNullOrEmpty(id)) {
            logger.warn("ID cannot be null/empty.");
            this.status = 100002;
            return false;
        }
        MessageServiceRequest.Update request = new MessageServiceRequest.Update();
        request.setId(id);
        request.setStatus(status);
        MessageServiceResult.Update result = getResult(request, MessageServiceResult.Update.class);
        return (result != null && result.status == 0);
    }

    public boolean delete(List<String> ids) {
        if(CollectionUtil.isNullOrEmpty(ids)) {
            logger.warn("ID cannot be null/empty.");
            status = 100002;
            return false;
        }
        // Same approach as the batch status change: the list is serialized to JSON and passed to
        // delete(String) as one id.
        return delete(JsonUtil.toJsonString(ids));
    }

    public boolean delete(String id) {
        if(StringUtil.isNullOrEmpty(id)) {
            logger.warn("ID cannot be null/empty.");
            status = 100002;
            return false;
        }
        MessageServiceRequest.Delete request = new MessageServiceRequest.Delete();
        request.setId(id);
        MessageServiceResult.Delete result = getResult(request, MessageServiceResult.Delete.class);
        return (result != null && result.status == 0);
    }
}
