/*
 * Generic client that serves any entity kind through one entity service, tagging each read,
 * create, update and delete request with entityName to say which kind is meant. dataType and
 * criteriaType go into the request objects. readTypeRef lets getResult deserialize the read reply
 * with its list typed as T, which a plain class literal cannot express for a generic type. The
 * four constructor arguments are fixed once per instance. Every method then follows the same
 * build, send, unwrap pattern, logging a warning and setting status to 100002 on missing input.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.data.IdObject;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.ListCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntityClient<T extends IdObject, C extends ListCriteria> extends AuthenticatedServiceClient implements Queriable<T, C> {
    private static final Logger logger = LogManager.getLogger(EntityClient.class);
    protected String entityName;
    protected Class<T> dataType;
    protected Class<C> criteriaType;
    /**
     * Full generic type of the read reply, needed because the type argument T of
     * EntityServiceResult.Read is not available at runtime.
     */
    protected TypeReference<EntityServiceResult.Read<T>> readTypeRef;

    public EntityClient(String entityName, Class<T> dataType, Class<C> criteriaType, TypeReference<EntityServiceResult.Read<T>> readTypeRef) {
        this.entityName = entityName;
        this.dataType = dataType;
        this.criteriaType = criteriaType;
        this.readTypeRef = readTypeRef;
    }

    @Override
    public Long getCount(C criteria) {
        if(criteria == null) {
            logger.warn("Criteria cannot be null");
            status = 100002;
            return null;
        }
        // Offset and limit are zeroed only for the count request and put back afterwards; for
        // example, offset 40 and limit 20 become 0 and 0, then 40 and 20 again.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        EntityServiceRequest.Read request = new EntityServiceRequest.Read(criteriaType);
        request.setEntityName(entityName);
        request.setCriteria(criteria);

        EntityServiceResult.Read result = getResult(request, readTypeRef);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        return result == null ? null : result.total;
    }

    @Override
    public List<T> list(C criteria) {
        if(criteria == null) {
            logger.warn("Criteria cannot be null");
            status = 100002;
            return null;
        }
        EntityServiceRequest.Read request = new EntityServiceRequest.Read(criteriaType);
        request.setEntityName(entityName);
        request.setCriteria(criteria);
        EntityServiceResult.Read result = getResult(request, readTypeRef);
        return result == null ? null : result.list;
    }

    public String create(T object) {
        if(object == null) {
            logger.warn("Data info cannot be null.");
            status = 100002;
            return null;
        }
        EntityServiceRequest.Create request = new EntityServiceRequest.Create(dataType);
        request.setEntityName(entityName);
        request.setInfo(object);
        EntityServiceResult.Create result = getResult(request, EntityServiceResult.Create.class);
        // Any non-null reply counts as success here: the returned id is copied into the object and
        // also returned.
        if(result != null) {
            object.setId(result.id);
            return result.id;
        }
        return null;
    }

    public boolean update(String id, T object) {
        if(StringUtil.isNullOrEmpty(id) || object == null) {
            logger.warn("Data ID/info cannot be null.");
            status = 100002;
            return false;
        }

        EntityServiceRequest.Update request = new EntityServiceRequest.Update(dataType);
        request.setEntityName(entityName);
        request.setId(id);
        request.setInfo(object);
        EntityServiceResult.Update result = getResult(request, EntityServiceResult.Update.class);
        // Both update and delete succeed only on a reply with status 0; a missing reply gives
        // false.
        return (result != null && result.status == 0);
    }

    public boolean delete(String id) {
        if(StringUtil.isNullOrEmpty(id)) {
            logger.warn("Data ID cannot be null.");
            status = 100002;
            return false;
        }
        EntityServiceRequest.Delete request = new EntityServiceRequest.Delete();
        request.setEntityName(entityName);
        request.setId(id);

        EntityServiceResult.Delete result = getResult(request, EntityServiceResult.Delete.class);
        return (result != null && result.status == 0);
    }
}
