/*
 * Forwards a click on the action button to the fragment's current Incompatibility through
 * performAction, read at click time.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final IncompatibleAppFragment fragment;

    ActionClickListener(IncompatibleAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.incompatibility.performAction();
    }


}
