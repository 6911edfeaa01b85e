package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * Cancel button of the Wi-Fi warning dialog. Since the dialog cannot be dismissed any other way,
 * this exits the whole app.
 */
class MctContentRetrievingAbstractActivity$5 implements DialogInterface.OnClickListener {

    MctContentRetrievingAbstractActivity$5(final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        SyncDrive.sendAppExitBroadcast(activity.getApplicationContext());
    }

    final MctContentRetrievingAbstractActivity activity;
    }
