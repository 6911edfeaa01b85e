package com.minonia.syncdrive.android.nab.vox;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/**
 * Waits up to 60,000 ms (one minute) for onServiceStarted, then fetches the API handles and
 * reports code 0, or reports code 3 on timeout. observer is called on this thread.
 */
class SdkAccess$1 implements Runnable {
	final SdkAccess sdkAccess;
	final IOperationObserver observer;
	SdkAccess$1(SdkAccess sdkAccessImpl, IOperationObserver observer) {
		sdkAccess=sdkAccessImpl;
		this.observer=observer;
	}

	@Override
    public void run() {
        long start=System.currentTimeMillis();
        long end=start+60000L;
        synchronized(sdkAccess.serviceStarted) {
            while(end-System.currentTimeMillis()>0) {
                if(sdkAccess.serviceStarted.get()) {
                    //The services has been started.
                    //Now initialise the apis.
                    sdkAccess.syncLauncher=sdkAccess.fetchSyncLauncher();
                    sdkAccess.userDirectory = sdkAccess.fetchUserDirectory();
                    sdkAccess.remoteAccess = sdkAccess.fetchRemoteAccess();
                    sdkAccess.pushNotification = sdkAccess.fetchPushNotification();
                    sdkAccess.contactsImport = sdkAccess.fetchContactsImport();
                    observer.onEnd(new OperationResult(0));
                    return;
                }
                try {
                    // No notify is ever sent, so this timed wait polls the flag every 200 ms.
                    // Interrupts are ignored until the deadline.
                    sdkAccess.serviceStarted.wait(200);
                } catch (InterruptedException e) {
                }
            }
        }
        observer.onEnd(new OperationResult(3));

    }
}
