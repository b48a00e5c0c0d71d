/*
 * Extends EntityInfo with one product code, which this class exposes only through a getter.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;

public class ProductInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String productCode;

    public String getProductCode()
    {
        return productCode;
    }
}
