/*
 * Displays one groupspace repository in a browsing fragment and sets the action bar menu from the
 * user's access. onCreate reads the repository name, owner flag and serialized groupspace key from
 * the intent that createIntent builds. It asks the cloud SDK whether the repository grants
 * READWRITE access and restores the linear or grid layout from activity preferences before
 * installing the fragment. The static updateMenuVisibility picks the visible items from the owner
 * flag, the read-write flag and the current selection. Content pickers return with request code 1,
 * which refreshes the fragment; another request that returns OK re-fetches the groupspace, and a
 * callback stores the new item and updates the title on the UI thread.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceBrowsingFragment;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;
import com.bridato.syncdrive.android.ui.util.GroupspaceOptionsHelper;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Shows the content of a groupspace repository.
 */
public class GroupspaceBrowsingActivity extends BaseActivity implements Constants {

    private static final String logTag = GroupspaceBrowsingActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance: onStart sets it and onStop clears it, and it
     * holds whatever the last of those calls wrote.
     */
    public static boolean isInForeground = false;
    /**
     * Private preferences of this activity, holding the layout choice under
     * GROUPSPACE_BROWSING_LAYOUT_TYPE. onCreate assigns it, so the options menu callbacks rely on
     * onCreate having run first.
     */
    private SharedPreferences preferences;
    /**
     * Browsing fragment displayed on this activity
     */
    private GroupspaceBrowsingFragment browsingFragment;

    @Inject
    GroupspaceOptionsHelper mGroupspaceOptionsHelper;

    @Inject
    MusicManager mMusicManager;

    @Inject
    IPermissionNotification mIPermissionNotification;

    IPDRepositoryKey repositoryKey;
    String repositoryName;
    IPDGroupspaceKey groupspaceKey;
    /**
     * onCreate seeds it from the key, and GroupspaceUpdateCallback.onEnd replaces it. That
     * callback posts its UI work to the UI thread, so it may run on another thread.
     */
    final AtomicReference<IPDGroupspaceItem> currentItem = new AtomicReference<IPDGroupspaceItem>();
    /**
     * Comes from the owner flag in the launch intent and defaults to false. It picks the
     * owner-only menu items and the instrumentation action.
     */
    private boolean hasPermission;
    /**
     * Becomes true only when the SDK reports READWRITE for the repository name, and stays false if
     * that lookup throws.
     */
    private boolean hasReadWrite;

    /**
     * The key is stored as a Serializable extra, so a key that does not implement Serializable
     * throws ClassCastException here. onCreate dereferences the key, so it must not be null.
     */
    public static Intent createIntent(final Context caller,
                                      final String rname,
                                      final boolean ownerRepository,
                                      final IPDGroupspaceKey groupspaceKey) {
        final Intent intent = new Intent(caller, GroupspaceBrowsingActivity.class);
        intent.putExtra("GroupspaceBrowsingActivity.repositoryname", rname);
        intent.putExtra("GroupspaceBrowsingActivity.groupspaceKey", (Serializable) groupspaceKey);
        intent.putExtra("GroupspaceBrowsingActivity.repositoryPermission", ownerRepository);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.bt);
        repositoryName = getIntent().getStringExtra("GroupspaceBrowsingActivity.repositoryname");
        setTitle(repositoryName);
        hasPermission = getIntent().getBooleanExtra("GroupspaceBrowsingActivity.repositoryPermission", false);
        groupspaceKey = (IPDGroupspaceKey) getIntent().getSerializableExtra("GroupspaceBrowsingActivity.groupspaceKey");
        // The repository key is used for the permission lookup below and is passed to the content
        // pickers in their bundle.
        repositoryKey = groupspaceKey.getRepositoryKey();
        currentItem.set(CloudSdkHelper.getGroupspaceItem(groupspaceKey));

        try {
            // Access info is looked up by the repository key's name. Any exception, including a
            // null anywhere in this chain, is caught and leaves hasReadWrite false.
            if (CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo()
                    .getAccessInfo(repositoryKey.getName()).getPermissions() == EPermission.READWRITE) {
                hasReadWrite = true;
            }
        } catch (Exception e) {
            // without readable permissions the repository is treated as read-only
        }

        // The screen name is the same for every user; only the action sent next differs, by owner
        // flag.
        visitScreen("GroupspacebrowserOwnerscreen");
        if (hasPermission) {
            mInstrumentationManager.sendAction("BrowseGroupSpaceOwner");
        } else {
            mInstrumentationManager.sendAction("BrowseGroupSpaceOther");
        }

