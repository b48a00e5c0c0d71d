/*
 * Binds the generic EntityClient to user events: the constructor passes the entity name
 * "userEvent", the info and criteria classes, and a TypeReference for reading
 * EntityServiceResult.Read of UserEventInfo.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.ws.criteria.UserEventCriteria;
import com.belvivik.coreproxy.ws.data.UserEventInfo;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.fasterxml.jackson.core.type.TypeReference;

public class UserEventClient extends EntityClient<UserEventInfo, UserEventCriteria> {

    public UserEventClient() {
        super("userEvent", UserEventInfo.class, UserEventCriteria.class, new TypeReference<EntityServiceResult.Read<UserEventInfo>>() {});
    }
}
