package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: a document shared with the most circles.
 *
 */
public class UsageTopSharedDocByCircleRecord
{
    public String documentName;
    public Double noOfSharedCircles;
}
