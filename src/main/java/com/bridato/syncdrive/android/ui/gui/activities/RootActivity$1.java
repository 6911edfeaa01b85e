package com.bridato.syncdrive.android.ui.gui.activities;

class RootActivity$1 implements Runnable {
    final RootActivity activity;

    RootActivity$1(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.relaunchApp();
    }
}
