package com.belvivik.cmpcommon.ws.criteria;

import com.belvivik.common.ws.criteria.ListCriteria;

/**
 * A class representing search criteria for querying a list of CMP domains.
 *
 */
public class CmpDomainCriteria extends ListCriteria
{
}
