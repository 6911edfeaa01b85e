/*
 * Adds and removes a UserDirectoryObserver on the user directory that SdkAccess returns, doing
 * nothing when that directory is null. Failures are caught inside the methods and never reach the
 * caller.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.minonia.util.Log;

public class CoreServiceListener {
    private static final String TAG = CoreServiceListener.class.getSimpleName();

    private Log log;
    private SdkAccess sdkAccess;

    public CoreServiceListener(final Log log, final SdkAccess sdkAccess) {
        this.log = log;
        this.sdkAccess = sdkAccess;
    }

    public final void registerObserver2(UserDirectoryObserver referenceObserver) {
        // A UserDirectoryException or a NullPointerException raised here is caught and ignored, so
        // the caller cannot tell whether the observer was registered.
        try {
            if (sdkAccess.getUserDirectory() != null) {
                sdkAccess.getUserDirectory().registerObserver(referenceObserver);
            }
        }
        catch (UserDirectoryException e) {
        }
        catch (NullPointerException e) {
        }

    }

    public final void unregisterObserver2(final UserDirectoryObserver referenceObserver) {
        // Only UserDirectoryException is caught here; any other exception reaches the caller.
        try {
            if (sdkAccess.getUserDirectory() != null) {
                sdkAccess.getUserDirectory().unregisterObserver(referenceObserver);
            }
        }
        catch (UserDirectoryException e) {
        }
    }

}
