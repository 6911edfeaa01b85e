/*
 * Base fragment that fills its @Inject fields by asking the application, cast to
 * InjectedApplication, to inject it during onAttach. Those fields are therefore null before
 * attach, and subclasses that use them in onAttach must call super first. It also offers a tablet
 * UI check and helpers that unregister receivers while discarding any exception.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.model.appfeedback.AppFeedback;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.util.Log;

import javax.inject.Inject;

public abstract class AbstractBaseFragment extends Fragment
{

    @Inject
    public ApiConfigManager mApiConfigManager;

    @Inject
    public ActivityLauncher mActivityLauncher;

    @Inject
    protected BaseActivityUtils mBaseActivityUtils;

    @Inject
    protected AppFeedback appFeedback;
    
	@Inject
	public Log mLog;
	
    public static final String WAIT_FOR_CONFIG = "wait_for_config";
    private static final String LOG_TAG = "AbstractBaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onAttach(Activity activity)
    {
        // Injection follows the superclass attach; the host application must be an
        // InjectedApplication or the cast throws.
        super.onAttach(activity);
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

	protected boolean showTabletUI() {
		return mBaseActivityUtils.isTabletUi();
	}

	/**
	 * Does nothing for a null receiver or a detached fragment; any exception from unregistering,
	 * such as for a receiver not registered, is caught and dropped.
	 */
	protected void unregisterReceiverSafely(BroadcastReceiver receiver) {
		if (receiver != null) {
			Activity activity = getActivity();
			if (activity != null) {
				try {
					activity.unregisterReceiver(receiver);
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Same pattern for LocalBroadcastManager, keyed by the given context rather than the activity.
	 */
	protected void unregisterLocalBroadcastManagerReceiverSafely(Context context, BroadcastReceiver receiver) {
		if (context != null && receiver != null) {
			try {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(
				    receiver);
			}
			catch (Exception e) {}
		}
	}
}
