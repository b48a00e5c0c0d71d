package com.belvivik.cmpcommon.ws.criteria;

import com.belvivik.common.ws.criteria.ListCriteria;

/**
 * A class representing search criteria for querying a list of CMP user PINs.
 *
 */
public class CmpPinCriteria extends ListCriteria
{
}
