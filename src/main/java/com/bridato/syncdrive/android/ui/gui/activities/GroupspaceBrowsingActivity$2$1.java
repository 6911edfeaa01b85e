package com.bridato.syncdrive.android.ui.gui.activities;

class GroupspaceBrowsingActivity$2$1
    implements Runnable {

    final GroupspaceBrowsingActivity$2 callback;

    GroupspaceBrowsingActivity$2$1(GroupspaceBrowsingActivity$2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reads the name when this runs, so it shows the latest value stored by onEnd.
        callback.activity.setTitle(callback.activity.repositoryName);
    }
}
