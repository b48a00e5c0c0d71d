/*
 * Product client that takes all its operations from EntityClient, set up with the entity name
 * "product" and the info and criteria classes it uses.
 */
package com.belvivik.vaultproxy.ws.client.common;

import com.belvivik.common.ws.criteria.ProductCriteria;
import com.belvivik.coreproxy.ws.client.common.EntityClient;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.belvivik.vaultproxy.ws.data.ProductInfo;
import com.fasterxml.jackson.core.type.TypeReference;

public class ProductClient extends EntityClient<ProductInfo, ProductCriteria> {
    
    public ProductClient() {
        // The anonymous TypeReference subclass keeps the full generic type
        // EntityServiceResult.Read<ProductInfo>, which erasure would otherwise lose, so Jackson
        // can read that type.
        super("product", ProductInfo.class, ProductCriteria.class, 
                new TypeReference<EntityServiceResult.Read<ProductInfo>>() {});
    }
}