        preferences = getPreferences(Context.MODE_PRIVATE);
        // With nothing stored, this reads the LINEAR name.
        String layoutTypeName = preferences.getString("GROUPSPACE_BROWSING_LAYOUT_TYPE",
                                                      GroupspaceBrowsingFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER.toString());
        // Only an exact match of the GRID name selects grid. For example, a missing value or an
        // unknown string such as "X" falls back to LINEAR.
        GroupspaceBrowsingFragment.LayoutManagerType calculatedType = GroupspaceBrowsingFragment.LayoutManagerType.GRID_LAYOUT_MANAGER.toString().equals(layoutTypeName) ?
                            GroupspaceBrowsingFragment.LayoutManagerType.GRID_LAYOUT_MANAGER :
                            GroupspaceBrowsingFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        browsingFragment = GroupspaceBrowsingFragment.newInstance(repositoryName,
                                                                  calculatedType,
                                                                  hasPermission,
                                                                  hasReadWrite,
                                                                  groupspaceKey);
        // replace removes any fragment already in R.id.ft before adding the new one, so the
        // container holds only this fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.ft, browsingFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The icon follows the stored preference, not the fragment's current type: bC for linear
        // and bH for grid. Any other stored value leaves the inflated icon unchanged.
        getRawMenuInflater().inflate(R.menu.N, menu);
        MenuItem changeLayoutItem = menu.findItem(R.id.nF);
        String layoutTypeName = preferences.getString("GROUPSPACE_BROWSING_LAYOUT_TYPE",
                GroupspaceBrowsingFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER.toString());
        if (layoutTypeName.equals(GroupspaceBrowsingFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER.toString())) {
            changeLayoutItem.setIcon(R.drawable.bC);
        } else if (layoutTypeName.equals(GroupspaceBrowsingFragment.LayoutManagerType.GRID_LAYOUT_MANAGER.toString())) {
            changeLayoutItem.setIcon(R.drawable.bH);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Passing a null selection with start false always takes the normal-mode branch. The
        // empty-folder check then hides nF, l and m again.
        boolean result = super.onPrepareOptionsMenu(menu);
        updateMenuVisibility(hasPermission, hasReadWrite, menu, null, false);
        if (browsingFragment.folderEmpty) {
            menu.findItem(R.id.nF).setVisible(false);
            menu.findItem(R.id.l).setVisible(false);
            menu.findItem(R.id.m).setVisible(false);
        } else {
            menu.findItem(R.id.nF).setVisible(true);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The method returns true for every id, including ones it does not handle, so no selection
        // reaches the superclass.
        int id = item.getItemId();
        // Toggles between the two layout types, sets the matching icon and then applies the new
        // type to the fragment.
        if (id == R.id.nF) {
            if (browsingFragment.getLayoutType() == GroupspaceBrowsingFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER) {
                browsingFragment.setLayoutType(GroupspaceBrowsingFragment.LayoutManagerType.GRID_LAYOUT_MANAGER);
                item.setIcon(R.drawable.bH);
            } else {
                browsingFragment.setLayoutType(GroupspaceBrowsingFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER);
                item.setIcon(R.drawable.bC);
            }
            browsingFragment.applyLayoutType(browsingFragment.getLayoutType());
        } else if (id == R.id.m) {
            mGroupspaceOptionsHelper.showSortByDialog(browsingFragment);
        } else if (id == R.id.g) {
            mGroupspaceOptionsHelper.confirmLeaveGroupspace(this, groupspaceKey);
        } else if (id == R.id.n) {
            showSelectionDialog();
        } else if (id == R.id.h) {
            mGroupspaceOptionsHelper.confirmDeleteGroupspace(this, groupspaceKey);
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.i) {
            browsingFragment.showMembersDetails();
        } else if (id == R.id.d) {
            // The items d, e, f and j all show the same short toast with R.string.nr.
            Toast.makeText(this, R.string.nr, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.e) {
            Toast.makeText(this, R.string.nr, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.f) {
            Toast.makeText(this, R.string.nr, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.j) {
            Toast.makeText(this, R.string.nr, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.l) {
            if (browsingFragment != null) {
                browsingFragment.startSelectionMode();
            }
        } else if (id == R.id.k) {
            // The manage screen opens only when the offline mode manager exists and reports
            // online; otherwise a toast with R.string.h is shown. Its request code 2 reaches the
            // RESULT_OK branch of onActivityResult.
            if (mOfflineModeManager != null && !mOfflineModeManager.isOfflineMode()) {
                Intent manageIntent = new Intent(this, GroupspaceManageActivity.class);
                manageIntent.putExtra("EXTRA_GROUPSPACE_KEY", (Serializable) groupspaceKey);
                manageIntent.putExtra("EXTRA_REPOSITORY_NAME", repositoryName);
                startActivityForResult(manageIntent, 2);
            } else {
                Toast.makeText(this, getString(R.string.h), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Opens the dialog for choosing which kind of content to add to the groupspace.
     */
    public final void showSelectionDialog() {
        // The listener receives the chosen index, which onItemSelected maps as 0 to the gallery
        // grid, 1 to the music picker and 2 to the document list.
        ContentTypeSelectionListener itemSelectionListener = new ContentTypeSelectionListener(this);
        SelectionDialog selectionDialog = new SelectionDialog(this, mLog);
        selectionDialog.setTitle(R.string.vg);
        int[] idsArray = new int[] {0, 2};

        selectionDialog.setItemsFromResourceWithSelection(R.array.Z, idsArray, 0);

        selectionDialog.setOwnerActivity(this);
        selectionDialog.setOnItemSelectionListener(itemSelectionListener);
        selectionDialog.show();
    }

    @Override
    public void onBackPressed() {
        // If we are in a subFolder, navigate inside the folder stack
        if (browsingFragment != null && !browsingFragment.getFolderStack().isEmpty()) {
            // While the fragment's folder stack holds entries, back leaves the current subfolder
            // instead of the activity.
            browsingFragment.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides every item first, then shows items by mode. With start true and no selection,
     * everything stays hidden. With no selection, nF, l and m show, plus n, k and h for an owner,
     * n, g and i for a read-write non-owner, and g and i otherwise. With a selection, d and f
     * show, e shows for an owner or read-write user, and j shows only for exactly one selected
     * item.
     */
    public static void updateMenuVisibility(boolean isRepositoryOwner,
                                            boolean isReadWrite,
                                            Menu menu,
                                            List<Integer> selectedItems,
                                            boolean start) {
        // Every id looked up below must exist in the menu, because findItem returns null for a
        // missing id and the setVisible call would then throw.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        // A null list and an empty list both count as no selection.
        boolean nothingSelected = (selectedItems == null) || selectedItems.isEmpty();
        if (start && nothingSelected) {
            menu.findItem(R.id.nF).setVisible(false);
            menu.findItem(R.id.l).setVisible(false);
            menu.findItem(R.id.m).setVisible(false);
            menu.findItem(R.id.n).setVisible(false);
            menu.findItem(R.id.k).setVisible(false);
            menu.findItem(R.id.h).setVisible(false);
            menu.findItem(R.id.g).setVisible(false);
            menu.findItem(R.id.i).setVisible(false);
            menu.findItem(R.id.d).setVisible(false);
            menu.findItem(R.id.f).setVisible(false);
            menu.findItem(R.id.e).setVisible(false);
            menu.findItem(R.id.j).setVisible(false);
            return;
        }
        //normal mode
        if (nothingSelected) {
            menu.findItem(R.id.nF).setVisible(true);
            menu.findItem(R.id.l).setVisible(true);
            menu.findItem(R.id.m).setVisible(true);
            if (isRepositoryOwner) {
                menu.findItem(R.id.n).setVisible(true);
                menu.findItem(R.id.k).setVisible(true);
                menu.findItem(R.id.h).setVisible(true);
            } else if (isReadWrite) {
                menu.findItem(R.id.n).setVisible(true);
                menu.findItem(R.id.g).setVisible(true);
                menu.findItem(R.id.i).setVisible(true);
            } else {
                menu.findItem(R.id.g).setVisible(true);
                menu.findItem(R.id.i).setVisible(true);
            }
        } else {
            //selection mode
            menu.findItem(R.id.d).setVisible(true);
            // Example: owner false, read-write true and selectedItems [3, 5] show d, e and f; j
            // stays hidden because two items are selected.
            if (isRepositoryOwner || isReadWrite) {
                menu.findItem(R.id.e).setVisible(true);
            }
            menu.findItem(R.id.f).setVisible(true);
            if (selectedItems != null && selectedItems.size() == 1) {
                menu.findItem(R.id.j).setVisible(true);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 comes from the content pickers and refreshes the listing whatever the
        // result code.
        if (1 == requestCode && browsingFragment != null) {
            browsingFragment.onRefresh();
        } else if (resultCode == RESULT_OK) {
            IPDGroupspaceStorageManager groupspacesStorageManager;
            try {
                // If the SDK throws here, retrieve is never called and the title keeps the current
                // name.
                groupspacesStorageManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.GROUPSPACE);
                groupspacesStorageManager.retrieve(groupspaceKey, storageCallback);
            } catch (CloudSDKException e) {
                // the title keeps the current repository name
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // turn the flag on
        isInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // turn the flag off
        isInForeground = false;
    }


 /**
  * A single callback per activity is reused for every retrieve; it holds the activity so onEnd can
  * update it.
  */
 private  IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> storageCallback = new GroupspaceUpdateCallback(this);

    /**
     * Listener which opens the picker for the content type chosen in the selection dialog,
     * or asks for the missing permissions first.
     */
    static class ContentTypeSelectionListener implements SelectionDialog.OnItemSelectionListener {

        /**
         * The same key reads the extra from this activity's intent and writes it into the picker
         * bundle, so a value in the launch intent is passed on unchanged.
         */
        private final String uploadPathKey = "upload_path";
        final GroupspaceBrowsingActivity activity;

        ContentTypeSelectionListener(GroupspaceBrowsingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemSelected(int i) {
            // When the notification check fails, a permission dialog for storage permissions opens
            // and no picker starts; the user has to choose again afterwards.
            if (!activity.mIPermissionNotification.canNotify(activity.getApplicationContext())) {
                Intent intent = new Intent(activity, PermissionDialogActivity.class);
                intent.putExtra("requested_permissions", PermissionConstant.STORAGE_PERMISSIONS);
                activity.startActivity(intent);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 2);
            // The name comes from R.array.Y at the chosen index, so that array needs an entry for
            // every index the dialog can return.
            bundle.putString("name", activity.getResources().getStringArray(R.array.Y)[i]);
            bundle.putString(uploadPathKey, activity.getIntent().getStringExtra(uploadPathKey));
            bundle.putSerializable(activity.getString(R.string.hN), (Serializable) activity.repositoryKey);
            bundle.putString(activity.getString(R.string.hO), activity.repositoryName);
            // Each branch starts its picker with request code 1, which makes onActivityResult
            // refresh the fragment. An index other than 0, 1 or 2 starts nothing.
            if (i == 1) {
                Intent music_intent = new Intent(activity, activity.mMusicManager.getPickerActivityClass());
                music_intent.putExtras(bundle);
                activity.startActivityForResult(music_intent, 1);
            } else if (i == 0) {
                bundle.putString("adapter_type", "GALLERY");
                bundle.putString("collection_name", "");
                Intent mainIntent = new Intent(activity,
                        GridActivity.class);
                mainIntent.putExtras(bundle);
                mainIntent.putExtra("is_action_bar_without_spinner", true);
                activity.startActivityForResult(mainIntent, 1);
            } else if (i == 2) {
                bundle.putString("adapter_type", "DOCUMENT");
                bundle.putString("collection_name", activity.getString(R.string.kj));
                bundle.putInt("MODE", 2);
                // On tablet UI the document list also gets show_header_view set to true.
                if (activity.showTabletUI()) {
                    bundle.putBoolean("show_header_view", true);
                }
                Intent listIntent = new Intent(activity, ListActivity.class);
                listIntent.putExtras(bundle);
                activity.startActivityForResult(listIntent, 1);
            }
        }

        @Override
        public final void onSelectionCancelled() {

        }
    }

    /**
     * Only onEnd acts; the error, progress and start callbacks are empty. An error therefore
     * leaves the stored item and the title unchanged.
     */
    static class GroupspaceUpdateCallback implements IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback {

        final GroupspaceBrowsingActivity activity;

        GroupspaceUpdateCallback(final GroupspaceBrowsingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(final String transactionId, final IPDGroupspaceKey key, final PDStorageManagerException exception) {
            //NOT USED
        }

        @Override
        public void onProgress(final String transactionId, final IPDGroupspaceKey item, final IPDStorageProgressInfo progressInfo) {
            //NOT USED
        }

        @Override
        public void onEnd(final String transactionId, final IPDGroupspaceItem item) {
            final IPDGroupspaceItem groupspaceItem = item;
            // Stores the fetched item and name on the activity first, then posts the title change,
            // because setTitle runs on the UI thread.
            if (activity.currentItem != null) {
                activity.currentItem.set(groupspaceItem);
                activity.repositoryName = groupspaceItem.getName();
                activity.runOnUiThread(new TitleUpdateRunnable(this));
            }
        }

        @Override
        public void onStart(final String transactionId, final IPDGroupspaceKey key) {
            //NOT USED
        }
    }

    /**
     * Reads repositoryName when it runs instead of copying it earlier, so it shows the value the
     * field holds once the UI thread gets to it.
     */
    static class TitleUpdateRunnable
        implements Runnable {

        final GroupspaceUpdateCallback callback;

        TitleUpdateRunnable(GroupspaceUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.activity.setTitle(callback.activity.repositoryName);
        }
    }
}
