package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;

/**
 * Positive button of the Wi-Fi warning dialog. It opens MctWiFiOptionsActivity so the user can
 * choose another network.
 */
class MctContentRetrievingAbstractActivity$4 implements DialogInterface.OnClickListener {

    MctContentRetrievingAbstractActivity$4(final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.launchActivity(MctWiFiOptionsActivity.class);
    }

    final MctContentRetrievingAbstractActivity activity;
    }
