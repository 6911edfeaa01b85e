package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;
import com.minonia.cloudsdk.api.pdsync.IPDContainer;
import java.util.List;
import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;

/**
 * <p>
 * This IPDSyncManager provides methods to synchronize event items between platform calendars and cloud.
 * <ul><li>IPDCalendarAccountsCallback#onEnd(java.util.List) returns a list of <code>IPDEventSyncManager.IPDCalendarAccount</code>
 *     {@link IPDEventSyncManager.IPDCalendarAccount#getType()} returns the name of the account.
 *     {@link IPDEventSyncManager.IPDCalendarAccount#getId()} returns the info formated like this:
 *       <ul><li><code>google:{account name}</code> for google account
 *           <li><code>ical:{account name}</code> for iCloud account
 *           <li><code>phone:{phone id}</code> for phone.
 *       </ul>
 * <ul><li>{@link IPDEventSyncManager.IPDCalendarAccount#getCalendars()} returns a list of <code>IPDEventSyncManager.IPDCalendar</code>
 *
 *
 *
 * </ul>
 * Only Google and Exchange Event accounts are supported. iCloud accounts on iOS must first be configured on the device, and will be listed in
 * iOS Calendar app. Therefore, it is important to configure iCloud then later on launch the application and execute sync operation. Similarly, in case the
 * user tries to use existing iCloud on their iOS device, it is important to disable iCloud sync on iPhone (via Settings-->iCloud), delete
 * previous App, then upgrade to the application. This also applies in case the user wants to add more than one account etc. The application in
 * iOS uses internally iCloud, so this needs to be configured first.
 *
 */
public interface IPDEventSyncManager extends IPDSyncManager<IPDEventKey, IPDEventItem<IPDEventKey>, IPDSyncPreferences, PDSyncParameter>
{

    /**
     * Class representing a calendar.
     */
    public interface IPDCalendar extends IPDContainer
    {
    }

    /**
     * An account container that groups its calendars, listed by getCalendars.
     */
    public interface IPDCalendarAccount extends IPDContainer
    {
    	public List<IPDEventSyncManager.IPDCalendar> getCalendars();
    }

    /**
     * Callback for the list of calendar accounts.
     */
    public interface IPDCalendarAccountsCallback extends IPDSyncManager.IPDAccountsCallback<IPDEventSyncManager.IPDCalendarAccount>
    {
    }

    /**
     * The attributes of the Calendar and CalendarAccounts.
     */
    public interface IPDCalendarDisplayAttributes extends IPDContainerDisplayAttributes
    {
    }

    /**
     * Callback interface for synchronization.
     */
    public interface IPDEventSyncCallback extends IPDSyncManager.IPDSyncCallback<IPDEventKey, IPDEventItem<IPDEventKey>>
    {
    }
}
