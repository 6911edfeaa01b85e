/*
 * Base for screens that show and act on a single item. On creation it reads the adapter type and
 * group item key from the launching intent and resolves the group item. While it lives it listens
 * for an SD-card-changed broadcast and closes when the shown local item lies under the external
 * storage path. As the FileActionListener it handles action results by id. Ids 1 and 10 set a
 * refresh result, record a change timestamp in preferences and finish. Id 7 handles a link or size
 * and transcode errors, and id 13 records an album timestamp. onDestroy unregisters the receiver
 * and cancels or runs a pending action.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.Constants.CopyRightActionType;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeleteFileAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DeletePlaylistAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.RetrieveDetailsAction;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UpdateItemInfoAction.UpdateAction;
import com.bridato.syncdrive.android.ui.util.bundlehelper.BundleHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class AbstractFileActivity extends AbstractLauncherActivity
        implements Constants, FileActionListener {

    /**
     * Returned to the caller in the result intent built by setResultAndFinish.
     */
    protected int listItemCount;

    /**
     * The SD card receiver closes the screen only when this equals 2.
     */
    protected int listType;

    protected String itemId;

    protected String itemTitle;

    protected Long itemSize;

    protected String itemSubtitle;

    protected String itemGroup;

    protected String itemDescription;

    protected String itemTag;

    /**
     * Looked at in onDestroy, which cancels a pending details lookup or runs a pending delete.
     */
    protected FileAction pendingAction;

    protected boolean selectionEnabled = false;

    protected boolean sendEnabled = true;

    protected boolean saveEnabled = true;

    protected String groupDescriptionItemKey;

    protected String adapterType;

    protected GroupDescriptionItem groupDescriptionItem;

    /**
     * Compared against the external storage path when an SD card change arrives; while null, the
     * screen never closes on that broadcast.
     */
    protected String storagePath;

    protected String itemUrl;

    // Closes the screen when the SD card holding the shown local item changes
    private final BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED".equals(intent.getAction()) && (listType == 2)) {

                // A path that contains the external storage root, for example a file inside it,
                // closes the screen.
                if (storagePath != null && storagePath.contains(mStorage.getExternalStorageDirectory("gui.activities.AbstractFileActivity.mSDCardRemovedReceiver",
                                                                                                             HandsetStorageDetectionReason.READ_WRITE_ACCESS).getAbsolutePath())) {

                    finish();
                }
            }
        }

    };

    @Inject
    protected Provider<BundleHelper> mBundleHelperProvider;

    @Inject
    protected Converter mConverter;

    @Inject
    public PreferencesEndPoint mPep;

    @Inject
    protected FileFactory mFileFactory;

    @Inject
    Storage mStorage;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getExited()) {
            // Registered only when the activity has not exited; onDestroy unregisters under the
            // same condition, so the two stay paired.
            registerReceiver(sdCardReceiver, new IntentFilter("com.bridato.syncdrive.android.ui.SD_CARD_CHANGED"));

            if (getIntent().getExtras() != null) {
                adapterType = getIntent().getExtras().getString("adapter_type");
                groupDescriptionItemKey = getIntent().getExtras().getString("group_description_item_key");
            }

            // Without a key, groupDescriptionItem stays null and is passed to the bundle helper as
            // it is.
            if (groupDescriptionItemKey != null) {
                groupDescriptionItem = mGroupDescriptionItemManager.get(groupDescriptionItemKey);
            }
        }
    }

    @Override
    public boolean onResult(FileAction action, Object result) {
        boolean handled = true;

        switch (action.getActionId()) {

            // Both ids set result code 10 and then finish. Only id 1 with an action that is not a
            // DeletePlaylistAction records the delete timestamp; id 10 and playlist deletes record
            // the album timestamp.
            case 1:
            case 10:
                setResultAndFinish(10);
                if (10 != action.getActionId() && !(action instanceof DeletePlaylistAction)) {
                    mPep.putLong("data_change_type_delete_timestamp",
                                       System.currentTimeMillis());
                } else {
                    mPep.putLong("data_change_type_album_timestamp", System.currentTimeMillis());
                }
                finish();
                break;

            // Counted as handled, but no work is done.
            case 2:
            case 3:
                break;

            case 7:
                if (action instanceof UpdateAction) {
                    UpdateAction retrieveDetailsResult = (UpdateAction) action;
                    DescriptionItem descriptionItem = retrieveDetailsResult.getDescriptionItem();
                    int index = retrieveDetailsResult.getIndex();
                    if (descriptionItem != null) {
                        if (descriptionItem.getLinkFound()) {
                            onLinkFound(index, descriptionItem);
                        } else {
                            // The size is turned to whole kilobytes, so 5,000,000 bytes gives
                            // 4882. At or above the maximum transcode size the too-large error is
                            // shown, and below it the transcode error. Either way
                            // onRefreshRequired follows.
                            long availableSpace = descriptionItem.getSize() / 1024L;
                            if (availableSpace >= mApiConfigManager.getMaxTranscodeSizeKb()) {
                                mBaseActivityUtils.showSongTooLargeError(descriptionItem);
                            } else {
                                mBaseActivityUtils.showTranscodeError(descriptionItem);
                            }
                            onRefreshRequired();
                        }
                    }
                }
                break;

            case 13:
                mPep.putLong("data_change_type_album_timestamp",
                                   System.currentTimeMillis());
                break;

            // Any other id is reported as not handled.
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Empty hook, called when a retrieved item has a link.
     */
    protected void onLinkFound(int index, DescriptionItem descriptionItem) {
    }

    /**
     * Empty hook, called after a transcode or size error is shown.
     */
    protected void onRefreshRequired() {
    }

    /**
     * Marks the caller's item as deleted before building the group update bundle. It then adds a
     * container holding only that item under "description_container".
     */
    protected final Bundle createItemBundle(final DescriptionItem descriptionItem, int index,
            int total) {
        // immediately mark the item as deleted
        descriptionItem.setDeleted(true);
        // create the appropriate bundle and data types for the selected entry
        Bundle result =
                mBundleHelperProvider.get().buildGroupUpdateBundle(descriptionItem, groupDescriptionItem, index, total,
                                                     true);
        List<DescriptionItem> descriptionItems = new ArrayList<DescriptionItem>();
        descriptionItems.add(descriptionItem);
        DescriptionContainer container = new DescriptionContainer<>();
        container.setResultList(descriptionItems);
        result.putSerializable("description_container", container);
        return result;
    }

    @Override
    public final boolean shouldConfirm(FileAction action) {
        switch (action.getActionId()) {
            case 5:
                setResultAndFinish(RESULT_OK);
                finish();
                return true;

            default:
                return true;

        }

    }

    @Override
    public boolean onInput(FileAction action, String input) {
        return false;

    }

    @Override
    public void onProgress(FileAction action, long done, long total) {
    }

    /**
     * The refresh flag, item count and delete flag are written both to the result intent and to
     * this activity's own intent, so later reads of getIntent see them too.
     */
    private void setResultAndFinish(final int result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("refresh", true);
        getIntent().putExtra("refresh", true);

        resultIntent.putExtra("list item count", listItemCount);
        resultIntent.putExtra("delete action", true);

        getIntent().putExtra("list item count", listItemCount);
        getIntent().putExtra("delete action", true);

        setResult(result, resultIntent);
    }

    /**
     * Only the given fields are set; itemGroup, itemDescription and itemUrl are left as they were.
     */
    public final void setItemInfo(String id,
            int listType, String title, Long size,
            String subtitle, boolean sendEnabled, boolean saveEnabled, String tag) {
        this.itemId = id;
        this.itemTitle = title;
        this.listType = listType;
        this.itemSize = size;
        this.itemSubtitle = subtitle;
        this.sendEnabled = sendEnabled;
        this.saveEnabled = saveEnabled;
        this.itemTag = tag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!getExited()) {
            // Unregister the SD card receiver if it is registered
            unregisterReceiverSafely(sdCardReceiver);

            // A pending action is still acted on when the screen closes. A details lookup with id
            // 4 is cancelled, and a delete with id 1 runs its callback or starts the playlist
            // deletion. Other ids are ignored.
            if (pendingAction != null) {
                switch (pendingAction.getActionId()) {
                    case 4: {
                        if (pendingAction instanceof RetrieveDetailsAction) {
                            ((RetrieveDetailsAction) pendingAction).cancel();
                        }
                        break;
                    }

                    case 1: {
                        if (pendingAction instanceof DeleteFileAction) {
                            ((DeleteFileAction) pendingAction).runCallback();
                        } else if (pendingAction instanceof DeletePlaylistAction) {
                            ((DeletePlaylistAction) pendingAction).startDeletion();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns false, and starts nothing, when both sending and saving are disabled.
     */
    protected final boolean sendCopyrightOrShare() {
        boolean result = false;
        if (sendEnabled) {
            mBaseActivityUtils.startCopyRightActivity(this, CopyRightActionType.SEND);
            result = true;
        } else if (saveEnabled) {
            mBaseActivityUtils.startCopyRightActivity(this, CopyRightActionType.SHARE);
            result = true;
        }
        return result;
    }

    public final void reportAbusiveContent(final ShareResourceDescriptionItem resource, final String shaToken) {
        Intent intent = new Intent(this, ReportAbusiveContentScreenActivity.class);
        intent.putExtra("share_item_dto", resource);
        // The token is added under "resource_name" only when it is non-null.
        if (shaToken != null) {
            intent.putExtra("resource_name", shaToken);
        }
        startActivity(intent);
    }
}
