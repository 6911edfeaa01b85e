/*
 * Fetches the account's storage usage from the cloud SDK's repository storage manager and blocks
 * the caller until the SDK's asynchronous callback has finished. In maintenance mode no request is
 * made, and a default Usage built from Long.MAX_VALUE and 0 is returned. After a successful fetch,
 * the new figures are compared with those saved by the previous call. A stored remind-me-later
 * timestamp is removed when the used bytes changed or the total shrank. The new figures are then
 * saved for the next comparison.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.UsageManagerCallback;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UsageManagerImpl implements UsageManager {

    private final Log log;
    private final PreferencesEndPoint preferencesEndPoint;

    @Inject
    public UsageManagerImpl(Log log,
                            PreferencesEndPoint preferencesEndPoint) {
        this.log = log;
        this.preferencesEndPoint = preferencesEndPoint;
    }

    @Override
    public final Usage getUsage(boolean returnDefaultOnConnectionError) throws ModelException {
        CloudSDK cloudSdk = CloudSDK.getInstance();
        // This default is returned unchanged in maintenance mode. It is also returned for the two
        // tolerated connection errors below.
        Usage usage = new Usage(Long.MAX_VALUE, 0);
        if (!cloudSdk.isInMaintenanceMode()) {
            UsageManagerCallback callback = new UsageManagerCallback();
            try {
                cloudSdk.getPDStorageManager(null, EDataClassKey.REPOSITORY).getInfo(callback);
            } catch (CloudSDKException e) {
                // Login and connection failures are swallowed only when the caller passes true.
                // Any other error code, or a false flag, is wrapped in a ModelException.
                if (returnDefaultOnConnectionError) {
                    switch (e.getCode()) {
                        case ERR_CANNOT_LOGIN:
                            return usage;
                        case ERR_UNABLE_CONNECT:
                            return usage;
                    }
                }
                throw new ModelException(e);
            }
            // wait for the asynchronous callback to finish
            while (!callback.isFinished()) {
                // Blocks the calling thread until the asynchronous callback finishes, polling
                // every 10 ms; an interrupt ends the wait with err_io and keeps the interrupt status.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new ModelException("err_io", e);
                }
            }
            // Any error from the callback is reported as err_cannot_login, whatever its kind.
            if (callback.getError() != null) {
                throw new ModelException("err_cannot_login", callback.getError());
            }
            // The callback's result replaces the default. If it is null, null is returned and no
            // preference is read or written.
            usage = callback.getUsage();
            if (usage != null) {
                if (preferencesEndPoint != null) {
                    boolean changed = false;
                    // The comparison runs only while a non-zero reminder timestamp is stored. A
                    // stored value of -1 means nothing was saved yet, so the first fetch never
                    // clears the reminder.
                    if (preferencesEndPoint.getLongOrDefault("remind_me_later_time_stamp", 0) != 0) {
                        long storedUsed = preferencesEndPoint.getLongOrDefault("onlineStorageUsed", -1);
                        // Example: with a stored used value of 500 and 700 now used, the reminder
                        // is cleared. If the used value is unchanged, a stored total of 10000
                        // against 8000 now also clears it. A growing total does not.
                        if (storedUsed != -1L && usage.getUsedBytes() != storedUsed) {
                            changed = true;
                        } else {
                            long storedAll = preferencesEndPoint.getLongOrDefault("onlineStorageAll", -1);
                            if (storedAll != -1 && usage.getTotalBytes() < storedAll) {
                                changed = true;
                            }
                        }
                        if (changed) {
                            preferencesEndPoint.remove("remind_me_later_time_stamp");
                        }
                    }
                    // Stored after the comparison so the next call compares against this result:
                    // the total under "onlineStorageAll", the used bytes under "onlineStorageUsed".
                    preferencesEndPoint.putLong("onlineStorageAll", usage.getTotalBytes());
                    preferencesEndPoint.putLong("onlineStorageUsed", usage.getUsedBytes());
                }
            }
        }
        return usage;
    }
}
