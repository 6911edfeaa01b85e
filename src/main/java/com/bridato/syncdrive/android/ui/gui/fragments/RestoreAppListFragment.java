/*
 * Fragment that lists restorable apps and lets the user open their store pages or finish. onCreate
 * reads the visibility argument, and onCreateView applies it to the inflated layout. onCreateView
 * also registers this fragment as the restore-settings listener, builds the adapter and wires the
 * done button. onDestroyView unregisters the listener, while onRestoreSettingsChanged and onResume
 * re-bind the list through the adapter. The done button cancels the download, deletes the
 * application icons in the download folder and finishes the host activity.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder$OnRestoreSettingsChangeListener;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class RestoreAppListFragment extends AbstractBaseFragment
        implements Button.OnClickListener, DownloadDescriptionItemHolder$OnRestoreSettingsChangeListener {

    @Inject
    MobileContentTransfer mMobileContentTransfer;

    @Inject
    DownloadDescriptionItemHolder mDownloadDescriptionItemHolder;

    @Inject
    SettingsManager mSettingsManager;

    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    private Button doneButton;
    private ListView listView;
    private RestoreAppListFragment$AppListAdapter adapter;

    /**
     * Defaults to VISIBLE when no argument overrides it; applied to the root view in onCreateView.
     */
    private int visibility = View.VISIBLE;
    private Settings settings;

    public RestoreAppListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments or a missing key both leave the view visible.
            this.visibility = arguments.getInt("fragment_visibility", View.VISIBLE);
        }
    }

    /**
     * The lint suppression is needed because visibility is a plain int passed to setVisibility,
     * not a recognised visibility constant.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View vg = null;
        // With no container nothing is inflated, and neither the listener nor the adapter is set
        // up, so the method returns null.
        if (container != null) {
            settings = null;
            // Wait two seconds before reading the settings again
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            settings = null;
            // Registered in the same branch that creates the adapter, which
            // onRestoreSettingsChanged uses without a null check.
            mDownloadDescriptionItemHolder.setRestoreSettingsChangeListener(this);
            vg = inflater.inflate(R.layout.restore_app_list, null);
            listView = (ListView) vg.findViewById(android.R.id.list);
            vg.setVisibility(visibility);
            adapter = new RestoreAppListFragment$AppListAdapter(this, getActivity(), settings);
            listView.setAdapter(adapter);
            doneButton = (Button) vg.findViewById(R.id.restore_app_list_done);
            doneButton.setOnClickListener(this);
        }
        return vg;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the holder from calling back into this fragment after its views are
        // gone.
        mDownloadDescriptionItemHolder.setRestoreSettingsChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-binds the visible rows when the user comes back to the fragment, for example
            // after leaving for the store page.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onRestoreSettingsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.restore_app_list_done) {
            // Cleanup is skipped if either injected manager is missing, but the activity is still
            // finished below.
            if (mSettingsManager != null && mApiConfigManager != null) {
                mSettingsManager.cancelDownload();
                mSettingsManager.deleteApplicationIcons(mApiConfigManager.getDownloadFolder());
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    static class InstallClickListener implements View.OnClickListener {
        final RestoreAppListFragment$AppListAdapter adapter;
        final RestoreAppListFragment$ApplicationItem item;

        InstallClickListener(final RestoreAppListFragment$AppListAdapter adapter, final RestoreAppListFragment$ApplicationItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            try {
                // The market: scheme is handled by an installed store app; if none exists,
                // startActivity throws and the catch below is used.
                final Uri parse = Uri.parse("market://details?id=" + this.item.getPackageName());
                final Intent intent = new Intent("android.intent.action.VIEW", parse);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // and NEW_TASK starts it in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The preference flag is written before the launch, so it is set even when the
                // market: launch fails and the web fallback runs.
                this.adapter.fragment.mPreferencesEndPoint.putBoolean("play_store_launched_from_syncdrive", true);
                this.adapter.context.startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                // The web store URL opens in any app that handles http links.
                this.adapter.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.item.getPackageName())));
            }
        }
    }
}
