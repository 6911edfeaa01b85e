/*
 * Extends WarningActivity with a watcher for a storage-change broadcast. While this screen is up,
 * a broadcast reporting an inserted card reopens UploadMediaActivity and closes this screen,
 * unless the phone storage reads "mounted" and the external storage "unmounted". The most recently
 * created instance is kept in a static field so that finishActive can close it from any caller.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;

import javax.inject.Inject;

public class CardRemovalWarningActivity extends WarningActivity {

    /**
     * Points at the newest instance; onDestroy clears it only if it still points at the one being
     * destroyed, so an older instance ending does not clear a newer one.
     */
    private static WarningActivity activeInstance;

    @Inject
    Storage mStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so finishActive can already reach this instance during the
        // parent's setup.
        activeInstance = this;
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity and released in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiverSafely(receiver);
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the insert extra, or with it set to false, are ignored.
            if ("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED".equals(intent.getAction())) {
                if (intent.hasExtra("com.bridato.syncdrive.android.ui.SD_CARD_INSERT_EXTRA")) {
                    boolean isSDCardInserted = intent.getExtras().getBoolean("com.bridato.syncdrive.android.ui.SD_CARD_INSERT_EXTRA");
                    if (isSDCardInserted) {
                        // Example: phone state "MOUNTED" and external "unmounted" match
                        // case-insensitively and nothing happens; external "mounted" reopens the
                        // upload screen.
                        if (mStorage.getPhoneStorageState("CardRemovalWarningActivity", HandsetStorageDetectionReason.READ_ONLY_ACCESS).equalsIgnoreCase("mounted") &&
                                mStorage.getExternalStorageState("CardRemovalWarningActivity", HandsetStorageDetectionReason.READ_ONLY_ACCESS).equalsIgnoreCase("unmounted")) {
                            // do nothing
                        } else {
                            // reopen UploadMediaActivity
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("use_dialog_theme", showTabletUI());
                            bundle.putBoolean("start_perv_view_after_reinsert", true);
                            Intent i = new Intent(CardRemovalWarningActivity.this, UploadMediaActivity.class);
                            i.putExtras(bundle);
                            // SINGLE_TOP reuses an UploadMediaActivity already at the top of the
                            // task instead of stacking a new one.
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            // Finishes the tracked instance, normally this one.
                            finishActive();
                        }
                    }
                }
            }
        }
    };

    /**
     * Does nothing when no instance is tracked.
     */
    public static void finishActive() {
        if (activeInstance != null) {
            activeInstance.finish();
        }
    }
}
