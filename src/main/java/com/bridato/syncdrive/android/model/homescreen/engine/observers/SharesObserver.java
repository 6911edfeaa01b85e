/*
 * Listens for this app package's share-info-updated broadcast and calls onSharesUpdated for each
 * one received. start() creates and registers the receiver. stop() unregisters it and always
 * clears the field, so a later start() builds a fresh receiver. The action string comes from
 * PackageNameHelper, so it follows the reported package name.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.minonia.util.Log;

public class SharesObserver extends Observer {
    final SharesObserver.Callback callback;
    final PackageNameHelper packageNameHelper;
    BroadcastReceiver receiver;
    static final String tag;

    static {
        tag = SharesObserver.class.getSimpleName();
    }

    public SharesObserver(Context context, SharesObserver.Callback callback, Log log, PackageNameHelper packageNameHelper) {
        super(context, log);
        this.callback = callback;
        this.packageNameHelper = packageNameHelper;
    }

    @Override
    protected final void onRegister() {
        // A receiver still held means registration already happened, so a repeat call does not
        // register a second receiver on the context.
        if (this.receiver != null) {
            return;
        }
        try {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String s = SharesObserver.tag;
                    // Every broadcast matching the filter triggers the callback; the intent's
                    // extras are not inspected.
                    SharesObserver.this.callback.onSharesUpdated();
                }
            };
            // The action is the package name plus ".SHARE_INFO_UPDATED"; for package p it is
            // "p.SHARE_INFO_UPDATED". Registration failures are logged and the receiver is cleared,
            // so the next start() tries again.
            this.context.registerReceiver(this.receiver, new IntentFilter(String.format("%s.%s", this.packageNameHelper.getPackageName(), "SHARE_INFO_UPDATED")));
        } catch (Exception e) {
            android.util.Log.e(SharesObserver.tag, "Failed to register shares receiver", e);
            this.receiver = null;
            this.registered = false;
        }
    }

    @Override
    protected final void onUnregister() {
        try {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
            }
        } catch (Exception ignored) {
        } finally {
            // The field is cleared in finally so that, even if unregisterReceiver throws, the null
            // guard at the top of onRegister lets the next start() register again.
            this.receiver = null;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
    }

    public interface Callback {
        void onSharesUpdated();
    }
}
