/*
 * Provides the shared screen for renaming a stored item and listing the groups that contain it,
 * while subclasses supply item lookup, group loading, the server listener and the rename request.
 * onCreate checks the session, reads the optional group id, inflates the layout, then builds the
 * click listener, looks up views and initializes them in that order. Done reads the edit box,
 * rejects an empty name with a dialog, encodes the name and compares it with the current name
 * minus its extension. Only a different name reaches renameIfUnique; an equal one just closes the
 * screen. Helpers build the set of container ids to show and put the original extension back on a
 * new name.
 */
package com.att.android.digitallocker.activities.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.BscaGroupAdapterFactory;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.FilenameEncoder;
import com.att.android.digitallocker.utils.FlowLayout;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity will retrieve and store updated item name as delivered via subclasses
 */
public abstract class EditItemDetailsActivity extends DLBaseActivity
        implements BscaGroupAdapterFactory.BscaGroupAdapterListener {
    private static final String TAG = "DigitalLocker.EditItemDetailsActivity";

    /**
     * GROUP_ID is the launching-intent extra read in onCreate; the item name and id keys label
     * extras that a subclass puts in the result intent after a successful rename.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final String NEW_ITEM_NAME = "NEW_ITEM_NAME";
    public static final String NEW_ITEM_ID = "NEW_ITEM_ID";
    public static final String OLD_ITEM_NAME = "OLD_ITEM_NAME";
    public static final String OLD_ITEM_ID = "OLD_ITEM_ID";
    public static final String REMOVED_FROM_GROUP = "REMOVED_FROM_GROUP";

    protected final static int EDIT_ITEM = 1;

    /**
     * Optional id of the group the screen was opened from. It is null when the intent has no
     * extras or no such extra, and is added to the displayed container set when present.
     */
    protected String mGroupId;
    /**
     * Created on demand by a subclass when a rename succeeds, then handed to setResult.
     */
    protected Intent mReturnData;

    // GUI controls
    private Button mCancelButton;
    private Button mDoneButton;
    protected TextView mContainerName; // header
    protected TextView mTitleLabel;
    protected TextView mHeaderAlbumName;
    protected TextView mHeaderArtistName;
    protected TextView mEditSongArtistText;
    protected TextView mEditSongAlbumText;
    protected TextView mEditSongGenreText;
    protected TextView mEditSongName;
    protected TextView mEditSongSize;
    protected TextView mEditSongFileType;
    protected EditText mEditTitleText;
    protected FlowLayout mContainerGroupList;
    protected ImageView mThumbnail;
    protected TextView mItemType;
    protected TextView mItemSize;
    protected TextView mItemTitleLabel;

    protected List<BscaGroup> mGroups;
    protected BSCAAdapter mBscaAdapter;
    protected LinearLayout mContainerButtonList;
    protected TextView mDisplayNone;

    protected String mItemId;
    protected View.OnClickListener mButtonOnClickListener;

    /**
     * Holds the encoded name once Done passes the empty check, and is reused by the subclass's
     * search and rename steps.
     */
    protected String mNewItemName;
    /**
     * Full current name, extension included, recorded before a rename so it can be returned as the
     * old name.
     */
    protected String mOldItemName;
    protected boolean mRenamed;
    protected boolean mRemovedFromGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the application did not start normally, nothing below runs, so no layout is set and
        // the view fields stay null.
        if (mApplication.hasAppStartedNormally()) {
            // An invalid session finishes the screen with a notice before any layout or server
            // work.
            if (!isCustomerValid()) {
                finishWithSessionExpiredNotice();
            } else {
                mGroupId = null;
                if (getIntent().getExtras() != null) {
                    mGroupId = getIntent().getStringExtra(GROUP_ID);
                }

                Log.i(TAG,"Group Id is BaseViewer:"+mGroupId);

                // The layout must be set before referenceControls calls findViewById.
                // createListeners must run before initializeControls, which attaches
                // mButtonOnClickListener to the buttons; otherwise the buttons would get a null
                // listener.
                setContentView(R.layout.edit_item_details);
                createListeners();
                referenceControls();
                initializeControls();
            }
        }
    }

    /**
     * Wires both buttons and reads the item id from the "ID" extra. It creates the adapter with
     * the subclass listener before calling retrieveGroups, because subclass group loading sends
     * its requests through mBscaAdapter. Overrides call this first so that mItemId is set.
     */
    protected void initializeControls() {
        // Controls
        mDoneButton.setOnClickListener(mButtonOnClickListener);
        mCancelButton.setOnClickListener(mButtonOnClickListener);

        Intent data = getIntent();
        // Without extras, mItemId stays null and the thumbnail is left as the layout defines it.
        if (data.getExtras() != null) {
            mItemId = data.getExtras().getString("ID");
            setItemThumbnail(data);
        }
        mBscaAdapter = new BSCAAdapter(this);
        mBscaAdapter.setOnActionListener(initBscaActionListener());
        retrieveGroups();
    }

    /**
     * Shows the item thumbnail from the memory cache, keyed by item id and THUMBNAIL type. On a
     * cache miss it starts a download that is given the view, the placeholder and the URL. With no
     * preview URL it shows the placeholder.
     */
    protected void setItemThumbnail(Intent data) {
        String smallPreviewUrl = data.getStringExtra("SMALL_PREVIEW_URL");
        if (smallPreviewUrl != null) {
            Bitmap bitmap = mApplication.getImageRetriever().getMemoryCachedImage(mItemId, ImageRetrievalManager.ImageType.THUMBNAIL);
            if (bitmap != null) {
                mThumbnail.setImageBitmap(bitmap);
            } else {
                ImageDownloadListener imageDownloadListener =
                        new ImageDownloadListener(mThumbnail, R.drawable.generic_photo_placeholder, smallPreviewUrl);
                mApplication.getImageRetriever().retrieveImage(mItemId, smallPreviewUrl, ImageRetrievalManager.ImageType.THUMBNAIL, imageDownloadListener);
            }
        } else {
            mThumbnail.setImageResource(R.drawable.generic_photo_placeholder);
        }
    }

    protected void referenceControls() {
        mCancelButton = (Button) findViewById(R.id.cancelButton);
        mDoneButton = (Button) findViewById(R.id.doneButton);
        mContainerName = (TextView) findViewById(R.id.edit_item_container_header);
        mTitleLabel = (TextView) findViewById(R.id.edit_item_title_label);
        mEditTitleText = (EditText) findViewById(R.id.edit_item_name_text);
        mThumbnail = (ImageView) findViewById(R.id.thumbnail);
        mItemType = (TextView) findViewById(R.id.edit_item_type);
        mItemSize = (TextView) findViewById(R.id.edit_item_size);
        mContainerGroupList = (FlowLayout) findViewById(R.id.containers_list);
    }

    /**
     * A single listener serves both buttons and tells them apart by identity. Cancel finishes
     * without setting a result.
     */
    private void createListeners() {
        mButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mCancelButton) {
                    finish();
                } else if (v == mDoneButton) {
                    kickOffSaveActivity();
                }
            }
        };
    }

    /**
     * Example: the stored name "beach.jpg" gives the base "beach". Typing "beach" finishes with no
     * request, while typing "shore" calls renameIfUnique with the encoded "shore".
     */
    protected void kickOffSaveActivity() {
        Log.d(TAG, "kickOffSaveActivity()");

        mNewItemName = mEditTitleText.getText().toString();

        // An empty box opens the empty-title dialog and stops here; text made only of spaces is
        // not rejected by this check.
        if (mNewItemName == null || mNewItemName.length() == 0) {
            promptEmptyNameDialog();
        } else {
            // The name is encoded before the comparison, so the encoded form is what gets
            // compared, searched and sent.
            mNewItemName = FilenameEncoder.encodeFilenameForUCM(mNewItemName);
            // The item returned for mItemId must be non-null, because its name is read without a
            // check.
            File itemToUpdate = getCurrentItem(mItemId);

            mOldItemName = itemToUpdate.getName();
            String mNameWithoutExtension;
            // Only the last dot counts, and a dot at position 0 is ignored. For example, "a.b.mp4"
            // gives "a.b", while ".hidden" and "notes" stay whole.
            if (itemToUpdate.getName().lastIndexOf('.') > 0) {
                mNameWithoutExtension = itemToUpdate.getName().substring(0, itemToUpdate.getName().lastIndexOf('.'));
            } else {
                mNameWithoutExtension = itemToUpdate.getName();
            }

            if (!mNameWithoutExtension.equals(mNewItemName)) {
                renameIfUnique(mItemId, mNewItemName);
            } else {
                finish();
            }
        }
    }

    /**
     * The default does nothing, so Done with a changed name has no effect unless a subclass
     * overrides this.
     */
    protected void renameIfUnique(String itemId, String mediaName) {
        // to be overridden
    }

    protected void startShowTagsActivity() {
    }

    /**
     * Builds the empty-title dialog requested through showDialog and passes every other id to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {

            case DLConstants.DIALOG_EMPTY_TITLE:
                dialog = createEmptyTitleDialog();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The dialog can be cancelled, and OK only dismisses it, so the typed text stays in the box
     * for correction.
     */
    private Dialog createEmptyTitleDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.save_group_empty_title_dialog_text).setCancelable(true)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Returns the ids of the item's collections together with the given group id, with duplicates
     * collapsed by the set. The result is empty only when the item has no collections and the
     * group id is null. The item must be non-null.
     */
    protected Set<String> getCollectionsIds(File item, String GroupId) {
        Log.i(TAG, "getCollectionsIds");
        List<BscaGroup> containersList = item.getCollections();
        Set<String> containers = new HashSet<String>();

        if (containersList != null) {
            for (BscaGroup group : containersList) {
                containers.add(group.getId());
                Log.i(TAG,"container name:"+group.getName());
            }
        }
        if(GroupId != null){
            containers.add(GroupId);
        }
        return containers;
    }

    private void promptEmptyNameDialog() {
        showDialog(DLConstants.DIALOG_EMPTY_TITLE);
    }

    /**
     * Appends the current item's extension to mediaName. For example, with the current name
     * "song.mp3", "tune" becomes "tune.mp3". A name with no dot or only a leading dot adds
     * nothing.
     */
    protected String addExtension(String itemId, String mediaName) {
        File itemToUpdate = getCurrentItem(itemId);
        String extension = "";

        if (itemToUpdate.getName().lastIndexOf('.') > 0) {
            extension = itemToUpdate.getName().substring(itemToUpdate.getName().lastIndexOf('.'));
            // A lone trailing dot, as in "photo.", gives the one-character extension "." and is
            // dropped, so "tune" stays "tune".
            if (extension == null || extension.length() < 2) {
                extension = "";
            }
        }
        return mediaName+extension;
    }

    /**
     * Builds and shows a modal information dialog at once instead of through showDialog; its OK
     * button has no handler beyond closing.
     */
    protected void showDuplicateNameDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
               .setTitle(R.string.duplicate_name_title)
               .setMessage(R.string.duplicate_name_msg)
               .setPositiveButton(R.string.ok, null);

        Dialog alert = builder.create();
        alert.show();
    }

    protected abstract int getGroupType();

    protected abstract BSCAAdapter.OnActionListener initBscaActionListener();

    /**
     * Implementations must return a non-null item for the id, since callers in this class read its
     * name and collections without checks.
     */
    protected abstract File getCurrentItem(String itemId);

    protected abstract void renameItem(String itemId, String mediaName);

    /**
     * Called at the end of initializeControls, after mBscaAdapter and its listener exist.
     */
    protected abstract void retrieveGroups();

    public abstract void setGroupThumbnail(BscaGroup group, ImageView view, int thumbnailSize);

}
