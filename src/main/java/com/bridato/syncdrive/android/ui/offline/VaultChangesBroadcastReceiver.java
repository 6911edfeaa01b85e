/*
 * Keeps offline copies in step with vault sync broadcasts, but only when offline access is
 * enabled. For deleted items it removes each node's local file. For updated items that were
 * already downloaded, it deletes the old copy and enqueues the updated node as a new one-item
 * download. Each broadcast's work runs on its own new thread, so file and queue work stays off
 * onReceive.
 */
package com.bridato.syncdrive.android.ui.offline;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNodeChanges;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;

public class VaultChangesBroadcastReceiver extends InjectedBroadcastReceiver {
    @Inject
    Log mLog;
    @Inject
    OfflineAccessManager mOfflineAccessManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        (new Object[1])[0] = intent == null ? null : intent.getAction();
        if (this.mOfflineAccessManager.isOfflineAccessEnabled()) {
            // Both action checks run in turn and read their own extra, so each broadcast is
            // handled by at most the branch whose action and extra match.
            if ("com.bridato.syncdrive.intent.action.VAULT_SYNC_ITEMS_DELETED".equals(intent.getAction()) && intent.hasExtra("deleted_items")) {
                List<FileNode> nodes = (List) intent.getSerializableExtra("deleted_items");
                // A fresh thread per broadcast, so deletion does not run inside onReceive, which
                // runs on the main thread by default.
                new Thread(new RemoveNodesRunnable(this, nodes)).start();
            }
            if ("com.bridato.syncdrive.intent.action.VAULT_SYNC_ITEMS_UPDATED".equals(intent.getAction()) && intent.hasExtra("updated_items")) {
                List<FileNodeChanges> changes = (List) intent.getSerializableExtra("updated_items");
                // Also off the receiving thread, because each change may touch disk and enqueue a
                // download.
                new Thread(new RefreshChangedNodesRunnable(this, changes)).start();
            }
        }
    }

    /**
     * Deletes the offline file of each deleted node, skipping null entries. Nodes with no local
     * copy, or whose name falls outside the offline folder, are left alone by removeOfflineNode.
     */
    static class RemoveNodesRunnable implements Runnable {
        final VaultChangesBroadcastReceiver receiver;
        final List nodes;

        RemoveNodesRunnable(VaultChangesBroadcastReceiver receiver, List list) {
            this.receiver = receiver;
            this.nodes = list;
        }

        @Override
        public void run() {
            (new Object[1])[0] = this.nodes.size();
            for (FileNode node : (List<FileNode>) this.nodes) {
                if (node != null) {
                    this.receiver.mOfflineAccessManager.removeOfflineNode(node);
                }
            }
        }
    }

    /**
     * Re-downloads changed files that were available offline. Changes whose old or new node is
     * null are skipped.
     */
    static class RefreshChangedNodesRunnable implements Runnable {
        final VaultChangesBroadcastReceiver receiver;
        final List changes;

        RefreshChangedNodesRunnable(VaultChangesBroadcastReceiver receiver, List list) {
            this.receiver = receiver;
            this.changes = list;
        }

        @Override
        public void run() {
            (new Object[1])[0] = this.changes.size();
            for (FileNodeChanges item : (List<FileNodeChanges>) this.changes) {
                if (!(item.getFileNode() == null || item.getUpdatedFileNode() == null)) {
                    if (this.receiver.mOfflineAccessManager.getOfflineState(item.getFileNode()) == OfflineAccessItemState.DOWNLOADED) {
                        // The node is available offline: replace the local copy with the updated content
                        (new Object[1])[0] = item.getFileNode();
                        // The old copy is found by the old node's checksum, token and extension,
                        // and the new download is named from the updated node. When those values
                        // differ, no stale file is left under the old name.
                        this.receiver.mOfflineAccessManager.removeOfflineNode(item.getFileNode());
                        // Each change starts its own batch with a new request id, so updated files
                        // are not grouped into one download batch.
                        this.receiver.mOfflineAccessManager.enqueueDownload(item.getUpdatedFileNode());
                    }
                }
            }
        }
    }
}
