/*
 * Forwards the offline-mode manager's app-online event to the callback as onOnline. onRegister
 * adds this object as a network listener, while the error and connected notifications and onChange
 * do nothing. onUnregister is overridden with an empty body, so stop() only clears the registered
 * flag. It neither removes the network listener nor calls the content-resolver unregister.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import com.bridato.syncdrive.android.model.Constants;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager.OnAppNetworkChangedListener;
import com.minonia.util.Log;

public class ConnectivityObserver extends Observer implements OfflineModeManager.OnAppNetworkChangedListener {
    final ConnectivityObserver.Callback callback;
    final OfflineModeManager offlineModeManager;

    public ConnectivityObserver(Context context, OfflineModeManager offlineModeManager, ConnectivityObserver.Callback callback, Log log) {
        super(context, log);
        this.offlineModeManager = offlineModeManager;
        this.callback = callback;
    }

    @Override
    protected final void onRegister() {
        this.offlineModeManager.addNetworkListener(this);
    }

    @Override
    protected final void onUnregister() {
    }

    @Override
    public void onChange(boolean selfChange) {
    }

    @Override
    public void notifyNetworkError(Exception e) {
    }

    @Override
    public void notifyNetworkConnected(Constants.AuthResponseStage stage) {
    }

    /**
     * Only this notification reaches the callback; network errors and connection stages are
     * dropped.
     */
    @Override
    public void notifyAppOnline() {
        this.callback.onOnline();
    }

    public interface Callback {
        void onOnline();
    }
}
