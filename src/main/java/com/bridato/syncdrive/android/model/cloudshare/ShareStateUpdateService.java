/*
 * A service that counts unviewed shares on a background thread, stores the count through the share
 * state manager and broadcasts it together with the app's signature bytes. Each start command
 * spawns a worker only if no worker has set the updating flag. The worker stops the service when
 * done, and onDestroy clears the flag for the next start. The count is the share manager's
 * unviewed total minus the items ShareUnViewRepoCount finds.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class ShareStateUpdateService extends InjectedService {

    @Inject
    ShareManager mShareManager;
    @Inject
    ShareStateManager mShareStateManager;
    @Inject
    ShareUnViewRepoCount mViewRepoCount;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;

    @Inject
    Log mLog;

    boolean updating = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // A start that arrives while the flag is set launches nothing. The flag is reset only in
        // onDestroy.
        if (!updating) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        updating = true;
                        final int sharesCount = countUnviewedShares();

                        // A negative count skips saving and broadcasting. This covers the -1 left
                        // by a failed lookup and a subtraction that went below zero.
                        if (sharesCount >= 0) {
                            Bundle b = new Bundle();
                            b.putInt("new_shares_count", sharesCount);
                            mShareStateManager.saveShareInfo(b);

                            byte[] signature = mPackageSignatureHelperProvider.get().getSignature();
                            String packageName = mPackageNameHelper.getPackageName();
                            // The action is the package name followed by ".SHARE_INFO_UPDATED".
                            Intent shareInfoIntent = new Intent(String.format("%s.%s", packageName, "SHARE_INFO_UPDATED"));
                            // The signature is added only after the bundle was handed to
                            // saveShareInfo; both then go out as extras of the broadcast.
                            b.putByteArray("cert_bytes", signature);
                            shareInfoIntent.putExtras(b);
                            sendBroadcast(shareInfoIntent);
                        }
                    } finally {
                        // Stopping in finally ends the service even if counting or broadcasting
                        // throws, and the resulting onDestroy resets the flag.
                        stopSelf();
                    }

                }
            }).start();
        }
        // do not restart if service is stopped by OS
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        updating = false;
        super.onDestroy();
    }

    /**
     * Returns -1 when the share manager throws; otherwise returns the unviewed total, reduced by
     * the repo count only when that total is positive. For example, 7 unviewed with 2 counted
     * items gives 5, while 0 unviewed skips the blocking refresh and returns 0.
     */
    final int countUnviewedShares() {

        int sharesCount = -1;
        try {
            sharesCount = mShareManager.getShareCount("unviewed");
            if (sharesCount > 0) {
                mViewRepoCount.refreshUnviewedCount();
                sharesCount -= mViewRepoCount.getUnviewedCount();
            }
        } catch (ShareModelException e) {
        }

        return sharesCount;
    }

}
