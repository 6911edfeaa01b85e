package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

import com.bridato.syncdrive.android.ui.R;

class RootActivity$2 implements Runnable {
    final RootActivity activity;
    final View view;

    RootActivity$2(RootActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setBackgroundResource(R.color.x);
    }
}
