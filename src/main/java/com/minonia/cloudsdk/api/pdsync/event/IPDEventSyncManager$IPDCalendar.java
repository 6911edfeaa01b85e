package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDContainer;

/**
 * Class representing a calendar.
 */
public interface IPDEventSyncManager$IPDCalendar extends IPDContainer
{
}
