package com.bridato.syncdrive.android.ui.offline;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNodeChanges;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;

import java.util.List;

class VaultChangesBroadcastReceiver$2 implements Runnable {
    final VaultChangesBroadcastReceiver receiver;
    final List changes;

    VaultChangesBroadcastReceiver$2(VaultChangesBroadcastReceiver receiver, List list) {
        this.receiver = receiver;
        this.changes = list;
    }

    @Override
    public void run() {
        (new Object[1])[0] = this.changes.size();
        // Entries missing either node are skipped, and only nodes currently downloaded are
        // refreshed, so items never taken offline are not fetched.
        for (FileNodeChanges item : (List<FileNodeChanges>) this.changes) {
            if (!(item.getFileNode() == null || item.getUpdatedFileNode() == null)) {
                if (this.receiver.mOfflineAccessManager.getOfflineState(item.getFileNode()) == OfflineAccessItemState.DOWNLOADED) {
                    // The node is available offline: replace the local copy with the updated content
                    (new Object[1])[0] = item.getFileNode();
                    // Deletes before enqueueing: if old and new nodes map to the same file name,
                    // the stale copy would otherwise still count as DOWNLOADED.
                    this.receiver.mOfflineAccessManager.removeOfflineNode(item.getFileNode());
                    this.receiver.mOfflineAccessManager.enqueueDownload(item.getUpdatedFileNode());
                }
            }
        }
    }
}
