package com.bridato.syncdrive.android.ui.gui.views;

import com.minonia.containers.DescriptionItem;

class Files$1$3 implements Runnable {
    final Files$1 outer;

    final DescriptionItem item;

    Files$1$3(Files$1 outer, DescriptionItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void run() {
        // Downloads with no target path, since no local copy could be used.
        outer.downloadItem(item, null);
    }
}
