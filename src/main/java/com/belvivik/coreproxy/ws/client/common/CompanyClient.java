/*
 * Specializes EntityClient for the "company" entity, passing its info and criteria classes and a
 * TypeReference whose anonymous subclass keeps the generic read-result type visible to Jackson.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.ws.criteria.CompanyCriteria;
import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.fasterxml.jackson.core.type.TypeReference;

public class CompanyClient extends EntityClient<CompanyInfo, CompanyCriteria> {

    public CompanyClient() {
        super("company", CompanyInfo.class, CompanyCriteria.class,
                new TypeReference<EntityServiceResult.Read<CompanyInfo>>() {
                });
    }

}
