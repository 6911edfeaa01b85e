/*
 * Base for home screen fragments: on attach it builds a NabRemoteAccess from the activity, log and
 * NabManager, and it leaves loading state, content checks, refresh and clearing to subclasses.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.NabRemoteAccess;

import javax.inject.Inject;

public abstract class AbstractHomeScreen extends AbstractBaseFragment implements HomeScreen {

    private NabRemoteAccess remoteAccess;
    
    @Inject
    NabManager mNabManager;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mLog and mNabManager are injected inside super.onAttach, so this must come after that
        // call.
        remoteAccess = new NabRemoteAccess(getActivity(),mLog,mNabManager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract void setLoadingState(boolean state);
    public abstract boolean hasContent();
    public abstract void refresh();
	public abstract void clearContent();

}
