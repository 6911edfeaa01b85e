package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDContainer;

import java.util.List;

/**
 * An account container that groups its calendars, listed by getCalendars.
 */
public interface IPDEventSyncManager$IPDCalendarAccount extends IPDContainer
{
	public List<IPDEventSyncManager$IPDCalendar> getCalendars();
}
