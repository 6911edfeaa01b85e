package com.bridato.syncdrive.android.ui.offline;

import com.minonia.containers.DescriptionItem;

import java.util.concurrent.Callable;

/**
 * Task for queueStateRefresh; runs on a pool thread, and its returned item goes unused because the
 * future from submit is discarded.
 */
class OfflineAccessManager$1 implements Callable {
    final OfflineAccessManager manager;
    final DescriptionItem item;
    final OfflineAccessUpdater uiUpdater;

    OfflineAccessManager$1(OfflineAccessManager manager, DescriptionItem descriptionItem, OfflineAccessUpdater offlineAccessUpdater) {
        this.manager = manager;
        this.item = descriptionItem;
        this.uiUpdater = offlineAccessUpdater;
    }

    @Override
    public Object call() {
        return this.manager.refreshOfflineState(this.item, this.uiUpdater);
    }
}
