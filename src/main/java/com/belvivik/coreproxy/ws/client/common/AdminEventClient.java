/*
 * Binds the generic EntityClient to the "adminEvent" entity with its info and criteria classes,
 * and passes an anonymous TypeReference so Jackson keeps the generic read-result type at runtime.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.ws.criteria.AdminEventCriteria;
import com.belvivik.coreproxy.ws.data.AdminEventInfo;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.fasterxml.jackson.core.type.TypeReference;

public class AdminEventClient extends EntityClient<AdminEventInfo, AdminEventCriteria> {

    public AdminEventClient() {
        super("adminEvent", AdminEventInfo.class, AdminEventCriteria.class,
                new TypeReference<EntityServiceResult.Read<AdminEventInfo>>() {
                });
    }

}
