/*
 * Tracks low device storage from the system's storage-low and storage-ok broadcasts and passes
 * each change to StorageState$Listener objects. lowStorage starts false and is set by onReceive,
 * which posts the new value. notifyListener replays that value to new listeners.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageState extends AbstractStateReceiver {
    private boolean lowStorage = false;
    private final Context context;

    @Inject
    public StorageState(Context applicationContext, Log log) {
        super(log);
        context = applicationContext;
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
        ((StorageState$Listener) listener).onStorageStateChanged(lowStorage);
    }

    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object cmd, Object evt) {
        if (evt != null) {
            // The command is ignored, since onReceive always sends null. Only a non-null value
            // triggers the callback.
            Boolean state = (Boolean) evt;
            ((StorageState$Listener) listener).onStorageStateChanged(state);
        }
    }

    public final void startListening() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        context.registerReceiver(this, intentFilter);
    }

    public final void stopListening() {
        try {
            // Unregistering a receiver that is not registered throws. The exception is swallowed,
            // so stopListening may run more than once.
            context.unregisterReceiver(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            lowStorage = true;
            // Every matching broadcast notifies, even if the flag already held that value.
            this.notifyListeners(null, lowStorage);
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
            lowStorage = false;
            this.notifyListeners(null, lowStorage);
        }

    }

    public final boolean isStorageLow() {
        return lowStorage;
    }
}
