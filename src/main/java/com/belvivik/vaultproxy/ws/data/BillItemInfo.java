package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;

/** One item of a bill; its product is joined in by product code. */
public class BillItemInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String billId;
    private String productCode;
    private ProductInfo product;

    public String getBillId()
    {
        return billId;
    }
    public String getProductCode()
    {
        return productCode;
    }
    public ProductInfo getProduct()
    {
        return product;
    }
    public void setProduct(ProductInfo product)
    {
        this.product = product;
    }
}
