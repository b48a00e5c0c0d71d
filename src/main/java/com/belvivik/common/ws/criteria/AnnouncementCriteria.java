package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of announcements.
 *
 */
public class AnnouncementCriteria extends ListCriteria
{
}
