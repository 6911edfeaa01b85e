/*
 * Builds a tools screen with a primary list, whose rows come from a string array filtered by
 * feature flags, and a fixed secondary list. A primary tap maps its position through itemCodes to
 * a restore, transfer or invite screen; restore and transfer are refused with a warning screen
 * while conflicting work runs. The secondary history row runs a forced full sync and then a
 * snapshot through the NabManager, behind a modal progress dialog. The fragment is the restore
 * listener from onCreateView to onDestroyView and shows the status text while a restore runs.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder.OnRestoreChangeListener;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ToolsFragment extends AbstractBaseFragment
        implements OnItemClickListener, NabResultHandler, OnRestoreChangeListener {

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    protected ApiConfigManager mApiConfigManager;

    @Inject
    NabManager mNabManager;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    /**
     * Created anew for each failure and read by the runnable that shows it.
     */
    ErrorDisplayer errorDisplayer;

    @Inject
    UploadQueue mUploadQueue;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    DownloadDescriptionItemHolder mDownloadDescriptionItemHolder;

    @Inject
    DownloadQueue mDownloadQueue;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    protected DialogFactory mDialogFactory;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;

    @Inject
    WarningFactory mWarningFactory;
    @Inject
    AuthenticationStorage authenticationStorage;

    private ListView primaryList;
    private ListView secondaryList;
    private RelativeLayout contactsBanner;
    private ViewGroup rootView;
    /**
     * Original array index of each primary row, in row order. onItemClick uses it to turn a
     * position into a TOOLS_ITEM code, and it stays empty when the O flag is off.
     */
    private final ArrayList<Integer> itemCodes = new ArrayList<>();
    TransparentProgressDialog progressDialog;
    TextView statusText;
    /**
     * The secondary list sets this to "history", and onNabCallSuccess chains the snapshot only
     * when it holds that value.
     */
    String pendingAction;
    /**
     * Sent as "PACKAGE_NAME" with the snapshot request.
     */
    public String packageName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, nothing is built: no dialog, no lists and no restore listener.
        if (container == null) {
            return null;
        }
        packageName = getActivity().getPackageName();
        progressDialog = new TransparentProgressDialog(getActivity());
        // Cleared again in onDestroyView.
        mDownloadDescriptionItemHolder.setRestoreChangeListener(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.dN, null);
        primaryList = (ListView) rootView.findViewById(R.id.on);
        statusText = (TextView) rootView.findViewById(R.id.oo);
        contactsBanner = (RelativeLayout) rootView.findViewById(R.id.cY);

        secondaryList = (ListView) rootView.findViewById(R.id.om);

        if (getResources().getBoolean(R.bool.O)) {
            boolean enableBackup = getResources().getBoolean(R.bool.ak);
            boolean enableTransfer = getResources().getBoolean(R.bool.N);
            ArrayList<String> primaryItems = new ArrayList<>();
            String primaryNames[] = getResources().getStringArray(R.array.w);
            for (int i = 0; i < primaryNames.length; i++) {
                // Index 0 is dropped when uploads are disabled, index 1 when the ak flag is off,
                // and index 2 when the N flag is off. Example: with only index 1 dropped, the rows
                // are names 0 and 2, itemCodes is [0, 2], and tapping position 1 yields code 2.
                if ((i == 1 && !enableBackup) || (i == 0 && !mApiConfigManager.isUploadEnabled())
                        || (i == 2 && !enableTransfer)) {
                    continue;
                }
                primaryItems.add(primaryNames[i]);
                itemCodes.add(i);
            }

            primaryList.setAdapter(new ToolsFragment$ToolsAdapter(this, inflater,
                    ToolsFragment$ToolsAdapter.MODE_PRIMARY_ITEMS, primaryItems));
        }
        secondaryList.setAdapter(new ToolsFragment$ToolsAdapter(this, inflater,
                ToolsFragment$ToolsAdapter.MODE_SECONDARY_ITEMS, getResources().getStringArray(R.array.e)));

        primaryList.setOnItemClickListener(this);

        secondaryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 1 acts; positions 0 and 2 do nothing.
                switch (position) {
                case 0:
                    break;
                case 1:
                    pendingAction = "history";
                    // The dialog can't be cancelled; only snapshot success or a failure callback
                    // dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Map<String, Object> syncParams = new HashMap<>();
                    syncParams.put("FORCEFULL_SYNC", true);
                    // This fragment is the result handler, so success returns to onNabCallSuccess
                    // as SYNCHRONIZE.
                    mNabManager.getSyncManager().synchronize(syncParams, ToolsFragment.this);
                    break;
                case 2:
                    break;

                default:
                    break;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only shows the status text; onRestoreFinished hides it.
        if (mDownloadDescriptionItemHolder.isRestoreInProgress()) {
            statusText.setVisibility(View.VISIBLE);
        }
        // The banner needs the carrier flag, contact sync enabled, and either the f or g flag.
        // Nothing here hides it again.
        if (mApiConfigManager.isCarrierFlagY()) {
            if (mSyncConfigurationPrefHelper.getSettingAsBoolean2("contacts.sync")
                    && (getResources().getBoolean(R.bool.f) || getResources().getBoolean(R.bool.g))) {
                contactsBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;

        // Positions outside itemCodes are ignored, which is every position when the list is empty.
        if ((position >= 0) && (position < itemCodes.size())) {
            switch (itemCodes.get(position)) {
            case ToolsFragment$ToolsAdapter.TOOLS_ITEM_RESTORE:
                boolean restoreDisabled = false;
                // The checks run in order, and only the first matching warning is shown.
                if (mDownloadDescriptionItemHolder.isRestoreInProgress()) {
                    restoreDisabled = true;
                    showWarning("cant_restore_restore_in_progress");
                } else if (mDownloadQueue.isDownloading()) {
                    restoreDisabled = true;
                    showWarning("cant_restore_download_in_progress");
                }
                if (!restoreDisabled) {
                    Intent restoreIntent = new Intent(getActivity(), RestoreActivity.class);
                    // The restore screen gets the package signature as "cert_bytes", and two
                    // preference flags are cleared before it launches.
                    restoreIntent.putExtra("cert_bytes", mPackageSignatureHelper.getSignature());
                    mPreferencesEndPoint.putBoolean("play_store_launched_from_syncdrive", false);
                    mPreferencesEndPoint.putBoolean("app_installed_receiver_to_homescreen", false);
                    startActivity(restoreIntent);
                }
                break;
            case ToolsFragment$ToolsAdapter.TOOLS_ITEM_TRANSFER:
                boolean transferDisabled = false;
                if (mDownloadDescriptionItemHolder.isRestoreInProgress()) {
                    transferDisabled = true;
                    showWarning("cant_transfer_restore_in_progress");
                } else if (mDownloadQueue.isDownloading()) {
                    transferDisabled = true;
                    showWarning("cant_transfer_download_in_progress");
                } else if (mUploadQueue.isUploading() || mSyncUtils.isAutoBackupEnabled()) {
                    transferDisabled = true;
                    showWarning("cant_transfer_backup_in_progress");

                }
                if (!transferDisabled) {
                    intent = new Intent(getActivity(), ModeSelectionActivity.class);
                    startActivity(intent);
                }
                break;
            case ToolsFragment$ToolsAdapter.TOOLS_ITEM_FRIENDS:
                intent = new Intent(getActivity(), NabInviteActivity.class);
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Turns an origin key into a warning screen. Nothing happens without an activity or when the
     * factory returns no intent. NO_HISTORY keeps the warning out of the back stack, and CLEAR_TOP
     * removes activities above an existing instance of it.
     */
    private void showWarning(String origin) {
        Activity context = getActivity();
        if (context != null) {
            Intent intent = mWarningFactory.getWarningIntent((Context) context, origin);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Stops the holder from calling into a fragment whose views are gone.
        mDownloadDescriptionItemHolder.setRestoreChangeListener(null);
        super.onDestroyView();
    }

    @Override
    public final void onRestoreStarted() {
        // The change is posted to the UI thread and skipped when there is no activity.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public final void onRestoreFinished() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> params) {
        // SYNCHRONIZE chains the snapshot for a pending history request, and SNAPSHOT closes the
        // progress dialog and turns the undo button off.
        switch (action) {
        case SYNCHRONIZE: {
            if ((pendingAction != null) && (pendingAction.equals("history"))) {
                Map<String, Object> snapParams = new HashMap<>();
                snapParams.put("PACKAGE_NAME", packageName);
                mNabManager.getRemoteAccess().executeAction(NabActions.SNAPSHOT, snapParams, this);
            }
            break;
        }
        case SNAPSHOT: {
            mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
            UndoUtil.setShowUndoButton(false);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onNabCallFail(NabException e) {
        // Without an activity the failure is dropped and the dialog stays open. Otherwise the
        // dialog closes and the error is shown on the UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mDialogFactory.dismissDialogOnUiThread(activity, progressDialog);
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorDisplayer.displayErrorMessageByNabException(e);
            }
        });
    }
}
