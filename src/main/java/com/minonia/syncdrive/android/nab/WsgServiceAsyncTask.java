/*
 * Base background task for proxy calls. Subclasses override performOperation, which doInBackground
 * runs off the main thread, and call connect to wait for authentication and obtain a connected
 * proxy. The task is also the auth listener, where onAuthFinished wakes a waiting connect, and the
 * operation observer, whose onEnd does nothing here. releaseProxy disconnects and drops the proxy;
 * subclasses choose when to call it.
 */
package com.minonia.syncdrive.android.nab;

import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WsgServiceAsyncTask
        extends AsyncTask<Void, Void, OperationResult> implements NabManager$AuthListener,
        IOperationObserver {

    private final Log log;
    /**
     * Null until connect succeeds in creating one, and null again after releaseProxy.
     */
    protected NabProxy proxy;
    protected NabActions action;
    protected Map<String,Object> params;
    protected NabResultHandler handler;

    private static final String TAG = WsgServiceAsyncTask.class.getSimpleName();



    public WsgServiceAsyncTask(final Log log, final NabActions action,
                                  final Map<String,Object> params, final
                                          NabResultHandler handler,
                                  final NabManager manager) {
        this.log = log;
        this.action = action;
        this.params = params;
        this.handler = handler;
        this.manager = manager;
        if (this.params == null){
            this.params = new HashMap<String, Object>();
        }
    }

    /**
     * Monitor shared by connect's wait and onAuthFinished's notifyAll.
     */
    private Object lock = new Object();
    @Override
    public final void onAuthFinished() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    protected final OperationResult connect() {
        OperationResult out = null;

        // Waits for one window of about 5 seconds, ending early if onAuthFinished fires; an
        // interrupt starts a fresh 5-second wait. If the notify comes before the wait starts, it
        // is missed and the full window runs. Afterwards the code goes on whether or not
        // authentication finished, and isSessionActive decides the result.
        if (!manager.isAuthenticated()) {
            manager.addAuthListener(this);
            synchronized (lock) {
                while (true) {
                    try {
                        lock.wait(5000);
                        break;
                    } catch (final InterruptedException e) {
                        // retry the wait
                    }
                }
            }
        }

        if (!manager.isSessionActive()) {
            // we don't recover from this
            out = new OperationResult();
            out.setResultCode(3);
        } else {

            proxy = manager.newProxy();

            if (!ensureProxyReady()) {
                out = new OperationResult();
                out.setResultCode(3);
            } else {
                try {
                    if (proxy.getSynchronization2().tryToConnect()) {
                        // Returning null tells callers the proxy is connected and ready to use.
                        return out;
                    } else {
                        out = new OperationResult();
                        out.setResultCode(3);
                    }
                } catch (final NabException e) {
                    if (out == null) {
                        out = new OperationResult();
                    }
                    out.setResultCode(3);
                }
            }
        }
        return out;
    }

    /**
     * Starts the proxy connection. If it is not connected at once, waits up to 10 seconds for
     * wakeUpNab, and always returns the proxy's final isConnected state.
     */
    private final boolean ensureProxyReady() {

        boolean ret = false;

        if (proxy != null) {
            final IConnectionObserver observer = new IConnectionObserver() {

                @Override
                public void wakeUpNab() {
                    // Inside the anonymous class, this is the observer itself, so the notify
                    // reaches the observer.wait below.
                    synchronized (this) {
                        notifyAll();
                    }
                }

            };

            ret = proxy.connect(observer);

            // wait for the proxy to connect if it is not ready yet
            if (ret == false) {
                synchronized (observer) {
                    while (true) {
                        try {
                            observer.wait(10000);
                            break;
                        } catch (final InterruptedException e) {
                            // retry the wait
                        }
                    }
                }

            }
            ret = proxy.isConnected();
        }
        return ret;
    }

    protected final void releaseProxy() {
        // Safe to call repeatedly: after the first call proxy is null and nothing happens.
        if (proxy != null) {
            proxy.disconnect();
            proxy = null;
        }
    }

    /**
     * The base operation does nothing and returns null.
     */
    protected OperationResult performOperation(){
        return null;
    }

    @Override
    protected OperationResult doInBackground(final Void... params) {
        return performOperation();
    }

    @Override
    public void onEnd( final OperationResult out ) {

    }

    /**
     * Set in the constructor and used by connect for authentication checks and new proxies.
     */
    private NabManager manager;
}
