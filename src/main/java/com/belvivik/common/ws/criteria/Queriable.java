package com.belvivik.common.ws.criteria;

import java.util.List;

/**
 * An interface that provides methods to generically query data items.
 *
 */
public interface Queriable<T, C extends ListCriteria>
{
    Long getCount(C criteria);
    List<T> list(C criteria);
    int getLastStatus();
}
