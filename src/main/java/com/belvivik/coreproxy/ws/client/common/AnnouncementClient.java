/*
 * Configures EntityClient for the "announcement" entity; the empty anonymous TypeReference
 * subclass keeps EntityServiceResult.Read<AnnouncementInfo> available as a full runtime type for
 * Jackson deserialization.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.ws.criteria.AnnouncementCriteria;
import com.belvivik.coreproxy.ws.data.AnnouncementInfo;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.fasterxml.jackson.core.type.TypeReference;

public class AnnouncementClient extends EntityClient<AnnouncementInfo, AnnouncementCriteria> {

    public AnnouncementClient() {
        super("announcement", AnnouncementInfo.class, AnnouncementCriteria.class,
                new TypeReference<EntityServiceResult.Read<AnnouncementInfo>>() {
                });
    }

}
