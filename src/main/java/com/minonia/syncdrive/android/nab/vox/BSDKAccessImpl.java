/*
 * Bridges an SdkAccess instance to a single pending IOperationObserver: it registers itself as an
 * SdkAccess listener when constructed and removes that registration in release(). A cancel from
 * the SDK side ends the pending request with result code 3 through finish(), which notifies the
 * observer and then clears it.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

public class BSDKAccessImpl implements SdkAccess$SdkListener {
    private static final String TAG = "Nab" + BSDKAccessImpl.class.getSimpleName();

    protected Context              context;
    protected Log                  log;
    protected SdkAccess            sdkAccess;
    protected Object               lock = new Object();
    protected IOperationObserver   observer;
    protected boolean              started;
    protected BSDKAccessImpl$CoreServiceListener coreServiceListener;

    /**
     * Constructor.
     *
     * @param context
     * @param log
     * @param sdkAccess
     */
    public BSDKAccessImpl(Context context, Log log, SdkAccess sdkAccess) {
        this.context = context;
        this.log = log;
        this.sdkAccess = sdkAccess;
        // Registration happens in the constructor, so every instance stays attached to sdkAccess
        // until release() is called.
        this.sdkAccess.addListener(this);
    }

    /**
     * Release.
     */
    public void release() {
        sdkAccess.removeListener(this);
        // coreServiceListener may never have been assigned, so a null value skips the unregister
        // step; clearing it afterwards makes a second release() call skip it too.
        if (coreServiceListener != null) {
            coreServiceListener.unregister();
            coreServiceListener = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.minonia.syncdrive.android.nab.vox.SdkAccess$SdkListener#cancel()
     */
    @Override
    public final void cancel() {
        OperationResult result = new OperationResult();
        // The result carries only code 3; data and extras stay null.
        result.setResultCode(3);
        finish(result);
    }

    /**
     * Finish the current request.
     *
     * @param result
     */
    protected final synchronized void finish(OperationResult result) {
        // The observer is notified at most once: it is cleared right after onEnd, so a later
        // cancel() or finish() does nothing while the field is null. The method is synchronized,
        // so two concurrent calls cannot both deliver a result.
        if (observer != null) {
            observer.onEnd(result);
            observer = null;
        }
    }
}
