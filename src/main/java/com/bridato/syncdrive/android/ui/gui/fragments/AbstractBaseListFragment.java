package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.bridato.syncdrive.android.model.application.InjectedApplication;

/**
 * List fragment whose dependencies are injected in onAttach, like AbstractBaseFragment.
 */
public abstract class AbstractBaseListFragment extends ListFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectedApplication) activity.getApplication()).inject(this);
    }
}
