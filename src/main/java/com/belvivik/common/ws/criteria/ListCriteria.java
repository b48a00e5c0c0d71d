/*
 * Base class that the list criteria extend: a nullable id, paging window and sort order, plus
 * isCountOnly, which derives from the limit alone.
 */
package com.belvivik.common.ws.criteria;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The base search criteria for querying a list: id, paging and ordering.
 * A limit of 0 asks the service for the total only.
 *
 */
public class ListCriteria
{
    private String id;
    private Integer offset;
    private Integer limit;
    private String orderBy;
    private Boolean ascending;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Integer getOffset()
    {
        return offset;
    }

    public void setOffset(Integer offset)
    {
        this.offset = offset;
    }

    public Integer getLimit()
    {
        return limit;
    }

    public void setLimit(Integer limit)
    {
        this.limit = limit;
    }

    public String getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    public Boolean getAscending()
    {
        return ascending;
    }

    public void setAscending(Boolean ascending)
    {
        this.ascending = ascending;
    }

    /**
     * Keeps Jackson from writing this derived value as a "countOnly" property.
     */
    @JsonIgnore
    public boolean isCountOnly()
    {
        // Checks for null first because comparing a null Integer with 0 unboxes it and throws
        // NullPointerException; a limit of null gives false, 0 gives true and 20 gives false.
        return limit != null && limit == 0;
    }
}
