package com.belvivik.cmpcommon.ws.criteria;

import com.belvivik.common.ws.criteria.ListCriteria;

/**
 * A class representing search criteria for querying a list of CMP system configurations.
 *
 */
public class CmpSystemCriteria extends ListCriteria
{
}
