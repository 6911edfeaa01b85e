package com.bridato.syncdrive.android.ui.offline;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNodeChanges;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

/**
 * Keeps the offline folder in step with vault sync: deleted nodes lose their local file, updated
 * ones are downloaded again.
 */
public class VaultChangesBroadcastReceiver extends InjectedBroadcastReceiver {
    @Inject
    Log mLog;
    @Inject
    OfflineAccessManager mOfflineAccessManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        (new Object[1])[0] = intent == null ? null : intent.getAction();
        // Does nothing with the feature off. Each matching broadcast starts its own thread so file
        // work stays off the receiver's thread; the list extra must be present.
        if (this.mOfflineAccessManager.isOfflineAccessEnabled()) {
            if ("com.bridato.syncdrive.intent.action.VAULT_SYNC_ITEMS_DELETED".equals(intent.getAction()) && intent.hasExtra("deleted_items")) {
                List<FileNode> nodes = (List) intent.getSerializableExtra("deleted_items");
                new Thread(new VaultChangesBroadcastReceiver$1(this, nodes)).start();
            }
            if ("com.bridato.syncdrive.intent.action.VAULT_SYNC_ITEMS_UPDATED".equals(intent.getAction()) && intent.hasExtra("updated_items")) {
                List<FileNodeChanges> changes = (List) intent.getSerializableExtra("updated_items");
                new Thread(new VaultChangesBroadcastReceiver$2(this, changes)).start();
            }
        }
    }
}
