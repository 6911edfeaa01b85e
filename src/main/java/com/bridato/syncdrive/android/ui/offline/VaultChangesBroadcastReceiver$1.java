package com.bridato.syncdrive.android.ui.offline;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;

import java.util.List;

class VaultChangesBroadcastReceiver$1 implements Runnable {
    final VaultChangesBroadcastReceiver receiver;
    final List nodes;

    VaultChangesBroadcastReceiver$1(VaultChangesBroadcastReceiver receiver, List list) {
        this.receiver = receiver;
        this.nodes = list;
    }

    @Override
    public void run() {
        (new Object[1])[0] = this.nodes.size();
        // Null entries are skipped; each node's file is located by checksum, token and extension,
        // and a name outside the offline folder is left alone.
        for (FileNode node : (List<FileNode>) this.nodes) {
            if (node != null) {
                this.receiver.mOfflineAccessManager.removeOfflineNode(node);
            }
        }
    }
}
