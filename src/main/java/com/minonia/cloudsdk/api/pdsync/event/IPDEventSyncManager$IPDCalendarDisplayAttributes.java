package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;

/**
 * The attributes of the Calendar and CalendarAccounts.
 */
public interface IPDEventSyncManager$IPDCalendarDisplayAttributes extends IPDContainerDisplayAttributes
{
}
