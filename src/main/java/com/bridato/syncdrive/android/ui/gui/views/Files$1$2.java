package com.bridato.syncdrive.android.ui.gui.views;

import com.minonia.containers.DescriptionItem;

class Files$1$2 implements Runnable {
    final Files$1 outer;
    final DescriptionItem item;

    Files$1$2(Files$1 outer, DescriptionItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        // Opens the offline copy from its local path on the UI thread.
        outer.files.openFile(outer.files.offlineAccessManager.getLocalPath(item));
    }
}
