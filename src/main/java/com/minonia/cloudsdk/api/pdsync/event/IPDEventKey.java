package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * <p>
 * Event key, as used by {@link IPDEventSyncManager}
 *
 * <p>
 * Only Google and Exchange Event accounts are supported. iCloud accounts on iOS must first be configured on
 *               the device, and will be listed in iOS Calendar app. Therefore, it is important to configure iCloud then later on
 *               launch the application and execute sync operation. Similarly, in case of Exchange Event account on Android,
 *               it is important to configure Exchange Event account first then later on launch the application and execute sync operation.
 *               This also applies in case the user wants to add more than one account etc.
 *
 */
public interface IPDEventKey extends IPDKey
{

}
