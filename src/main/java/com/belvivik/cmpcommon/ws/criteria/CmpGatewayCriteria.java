package com.belvivik.cmpcommon.ws.criteria;

import com.belvivik.common.ws.criteria.ListCriteria;

/**
 * A class representing search criteria for querying a list of CMP gateways.
 *
 */
public class CmpGatewayCriteria extends ListCriteria
{
    private String code;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }
}
