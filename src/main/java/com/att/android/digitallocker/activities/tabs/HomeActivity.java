/*
 * Runs the home tab: a gallery of the customer's recent stream items with a long-press menu to add
 * an item to a group, share, download or delete it, plus the first-use tutorial overlay, upload
 * progress and storage warnings. onCreate fills the listener fields, looks up views, wires them
 * and starts background loads, and timeline reloads go through CachingModelLoader callbacks that
 * repaint the gallery from the customer's stream items. Upload callbacks from the Uploader update
 * the gallery, the usage figures and any deferred share request, which performShare sends once the
 * uploaded item ids are known. The add-to-group panel loads items and groups in parallel, then
 * compares the ticked groups with the item's collections and sends add and remove calls through
 * the shared adapter, whose listener copies each success into the customer model. Server calls
 * that show the spinner share one counter, so the spinner stops only when the last of them
 * finishes.
 */
package com.att.android.digitallocker.activities.tabs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.AutoUploadProfileActivity;
import com.att.android.digitallocker.activities.GlobalShareActivity;
import com.att.android.digitallocker.activities.NewGroupActivity;
import com.att.android.digitallocker.activities.ShareFromLockerActivity;
import com.att.android.digitallocker.activities.TimelineViewerActivity;
import com.att.android.digitallocker.activities.UploadDetailsActivity;
import com.att.android.digitallocker.activities.UsageDetailsActivity;
import com.att.android.digitallocker.activities.billing.BaseBillingActivity;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.bsca.cursor.TimeLineCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.StreamItem;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.Usage;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.upload.UploadService;
import com.att.android.digitallocker.utils.BscaGroupAdapterFactory;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.MediaDownloader;
import com.att.android.digitallocker.utils.TextFormatter;
import com.att.android.digitallocker.utils.Uploader;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.android.digitallocker.views.PageView;
import com.att.android.digitallocker.views.ProgressIndicatorView;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetAccountUsage;
import com.att.eds.digitallocker.bsca.actions.data.DeleteFile;
import com.att.eds.digitallocker.bsca.actions.files.AddFiles;
import com.att.eds.digitallocker.bsca.actions.files.RemoveFiles;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.actions.music.AddTracksToPlaylist;
import com.att.eds.digitallocker.bsca.actions.music.RemoveTracks;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithUserId;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContent;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaEmail;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaSNS;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ProfileEmailAddress;
import com.att.eds.digitallocker.bsca.model.Subscription;
import com.att.eds.digitallocker.bsca.model.Track;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Receives upload events as an Uploader.Listener and supplies row icons to the group list adapter
 * through setGroupThumbnail. These callbacks work directly on the activity's view fields, so they
 * need the views that initializeControls sets up.
 */
public class HomeActivity extends BaseBillingActivity implements Uploader.Listener, BscaGroupAdapterFactory.BscaGroupAdapterListener {

    /**
     * Request code for the per-item share screen opened by kickOffShareActivity. onActivityResult
     * has no case for it, so its result reaches the default branch.
     */
    private static final int CONTEXTUAL_SHARE = 6;

    /**
     * Request code for TimelineViewerActivity. When the viewer returns RESULT_ITEM_DELETED, the
     * timeline is reloaded without the spinner.
     */
    private static final int STREAM_DETAIL = 5;

    private static final String TAG = "DigitalLocker.HomeActivity";

    /**
     * Milliseconds that handleAddtoGroupVisibility waits before it hides the add panel's buttons
     * and list.
     */
    private static final int ADD_LAYOUT_ANIMATION_TIME = 1000;

    /**
     * Passed to Button.setTextSize(float), which reads the value as scaled pixels, for both
     * buttons of the delete confirmation.
     */
    private static int DELETE_DIALOG_TEXT_SIZE = 15;

    /**
     * Row count at which resetAddLayoutHeight switches from wrap-content to a fixed height built
     * from list children 0, 1 and 2. Those three rows must already be laid out when the count is
     * reached.
     */
    private static int NO_OF_VISIBLE_ROWS = 3;

    /**
     * Extra margin for the add panel, in dp. resetAddLayoutHeight converts it to pixels and
     * shrinks it in proportion on landscape displays.
     */
    private static int ADD_LAYOUT_MARGIN_FACTOR = 13;

    /**
     * Usage percentage at which onPaymentInfoAvailable raises the almost-out-of-space dialog. The
     * dialog message then reads "99%".
     */
    private static int MAX_USAGE_PERCENT = 99;

    /**
     * Inclusive upper bound for offering the auto upload prompt: at 75 percent use the prompt may
     * open, at 76 it does not.
     */
    private static int MIN_USAGE_PERCENT = 75;

    /**
     * Request code for NewGroupActivity. On RESULT_OK the group list for the selected item's type
     * is reloaded.
     */
    private static final int NEW_GROUP = 10;

    /**
     * Reference display size in raw pixels, compared directly with getDefaultDisplay() in the
     * gallery adapter and never converted from dp. A 320 by 480 portrait display takes the
     * adapter's smallest branch.
     */
    private static final float REF_SCREEN_HEIGHT = 480;

    private static final float REF_SCREEN_WIDTH = 320;

    /**
     * The URL, the file name and mSelectedItemId of the last download attempt are kept in fields
     * so the file-exists dialog can call download again with the same values.
     */
    private String mDownloadUrl;

    private String mDownloadFilename;

    /**
     * Id of the dialog most recently built by onCreateDialog, saved across state changes. A value
     * of -1 means no dialog has been built.
     */
    private int dialogId = -1;

    /**
     * Set when the intent asked for a manual upload. onBackPressed then uses the default back
     * behaviour instead of passing back to the parent activity.
     */
    private boolean invokedFromManualUpload = false;

    private PageView mPageView;

    private ProgressIndicatorView mProgressIndicator;

    private Gallery mGallery;

    private TextView mGalleryItemTitle;

    private Button mUploadButton;

    private Button mShareButton;

    private View mOverlay;

    private View mGalleryContainer;

    private ImageAdapter mImageAdapter;

    private LayoutInflater mInflater;

    private TextView mFirstUseHeaderView;

    private ImageView mFirstUseUploadHelpView;

    private ImageView mFirstUseShareHelpView;

    private ImageView mFirstUseStreamHelpView;

    private ImageView mStreamPlaceholderImageView;

    private View mHomeGallery;

    private View mContextualMenuContainer;

    private ImageButton mContextualMenuAdd;

    private ImageButton mContextualMenuDelete;

    private ImageButton mContextualMenuShare;

    private ImageButton mContextualMenuDownload;

    /**
     * Percentage put into the almost-out-of-space message. onPaymentInfoAvailable sets it to 99,
     * onUploadComplete parses it from the usage object, and showSavedDialog restores it.
     */
    private int mMaxUsagePercentage;

    /**
     * Id of the item that delete and download act on. A long press sets it to the stream item's
     * id, and downloadCurrentItem sets it to the file id.
     */
    private String mSelectedItemId;

    /**
     * Gallery position of the last long-pressed item. It is saved while a dialog is showing and
     * used to select that position again on restore.
     */
    private int selectedItemPosition;

    /**
     * Balance of showProgressbar calls against hideProgressBar calls. The spinner and the gallery
     * progress layout are hidden only when it returns to exactly zero, so each show needs one
     * matching hide, whether the call succeeds or fails.
     */
    private int mCurrentServerRequestCount = 0;

    private RelativeLayout mGalleryProgress;

    private View.OnClickListener mContextualAddClickListener;

    private View.OnClickListener mContextualShareClickListener;

    private View.OnClickListener mContextualDeleteClickListener;

    private View.OnClickListener mContextualDownloadClickListener;

    private AdapterView.OnItemSelectedListener mGalleryOnItemSelectedListener;

    private AdapterView.OnItemClickListener mGalleryOnItemClickListener;

    private AdapterView.OnItemLongClickListener mGalleryOnLongClickListener;

    private View.OnClickListener mUploadButtonOnClickListener;

    private View.OnClickListener mShareButtonOnClickListener;

    private View.OnClickListener mOverlayOnClickListener;

    /**
     * Long-lived adapter used for add-to-group and remove-from-group calls. The listener installed
     * by setBscaAdapter updates the customer model as each call completes.
     */
    private BSCAAdapter mBscaAdapter;

    /**
     * Fade used for the tutorial views. Its listener hides them and releases their bitmaps when
     * the fade ends.
     */
    private AnimationSet mDismissOverlayAnimationSlow;

    private AnimationSet mUploadCompleteAnimationSet;

    private Animation.AnimationListener mDismissFirstTimeControlsAnimationListener;

    private Animation.AnimationListener mUploadCompleteAnimationListener;

    /**
     * Completion flags for the two parallel loads started by retrieveAlbums, retrievePlaylists or
     * retrieveFolders. Whichever callback finds the other flag already set calls loadGroups.
     */
    private boolean mGroupsHaveBeenLoaded = false;

    private boolean mItemsHaveBeenLoaded = false;

    /**
     * Groups ticked in the add panel. loadGroups pre-ticks the groups that already hold the item,
     * and kickOffSaveActivity compares this set with the item's collections.
     */
    private Set<BscaGroup> mCheckedGroups;

    /**
     * When not null, getCollectionsIds treats this group as already holding the item.
     */
    private String mGroupId;

    /**
     * Id of the item the add panel works on, taken from the selected stream item's file by
     * updateCurrentItemId. The add and remove requests and the adapter listener all look the item
     * up by this id.
     */
    private String mItemId;

    /**
     * Name-sorted list behind the add panel's group list. Each loadGroups call clears and refills
     * it.
     */
    private List<BscaGroup> mGroups;

    private View mAddToGroupView;

    private ListView mGroupListView;

    private Button mDoneButton;

    private Button mNewGroupButton;

    /**
     * Static, so every HomeActivity instance shares it. startSilentLogin clears it, and a later
     * onCreate with REMEMBER_ME does not log in again until setRegistrationComplete(true) is
     * called.
     */
    private static boolean isRegistered = true;

    /**
     * Number of items picked for a share upload, passed as the count extra to GlobalShareActivity.
     * Three selected URIs give 3, and a single data URI gives 1.
     */
    private long mItemShareCount;

    /**
     * Last dialog returned by onCreateDialog. The connection listener dismisses it when the
     * network comes back, and onSaveInstanceState checks whether it is showing.
     */
    private Dialog dialog;

    /**
     * Static flag read by onPaymentInfoAvailable: while it is true the auto upload prompt does not
     * open. onCreate resets it to false.
     */
    private static boolean isSignedOut = false;

    /**
     * Asks the next loadGroups call or layout pass to recompute the add panel's height. It is set
     * when the panel opens or a new group is created, and resetAddLayoutHeight clears it.
     */
    private boolean mAddLayoutRedraw;

    /**
     * Marks which add panel animation is running. onKeyDown swallows the back key while the value
     * is anything other than NONE.
     */
    enum ANIMATION_TYPE {
        ACTIONLAYOUT_HIDE, ADDLAYOUT_SHOW, ADDLAYOUT_HIDE, NONE
    }

    private ANIMATION_TYPE animtype;

    /**
     * Slide-in and slide-out animations for the add panel. Their end listeners reset animtype to
     * NONE.
     */
    private Animation mshowaddlayout;

    private Animation mhideaddlayout;

    /**
     * Nine folder icons handed out in turn by setGroupThumbnail. The counter keeps growing across
     * calls, so the tenth folder row reuses the first icon.
     */
    private int[] mFolderIcons = {
            R.drawable.folder_001, R.drawable.folder_002, R.drawable.folder_003,
            R.drawable.folder_004, R.drawable.folder_005, R.drawable.folder_006,
            R.drawable.folder_007, R.drawable.folder_010, R.drawable.folder_012
    };

    /**
     * Twelve playlist icons, cycled the same way through mCurrentMusicGroupPosition.
     */
    private int[] mPlaylistIcons = {
            R.drawable.playlist_001, R.drawable.playlist_002, R.drawable.playlist_003,
            R.drawable.playlist_004, R.drawable.playlist_005, R.drawable.playlist_006,
            R.drawable.playlist_007, R.drawable.playlist_008, R.drawable.playlist_009,
            R.drawable.playlist_010, R.drawable.playlist_011, R.drawable.playlist_012
    };

    /**
     * Running counters for the two icon cycles. They are not reset, so the icon a group gets
     * depends on how many rows have been bound before it, not on the group itself.
     */
    private int mCurrentGroupPosition;

    private int mCurrentMusicGroupPosition;

    private TextFormatter mTextFormat;

    private View mTutorialShadeView;

    /**
     * A set of the full paths of items shown in the Contextual share flow, which will prompt for
     * configuring them for sharing.
     */
    private Set<String> mShareItemPaths;

    /**
     * Server ids of the items in a deferred share, filled by the duplicate searches and by
     * onUploadComplete. It is null when no share is pending.
     */
    private List<String> mShareItemIds;

    /**
     * Deferred share request rebuilt from the share screen's JSON result. While it is not null,
     * the share button shows the already-in-progress dialog.
     */
    private ShareContent.Request mShareRequest;

    /**
     * Both guards return before setContentView, so none of the view fields are set when the app
     * did not start normally or the session has expired. Order matters here: createListeners must
     * fill the listener fields before initializeControls attaches them, and referenceControls must
     * find the buttons and overlay that initializeControls uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        if (!mApplication.hasAppStartedNormally()) {
            return;
        }

        /*
         * If the customer is not valid, finish with the session expired notice
         */
        if (!isCustomerValid()) {
            finishWithSessionExpiredNotice();
            return;
        }

        isSignedOut = false;
        // The shared adapter is created first so its listener is in place before any add or remove
        // call. preCacheUCMData only posts a delayed task, so its loads start after onCreate
        // returns.
        setBscaAdapter(new BSCAAdapter(this, false));
        preCacheUCMData();
        mShareItemPaths = new HashSet<String>();

        // A view inflated ahead of time is used once and then cleared from the application, so a
        // later onCreate inflates a fresh layout.
        if (mApplication.getPreloadedHomeView() != null) {
            // We pre-loaded the view outside of onCreate
            setContentView(mApplication.getPreloadedHomeView());
            mApplication.setPreloadedHomeView(null);
        } else {
            setContentView(R.layout.home);
        }

        // Usage counts and payment info load in the background. Their callbacks update the
        // customer and may show dialogs, independently of the layout work below.
        getAccountUsage();
        kickOffGetPaymentInfo(null, false);
        createListeners();

        referenceControls();
        initializeControls();
        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
        app.notifyUsableScreenReached();

        // Check if we were launched from a manual upload
        if (getIntent().getBooleanExtra("manualUpload", false)) {
            invokedFromManualUpload = true;
            startUploadDetailsForManualUpload();
        }

        // Log in silently when "remember me" was requested and registration is complete
        if (getIntent().getBooleanExtra("REMEMBER_ME", false) && isRegistered) {
            Log.d(TAG, "Silent login initiated");
            startSilentLogin();
        }

        DigitalLockerApplication.initActivityBackAndForthFlag();

        // Delay all the work required to make the stream refresh after the first frame is shown
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                /* check if the customer is valid */
                if (!isCustomerValid()) {
                    HomeActivity.this.finish();
                }

                // Paints the gallery from the cached timeline first, then fetches from the server.
                // The server fetch asks for the spinner only when no upload is in progress.
                doKickOffGetTimeline(false, true);

                if (mApplication.getProgressTracker().isUploading()) {
                    kickOffGetTimeline(0, false);
                } else {
                    kickOffGetTimeline(0, true);
                }
            }
        });


        // Handles adding space between gallery items dynamically
        adjustGallerySpacing();
    }

    /**
     * Method which adjusts gallery element spacing
     */
    private void adjustGallerySpacing() {
        // The global layout listener runs once the scroll view has been laid out, when display
        // metrics and the gallery's layout params can be adjusted. treeListener removes itself on
        // its first call.
        LinearLayout v = (LinearLayout) findViewById(R.id.scrollView);
        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(treeListener);
    }

    /**
     * Runs 500 ms later on the main thread, and only if a customer exists at that point. Media
     * loads newest first by creation date, and thumbnails are pre-cached only after that load
     * succeeds. Albums and the user profile load independently of it.
     */
    private void preCacheUCMData() {
        /*
         * Cache media, albums and thumbnails in the background after a short delay.
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mApplication.getCustomer() != null) {
                    CachingModelLoader modelLoader =
                            new CachingModelLoader(mApplication.getCustomer());
                    CachingModelLoader.LoadSuccessfulListener thumbPreCacher =
                            new CachingModelLoader.LoadSuccessfulListener() {

                        @Override
                        public void onLoadComplete() {
                            mApplication.getImageRetriever().preCacheMediaThumbs(
                                    mApplication.getCustomer());
                        }
                    };
                    modelLoader.loadAllMedia(HomeActivity.this, 0, "creationdate", "dsc",
                            thumbPreCacher, null, false);
                    modelLoader.loadAlbums(HomeActivity.this, null, null, false);

                    kickOffGetUserProfile();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Must run after referenceControls and createListeners. The gallery and its contextual menu
     * sit in a separately inflated layout that is added to homeGallery, so their views are looked
     * up on mGalleryContainer rather than on the activity.
     */
    private void initializeControls() {
        mInflater = getLayoutInflater();
        mGalleryContainer = mInflater.inflate(R.layout.recent_uploads_gallery, null);
        mGallery = ((Gallery) mGalleryContainer.findViewById(R.id.gallery));
        mGalleryItemTitle = ((TextView) mGalleryContainer.findViewById(R.id.title));
        mPageView = (PageView) mGalleryContainer.findViewById(R.id.pageView);
        // The progress layout belongs to the activity layout, not to the gallery container.
        mGalleryProgress = (RelativeLayout) findViewById(R.id.homeprogresslayout);

        mImageAdapter = new ImageAdapter(this);
        mGallery.setAdapter(mImageAdapter);
        mGallery.setOnItemSelectedListener(mGalleryOnItemSelectedListener);
        mGallery.setOnItemClickListener(mGalleryOnItemClickListener);
        mGallery.setOnItemLongClickListener(mGalleryOnLongClickListener);

        mContextualMenuContainer = (LinearLayout) mGalleryContainer.findViewById(R.id.contextual_menu);
        mContextualMenuAdd = (ImageButton) mGalleryContainer.findViewById(R.id.contextualMenuAdd);
        mContextualMenuShare = (ImageButton) mGalleryContainer.findViewById(
                R.id.contextualMenuShare);
        mContextualMenuDownload = (ImageButton) mGalleryContainer.findViewById(
                R.id.contextualMenuDownload);
        mContextualMenuDelete = (ImageButton) mGalleryContainer.findViewById(
                R.id.contextualMenuDelete);
        // The contextual menu starts hidden and only a long press shows it.
        mContextualMenuContainer.setVisibility(View.GONE);

        mContextualMenuAdd.setOnClickListener(mContextualAddClickListener);
        mContextualMenuShare.setOnClickListener(mContextualShareClickListener);
        mContextualMenuDelete.setOnClickListener(mContextualDeleteClickListener);
        mContextualMenuDownload.setOnClickListener(mContextualDownloadClickListener);
        LinearLayout ll = (LinearLayout) findViewById(R.id.homeGallery);
        ll.addView(mGalleryContainer);

        // The progress indicator is created in code and placed at the top of the content
        mProgressIndicator = new ProgressIndicatorView(this, mApplication);
        ViewGroup progressIndicatorHolder = (ViewGroup) findViewById(R.id.homeContentLayout);
        // Index 0 puts the progress indicator above everything else in the content layout.
        progressIndicatorHolder.addView(mProgressIndicator, 0);

        mUploadButton.setOnClickListener(mUploadButtonOnClickListener);
        mShareButton.setOnClickListener(mShareButtonOnClickListener);

        mOverlay.setOnClickListener(mOverlayOnClickListener);

        // Prevent touches on the gallery from propagating underneath, like when the progress bar is
        // shown.
        mGalleryProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /* Apply typeface, color formatting to first time screen */
        mTextFormat = TextFormatter.getTextformater(mApplication);

        mFirstUseHeaderView.setTypeface(mTextFormat.getBrandingFontItalic());
        mTextFormat.changeSubstringColor(mFirstUseHeaderView,
                getResources().getString(R.string.app_url), R.drawable.att_blue_highlight);

        mUploadButton.setEnabled(true);
        mShareButton.setEnabled(true);
        // The overlay starts disabled. doKickOffGetTimeline enables it once the timeline has
        // items.
        mOverlay.setEnabled(false);

        // Registers for upload callbacks, so the Uploader.Listener methods below update this
        // screen while uploads run.
        mApplication.getUploadMonitor().addListener(this);

        mAddToGroupView = findViewById(R.id.add_layout);
        mGroupListView = (ListView) findViewById(R.id.add_album_list);
        mNewGroupButton = (Button) findViewById(R.id.addlayout_newfolder_btn);
        mDoneButton = (Button) findViewById(R.id.addlayout_done_btn);

        // The tutorial stays up on a first run or when nothing has been uploaded yet. The else
        // branch only logs the stream size and reads the customer without a null check.
        if (!isFirstTimeUse() && !isTimelineProbablyEmpty()) {
            hideFirstTimeControls();
        } else {
            List<StreamItem> streamItems = mApplication.getCustomer().getStreamItems();
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>Number of streamItems: " + streamItems.size());
        }

        // Setup the animation for the first time overlay
        mDismissOverlayAnimationSlow = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.simple_alpha_fade);
        mDismissOverlayAnimationSlow.setAnimationListener(mDismissFirstTimeControlsAnimationListener);

        mUploadCompleteAnimationSet =
                (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.upload_complete);
        mUploadCompleteAnimationSet.setAnimationListener(mUploadCompleteAnimationListener);
        // Both add panel animations reset animtype to NONE when they end, which lets onKeyDown
        // handle back presses again.
        mshowaddlayout = AnimationUtils.loadAnimation(this, R.anim.show_action_bar);
        mshowaddlayout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animtype = ANIMATION_TYPE.NONE;
            }

        });

        mhideaddlayout = AnimationUtils.loadAnimation(this, R.anim.hide_action_bar);
        mhideaddlayout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animtype = ANIMATION_TYPE.NONE;
            }

        });

        // Done hides the panel if it is open and then saves the ticks. kickOffSaveActivity runs
        // even when the panel was not showing.
        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAddToGroupView.isShown()) {
                    animtype = ANIMATION_TYPE.ADDLAYOUT_HIDE;
                    mAddToGroupView.startAnimation(mhideaddlayout);
                    mAddToGroupView.setVisibility(View.GONE);
                    handleAddtoGroupVisibility();
                }
                kickOffSaveActivity();
            }
        });

        // Setting mAddLayoutRedraw before starting NewGroupActivity makes the reload after
        // RESULT_OK recompute the panel's height.
        mNewGroupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAddLayoutRedraw = true;
                startNewGroupActivity();
            }
        });
        // The ticked set is created last. handleAddToFolder clears it each time the panel opens.
        mCheckedGroups = new HashSet<BscaGroup>();
    }

    private void referenceControls() {
        mOverlay = findViewById(R.id.overlay);
        mUploadButton = (Button) findViewById(R.id.uploadButton);
        mShareButton = (Button) findViewById(R.id.shareButton);
        mFirstUseHeaderView = (TextView) findViewById(R.id.firstUseOverlayHeader);
        mStreamPlaceholderImageView = (ImageView) findViewById(R.id.streamPlaceholder);
        mFirstUseUploadHelpView = (ImageView) findViewById(R.id.firstUseUpload);
        mFirstUseShareHelpView = (ImageView) findViewById(R.id.firstUseShare);
        mFirstUseStreamHelpView = (ImageView) findViewById(R.id.firstUseStreamBubble);
        mTutorialShadeView = findViewById(R.id.streamPlaceholderShade);
        mHomeGallery = findViewById(R.id.homeGallery);
    }

    /**
     * Builds the listener fields and registers two listeners with global objects. Nothing here
     * touches views, which is why it can run before referenceControls.
     */
    private void createListeners() {

        // Losing the network shows the no-wifi dialog. Getting mobile or wifi back dismisses the
        // dialog stored in the dialog field if it is showing, whichever dialog that is.
        ConnectionMonitor.registerListener(new ConnectionMonitor.ConnectionChangeListener() {

            @Override
            public void onConnectionChanged(ConnectionMonitor.NetworkState newNetworkState) {
                if (newNetworkState == ConnectionMonitor.NetworkState.DISCONNECTED) {
                    showDialog(DLConstants.DIALOG_UPLOAD_NO_WIFI);
                } else if (newNetworkState == ConnectionMonitor.NetworkState.MOBILE
                        || newNetworkState == ConnectionMonitor.NetworkState.WIFI) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });

        // Upload is allowed in any network state other than DISCONNECTED. When offline, airplane
        // mode gets its own dialog and every other case gets the connectivity-down dialog, which
        // onCreateDialog builds as the general error dialog.
        mUploadButtonOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectionMonitor.getNetworkState()
                        != ConnectionMonitor.NetworkState.DISCONNECTED) {
                    startUploadActivity(false);
                } else {
                    if (isAirplaneMode()) {
                        showDialog(DLConstants.DIALOG_UPLOAD_AIRPLANE_MODE);
                    } else {
                        showDialog(DLConstants.DIALOG_CONNECTIVITY_DOWN);
                    }
                }
            }

        };
        // Add hides the menu first, then loads the groups for the selected item's type and slides
        // the add panel in.
        mContextualAddClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContextualMenuContainer.setVisibility(View.GONE);
                handleAddToFolder();
            }

        };
        mContextualShareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                kickOffShareActivity();
            }

        };
        // Download and delete only ask for confirmation here; the work itself runs from the
        // confirmation dialogs' buttons.
        mContextualDownloadClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DLConstants.DIALOG_CONFIRM_DOWNLOAD);
            }

        };
        mContextualDeleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DLConstants.DIALOG_CONFIRM_DELETE);
            }

        };
        // A pending deferred share (mShareRequest not null) blocks a new share from the locker
        // until performShare or a cancelled upload clears it.
        mShareButtonOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectionMonitor.getNetworkState()
                        != ConnectionMonitor.NetworkState.DISCONNECTED) {
                    if (mShareRequest != null) {
                        showDialog(DLConstants.DIALOG_SHARE_ALREADY_IN_PROGRESS);
                    } else {
                        startShareFromLocker();
                    }
                } else {
                    if (isAirplaneMode()) {
                        showDialog(DLConstants.DIALOG_UPLOAD_AIRPLANE_MODE);
                    } else {
                        showDialog(DLConstants.DIALOG_CONNECTIVITY_DOWN);
                    }
                }
            }

        };

        // When the fade finishes, the tutorial views are hidden and their bitmaps released.
        mDismissFirstTimeControlsAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideFirstTimeControls();
            }

        };

        mUploadCompleteAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        };

        // The same fade instance is started on every tutorial view so they fade together, and the
        // placeholder fades only if it is visible. disableFirstTimeUseHelp switches the help off
        // in the application right away, before the fade ends.
        mOverlayOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFirstUseHeaderView.startAnimation(mDismissOverlayAnimationSlow);
                mFirstUseStreamHelpView.startAnimation(mDismissOverlayAnimationSlow);
                mFirstUseUploadHelpView.startAnimation(mDismissOverlayAnimationSlow);
                mFirstUseShareHelpView.startAnimation(mDismissOverlayAnimationSlow);

                if (mStreamPlaceholderImageView.getVisibility() == View.VISIBLE) {
                    mStreamPlaceholderImageView.startAnimation(mDismissOverlayAnimationSlow);

                }
                mTutorialShadeView.startAnimation(mDismissOverlayAnimationSlow);
                mOverlay.setOnTouchListener(null);

                disableFirstTimeUseHelp();
            }

        };


        // Views from the adapter carry a ViewHolder tag. When the bound streamItem is null, the
        // title is cleared and the page dots go back to page 0. Any selection change hides the
        // contextual menu and closes an open add panel.
        mGalleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (view != null) {
                    if (view.getTag() != null && view.getTag() instanceof ViewHolder) {
                        mContextualMenuContainer.setVisibility(View.GONE);
                        if (mAddToGroupView.isShown()) {
                            animtype = ANIMATION_TYPE.ADDLAYOUT_HIDE;
                            mAddToGroupView.startAnimation(mhideaddlayout);
                            mAddToGroupView.setVisibility(View.GONE);
                            handleAddtoGroupVisibility();
                        }
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        if (viewHolder.streamItem != null) {
                            mGalleryItemTitle.setText(viewHolder.streamItem.getName());
                            mPageView.setCurrentPage(position);
                        } else {
                            mGalleryItemTitle.setText(null);
                            mPageView.setCurrentPage(0);
                        }
                        mPageView.invalidate();
                    } else {
                        mGalleryItemTitle.setText(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        // Records the pressed item so delete, download and the add panel act on it. Tracks and
        // DRM-protected files get a disabled share icon. The menu is shown even for the
        // placeholder cell, and returning false reports the long press as not consumed.
        mGalleryOnLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof StreamItem) {
                    selectedItemPosition = position;

                    StreamItem streamItem = (StreamItem) item;
                    File file = streamItem.getBscaFile();
                    mSelectedItemId = streamItem.getId();

                    if (file != null) {
                        MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();

                        if (mediaType == MediaItem.Type.TRACK || BscaCursor.isDrmProtected(file)) {
                            mContextualMenuShare.setImageResource(R.drawable.share_icon_disabled);

                            /*
                             * If the item is a track or locked content, make sure it's not
                             * clickable.
                             */
                            mContextualMenuShare.setEnabled(false);
                        } else {
                            mContextualMenuShare.setImageResource(R.drawable.contextual_menu_share_icon);
                            mContextualMenuShare.setEnabled(true);
                        }
                    }
                }

                mContextualMenuContainer.setVisibility(View.VISIBLE);
                return false;
            }
        };

        // Ignored while BSCAAdapter blocks actions. If any photo or video in the stream still
        // lacks a preview, createTimelineCursor returns null; the timeline is then refreshed first
        // and the viewer opens afterwards. Otherwise the cursor is registered with the customer
        // under the file id and the viewer opens at the tapped position.
        mGalleryOnItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (BSCAAdapter.areActionsBeingBlocked()) {
                    return;
                }

                Object item = parent.getItemAtPosition(position);
                // Both stay null when the tapped cell is the placeholder, whose item is an Integer
                // rather than a StreamItem.
                String groupId = null;
                String groupTitle = null;

                if (item instanceof StreamItem) {
                    StreamItem streamItem = (StreamItem) item;
                    File file = streamItem.getBscaFile();
                    groupId = file.getId();
                    groupTitle = file.getName();
                }

                TimeLineCursor timelineCursor = createTimelineCursor(false);
                if (timelineCursor == null) {
                    kickOffRefreshTimelineBeforeViewingItem(groupId);
                } else {
                    Intent intent = new Intent(HomeActivity.this, TimelineViewerActivity.class);
                    Customer customer = mApplication.getCustomer();
                    customer.addAllStreamCursor(timelineCursor);

                    if (groupId == null) {
                        customer.addAllStreamCursor(timelineCursor);
                    } else {
                        intent.putExtra("groupId", groupId);
                        customer.addStreamCursor(groupId, timelineCursor);
                    }

                    intent.putExtra("groupTitle", groupTitle);
                    // The extra named itemId carries the gallery position, not an id.
                    intent.putExtra("itemId", position);
                    startActivityForResult(intent, STREAM_DETAIL);
                }
            }

        };
        // After the properties call returns, a device whose os.name is qnx, or whose manufacturer
        // matches the checked string, skips both upgrade prompts. On other devices the forced
        // upgrade takes priority over the new-build notice.
        mApplication.setPropertiesActionResultListener(new DigitalLockerApplication.PropertiesActionResultListener() {

            @Override
            public void onResult(int code) {
                Log.i(TAG, code + " get properties API completed");
                boolean isBlackBerry;
                if ("qnx".equalsIgnoreCase(System.getProperty("os.name"))) {
                    isBlackBerry = true;
                } else {
                    isBlackBerry = false;
                }

                boolean isAmazonDevice;
                if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
                    isAmazonDevice = true;
                } else {
                    isAmazonDevice = false;
                }

                if (!isBlackBerry && !isAmazonDevice) {
                    if (mApplication.showForceUpgradedNotification()) {
                        showDialog(DLConstants.DIALOG_FORCE_UPGRADE);
                    } else if (mApplication.showNewBuildNotification()) {
                        showDialog(DLConstants.DIALOG_NEW_BUILD_AVAILABE);
                    }
                }
            }
        });

    }

    /**
     * Opens ShareFromLockerActivity without waiting for a result.
     */
    protected void startShareFromLocker() {
        Intent intent = new Intent(HomeActivity.this, ShareFromLockerActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the global airplane mode setting. A missing setting counts as off because the default
     * passed is 0, and only the value 1 counts as on.
     */
    private boolean isAirplaneMode() {
        boolean isAirplaneMode = false;
        if (getApplicationContext() != null) {
            isAirplaneMode = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }
        return isAirplaneMode;
    }

    private void disableFirstTimeUseHelp() {
        mApplication.enableFirstTimeUseHelp(false);
    }

    /**
     * Checks if this is the first time the user is using the app on this device.
     */
    private boolean isFirstTimeUse() {
        return mApplication.isFirstTimeUse();
    }

    /**
     * Returns true if nothing has probably been uploaded yet.
     */
    private boolean isTimelineProbablyEmpty() {
        return !mApplication.hasUploaded();
    }

    /**
     * Resolves the views which need to be hidden or shown when a file has been uploaded and we're
     * no longer in the first time use screens.
     */
    private void hideFirstTimeControls() {
        // Repeated calls are harmless, because each call only sets visibilities and clears images;
        // the upload callbacks call it on every event.
        mOverlay.setVisibility(View.GONE);
        mTutorialShadeView.setVisibility(View.GONE);
        mStreamPlaceholderImageView.setVisibility(View.GONE);
        mHomeGallery.setVisibility(View.VISIBLE);
        mUploadButton.setEnabled(true);
        mShareButton.setEnabled(true);

        // Release the bitmaps of the first time use views
        mFirstUseUploadHelpView.setImageBitmap(null);
        mFirstUseShareHelpView.setImageBitmap(null);
        mFirstUseStreamHelpView.setImageBitmap(null);
        mStreamPlaceholderImageView.setImageBitmap(null);
    }

    /**
     * Refuses to start while the uploader reports content uploading. Otherwise it hands the
     * picker's result intent to the application to upload.
     */
    private void startUploadAll(Intent intent) {

        if (mApplication.getUploader().isContentUploading()) {
            showDialog(DLConstants.DIALOG_UPLOAD_IN_PROGRESS);
        } else {
            mApplication.uploadAllMedia(intent);
        }
    }

    /**
     * Starts the upload details screen for a manual upload, unless an upload is already in
     * progress.
     */
    private void startUploadDetailsForManualUpload() {
        Log.d(TAG, "Starting the UploadDetails activity for Manual Upload");

        Uploader uploader = mApplication.getUploader();
        if (uploader.isContentUploading()) {
            showDialog(DLConstants.DIALOG_ITEMS_ADDED_TO_UPLOAD);
        } else {
            // Both preferences are keyed by the current user id, so each account on the device
            // keeps its own values.
            String userId = mApplication.getUserID();

            boolean autoUploadEnabled =
                    UserPreferenceMetadata.getBoolean(
                            getApplicationContext(),
                            userId, "prefAutoUpload");

            boolean dontAskAgain =
                    UserPreferenceMetadata.getBoolean(
                            getApplicationContext(),
                            userId, "prefWifiOnly");

            Intent intent = new Intent(this, UploadDetailsActivity.class);

            // Show Auto upload setup only if its not enabled and dont Ask Again is not checked
            if (!autoUploadEnabled && !dontAskAgain) {
                intent.putExtra("SHOW_AUTO_UPLOAD_SETUP", true);
            }

            startActivityForResult(intent, 9);
        }
    }

    /**
     * Overrides the base class entry point. With share set to true it opens GlobalShareActivity
     * under UPLOAD_DETAILS_FOR_SHARE and passes mItemShareCount; otherwise it opens
     * UploadDetailsActivity under UPLOAD_DETAILS. Both are refused while an upload is running.
     */
    @Override
    protected void startUploadDetailsActivity(boolean share) {
        Log.d(TAG, "startUploadDetailsActivity()");

        Uploader uploader = mApplication.getUploader();
        if (uploader.isContentUploading()) {
            showDialog(DLConstants.DIALOG_UPLOAD_IN_PROGRESS);
        } else {
            int requestCode = UPLOAD_DETAILS;
            Class c = UploadDetailsActivity.class;
            if (share) {
                requestCode = UPLOAD_DETAILS_FOR_SHARE;
                c = GlobalShareActivity.class;
            }
            Intent intent = new Intent(this, c);
            if (share) {
                intent.putExtra("count", mItemShareCount);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Routes each returning screen. Picker results fill the uploader's pending items, a delete in
     * the viewer reloads the timeline, returning from upload details hides the tutorial, a
     * deferred share is rebuilt from JSON, and a new group reloads the group list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DLConstants.CHOOSE_UPLOAD_SOURCE:
            case DLConstants.CHOOSE_UPLOAD_SOURCE_FOR_SHARE:
                switch (resultCode) {
                    case RESULT_OK:
                        // A chooser value of 3 sends the whole result intent to startUploadAll and
                        // skips the per-URI handling below.
                        if (3 == mApplication.getmMediaChoosen()) {
                            startUploadAll(data);
                            break;
                        }
                        if (data != null) {

                            // A share pick starts a fresh set of paths, so items from an earlier
                            // share are not matched.
                            if (requestCode == DLConstants.CHOOSE_UPLOAD_SOURCE_FOR_SHARE) {
                                mShareItemPaths.clear();
                            }

                            // Ensure no previous pending items
                            mApplication.getUploader().setPendingUploadItems(new ArrayList<UploadItem>());

                            // A multi-select returns a string array extra; otherwise the single
                            // picked item is the intent's data URI. With three URIs,
                            // mItemShareCount becomes 3.
                            String[] uris = data.getStringArrayExtra("CustomGalleryURIs");
                            if (uris != null) {
                                for (String u : uris) {
                                    mApplication.getUploader().addUploadItem(Uri.parse(u), getContentResolver());
                                }
                                mItemShareCount = uris.length;
                            } else {
                                mItemShareCount = 1;
                                mApplication.getUploader().addUploadItem(data.getData(), getContentResolver());
                            }

                            // Paths are recorded after every item has been added, so
                            // onUploadComplete can later match each pending item of a share pick.
                            if (requestCode == DLConstants.CHOOSE_UPLOAD_SOURCE_FOR_SHARE) {
                                for (UploadItem uploadItem : mApplication.getUploader().getPendingUploadItems()) {
                                    mShareItemPaths.add(uploadItem.getMediaItem().getPath());
                                }
                            }
                            // An upload_type of WIFI queues the upload through the application
                            // instead of opening the details screen.
                            if (data.getStringExtra("upload_type") != null
                                    && data.getStringExtra("upload_type").equals("WIFI")) {
                                mApplication.enqueueManualUploadData("WIFI");
                            } else {
                                startUploadDetailsActivity(requestCode == DLConstants.CHOOSE_UPLOAD_SOURCE_FOR_SHARE);
                            }
                        }

                        break;
                }
                break;
            case STREAM_DETAIL:
                // A delete in the viewer reloads the timeline from the server without the spinner.
                if (resultCode == DLConstants.RESULT_ITEM_DELETED) {
                    kickOffGetTimeline(false);
                }
                break;
            case UPLOAD_DETAILS:
                // Now that the user has come back from the upload details, hide the overlay.
                if (mOverlay.getVisibility() == View.VISIBLE) {
                    hideFirstTimeControls();
                }
                break;
            case UPLOAD_DETAILS_FOR_SHARE:
                // A deferred result means the share waits for the uploads to finish. The SNS flag
                // picks the Gson target class, so performShare later sends the matching request
                // type.
                if (resultCode == DLConstants.RESULT_DEFERRED) {
                    String json = data.getStringExtra("REQUEST");
                    boolean sns = data.getBooleanExtra("SNS", false);
                    mShareRequest = new Gson().fromJson(json,
                            sns ? ShareContentViaSNS.Request.class : ShareContentViaEmail.Request.class);

                    mShareItemIds = new ArrayList<String>();

                    // Remember the paths of the pending items so their ids can be shared after upload
                    for (UploadItem uploadItem : mApplication.getUploader().getPendingUploadItems()) {
                        mShareItemPaths.add(uploadItem.getMediaItem().getPath());
                    }
                    // The pending list is reset once its paths are copied, because the paths are
                    // all that is needed to match later uploads.
                    mApplication.getUploader().resetPendingUploadItems();

                    // The two duplicate lists are read by the same index, so they must be the same
                    // length. Each duplicate is already in the locker, so its id comes from a
                    // media search by file name instead of from an upload.
                    final ArrayList<String> duplicateFileNames =
                            data.getStringArrayListExtra("dup_file_names");
                    final ArrayList<String> duplicateFileDisplayNames =
                            data.getStringArrayListExtra("dup_file_display_names");
                    final int uploadFileCount =
                            data.getIntExtra("upload_file_count", 0);
                    if (duplicateFileNames != null) {
                        for (int i = 0; i < duplicateFileNames.size(); i++) {
                            String fileName = duplicateFileNames.get(i);
                            final String fileDisplayName = duplicateFileDisplayNames.get(i);
                            BSCAAdapter bscaAdapter = new BSCAAdapter(this);
                            bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

                                @Override
                                public void onActionComplete(Action action) {
                                    // Only the first search result whose name equals the display
                                    // name is taken. When the share has no new uploads (count 0)
                                    // and every duplicate has been found, the share is sent at
                                    // once; with 2 duplicates it goes out on the second match.
                                    if (action instanceof SearchMedia && action.isSuccessful()) {
                                        SearchMedia.Response response =
                                                (SearchMedia.Response) action.getResponse();
                                        List<Media> searchResults = response.getMedia();
                                        if (searchResults != null && mShareItemIds != null) {
                                            for (Media media : searchResults) {
                                                if (fileDisplayName.equals(media.getName())) {
                                                    mShareItemIds.add(media.getId());
                                                    if (uploadFileCount == 0 && mShareItemIds.size() == duplicateFileNames.size()) {
                                                        performShare();
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                            // Results come newest first, so when several items share a name the
                            // most recent one is picked.
                            SearchMedia.Request searchMediaRequest = new SearchMedia.Request();
                            searchMediaRequest.setQuery(fileName);
                            searchMediaRequest.setSort("creationdate");
                            searchMediaRequest.setOrder("dsc");
                            bscaAdapter.searchMedia(searchMediaRequest);
                        }
                    }
                }

                // The tutorial is hidden after the share screen returns, whatever its result.
                if (mOverlay.getVisibility() == View.VISIBLE) {
                    hideFirstTimeControls();
                }
                break;
            case NEW_GROUP:

                // After a group is created, the list adapter is rebuilt at once and the groups for
                // the selected item's type are reloaded. Each reload sets mAddLayoutRedraw so
                // loadGroups recomputes the panel height.
                if (resultCode == RESULT_OK) {
                    int position = mGallery.getSelectedItemPosition();
                    Object item = mGallery.getAdapter().getItem(position);
                    if (item instanceof StreamItem) {
                        refreshGroupList();

                        MediaItem.Type mediaType = ((StreamItem) item).getMediaItem().getMediaType();
                        CachingModelLoader loader = new CachingModelLoader(mApplication.getCustomer());
                        if (mediaType == MediaItem.Type.FILE) {
                            loader.loadFolders(HomeActivity.this, new CachingModelLoader.LoadSuccessfulListener() {

                                @Override
                                public void onLoadComplete() {
                                    mAddLayoutRedraw = true;
                                    loadGroups(mApplication.getCustomer().getFolders());
                                }
                            }, null);
                        } else if (mediaType == MediaItem.Type.TRACK) {
                            loader.loadPlaylists(HomeActivity.this, new CachingModelLoader.LoadSuccessfulListener() {

                                @Override
                                public void onLoadComplete() {
                                    mAddLayoutRedraw = true;
                                    loadGroups(mApplication.getCustomer().getPlaylists());
                                }
                            }, null);
                        } else {
                            loader.loadAlbums(HomeActivity.this, new CachingModelLoader.LoadSuccessfulListener() {

                                @Override
                                public void onLoadComplete() {
                                    mAddLayoutRedraw = true;
                                    loadGroups(mApplication.getCustomer().getAlbums());
                                }
                            }, null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds managed dialogs by id for showDialog. An abnormal start finishes and restarts the app
     * and returns null before anything else. The id is recorded and the result stored in the
     * dialog field for onSaveInstanceState and the connection listener; unknown ids go to the base
     * class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (!mApplication.hasAppStartedNormally()) {
            finishAndRestartApp();
            return dialog;
        }
        Log.d(TAG, "onCreateDialog() called: id = " + id);
        dialogId = id;
        switch (id) {
            case DLConstants.DIALOG_NO_SD_CARD:
                dialog = createNoStorageDialog();
                break;
            case DLConstants.DIALOG_CONFIRM_DOWNLOAD:
                dialog = createConfirmDownloadDialog();
                break;
            case DLConstants.DIALOG_FILE_EXISTS:
                dialog = createFileExistsDialog();
                break;
            case DLConstants.DIALOG_COMPLETE:
                dialog = createCompleteDialog();
                break;
            case DLConstants.DIALOG_CONFIRM_DELETE:
                dialog = createConfirmDeleteDialog();
                break;
            case DLConstants.DIALOG_UPLOAD_IN_PROGRESS:
                dialog = createUploadInProgressDialog();
                break;
            case DLConstants.DIALOG_ITEMS_ADDED_TO_UPLOAD:
                dialog = createItemsAddedToUploadDialog();
                break;
            case DLConstants.DIALOG_ALMOST_OUTOF_SPACE_EXCEEDS:
                dialog = createAlmostOutofSpaceDialog();
                break;
            case DLConstants.DIALOG_CONNECTIVITY_LOST:
                dialog = createConnectivityLostDialog();
                break;
            case DLConstants.DIALOG_UPLOAD_AIRPLANE_MODE:
                dialog = createAirplaneModeDialog(this);
                break;
            case DLConstants.DIALOG_UPLOAD_NO_WIFI:
                dialog = createNoWifiDialog(this);
                break;
            case DLConstants.DIALOG_UPLOAD_DEFAULT_ERROR:
                dialog = createGeneralErrorDialog(this);
                break;
            case DLConstants.DIALOG_UPLOAD_NO_SESSION:
                dialog = createNoSessionDialog(this);
                break;
            case DLConstants.DIALOG_DUPLICATE_FILE_ERROR:
                dialog = createDuplicateFileDialog();
                break;
            case DLConstants.DIALOG_MAX_SAFE_COUNT_ERROR:
                dialog = createDialogMaxSafeCountReached();
                break;
            case DLConstants.DIALOG_OBJECT_TOO_LARGE_ERROR:
                dialog = createDialogObjectTooLarge();
                break;
            case DLConstants.DIALOG_FILE_READ_ERROR:
                dialog = createDialogFileReadError();
                break;
            case DLConstants.DIALOG_CONNECTIVITY_DOWN:
                dialog = createGeneralErrorDialog(this);
                break;
            case DLConstants.DIALOG_SERVER_SPACE_EXCEEDS:
                dialog = createServerSpaceExceedsDialog();
                break;
            case DLConstants.DIALOG_SHARE_ALREADY_IN_PROGRESS:
                dialog = createShareAlreadyInProgressDialog();
                break;
            // These two ids are string resources, and the application builds a plain information
            // dialog from them.
            case R.string.upload_failed:
                dialog = mApplication.createInformationDialog(this, id);
                break;
            case R.string.upload_complete:
                dialog = mApplication.createInformationDialog(this, id);
                break;
            case DLConstants.DIALOG_NEW_BUILD_AVAILABE:
                dialog = mApplication.createNewBuildAvailableDialog(this);
                break;
            case DLConstants.DIALOG_FORCE_UPGRADE:
                dialog = createForceUpgradeDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        this.dialog = dialog;
        return dialog;
    }

    /**
     * Runs on every showDialog, including after the first creation. The two dialogs whose text
     * depends on state are refreshed here: the usage percentage, and the selected item's name and
     * type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle params) {
        Log.d(TAG, "onCreateDialog() called: id = " + id);
        switch (id) {
            case DLConstants.DIALOG_ALMOST_OUTOF_SPACE_EXCEEDS:
                DialogBuilder.resetDialogText(dialog, getOutOfSpaceMessage(),
                        R.string.almost_outof_space_dialog_title);
                break;
            case DLConstants.DIALOG_CONFIRM_DOWNLOAD:
                resetDownloadDialogText(dialog);
                break;
            default:
                super.onPrepareDialog(id, dialog, params);
                break;
        }
    }

    /**
     * Restores the values saved while a dialog was showing and shows that dialog again. The
     * gallery selection and the item id saved with it are restored only when a position was saved.
     * A missing dialogId passes -1 to showDialog.
     */
    private void showSavedDialog(Bundle savedInstanceState) {
        selectedItemPosition = savedInstanceState.getInt("selectedItemPosition", -1);
        mMaxUsagePercentage = savedInstanceState.getInt("maxUsagePercentage", 0);
        if (mGallery != null && selectedItemPosition != -1) {
            mSelectedItemId = savedInstanceState.getString("selectedItemId");
            mGallery.setSelection(selectedItemPosition);
        }
        dialogId = savedInstanceState.getInt("dialogId", -1);

        showDialog(dialogId);
    }

    /**
     * Rewrites the download dialog's message and title for the item selected now; the message
     * format takes the file name. Media types other than track, photo, video and file leave the
     * text as it was.
     */
    private void resetDownloadDialogText(Dialog dialog) {
        Object item = mGallery.getSelectedItem();
        if (item instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) item;
            File file = streamItem.getBscaFile();
            if (file != null) {
                List<BscaObject> list = new ArrayList<BscaObject>();
                list.addAll(Arrays.asList(file));

                MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();
                String fileName = file.getName();

                if (mediaType == MediaItem.Type.TRACK) {
                    String message = getString(R.string.download_file_message);
                    String newText = String.format(message, fileName);
                    DialogBuilder.resetDialogText(dialog, newText,
                            R.string.download_music_title);
                } else if (mediaType == MediaItem.Type.PHOTO) {
                    String message = getString(R.string.download_file_message);
                    String newText = String.format(message, fileName);
                    DialogBuilder.resetDialogText(dialog, newText,
                            R.string.download_photo_title);
                } else if (mediaType == MediaItem.Type.VIDEO) {
                    String message = getString(R.string.download_file_message);
                    String newText = String.format(message, fileName);
                    DialogBuilder.resetDialogText(dialog, newText,
                            R.string.download_video_title);
                } else if (mediaType == MediaItem.Type.FILE) {
                    String message = getString(R.string.download_file_message);
                    String newText = String.format(message, fileName);
                    DialogBuilder.resetDialogText(dialog, newText,
                            R.string.download_file_title);
                }
            }
        }
    }

    /**
     * Each press closes one layer: first the gallery spinner, then the contextual menu. Only after
     * both are closed is back passed to the parent activity.
     */
    @Override
    public void onBackPressed() {
        if (invokedFromManualUpload) {
            super.onBackPressed();
        } else {
            if (mGalleryProgress.getVisibility() == View.VISIBLE) {
                hideProgressBar();
            } else if (mContextualMenuContainer.getVisibility() == View.VISIBLE) {
                mContextualMenuContainer.setVisibility(View.GONE);
            } else {
                /*
                 * Don't allow the user to back into the startup screens when viewing the home
                 * screen
                 */
                getParent().onBackPressed();
            }
        }
    }

    /**
     * Neither of the two upload notices below can be cancelled.
     */
    private Dialog createUploadInProgressDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.upload_details_dialog_text)
                .setCancelable(false);
        return builder.create();
    }

    private Dialog createItemsAddedToUploadDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.upload_details_added_in_progress_text)
                .setCancelable(false);
        return builder.create();
    }

    private Dialog createConnectivityLostDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.connection_down_uploads)
                .setCancelable(false)
                .setTitle(R.string.connection_down_title)
                .setType(DialogBuilder.Type.INFORMATION_MODAL);
        return builder.create();
    }

    private Dialog createShareAlreadyInProgressDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.share_already_in_progress).setCancelable(false)
                .setType(DialogBuilder.Type.INFORMATION_MODAL);
        return builder.create();
    }

    /**
     * Shown when an upload fails over quota. Cancel tells the upload monitor the upload was
     * cancelled and deletes the user's queued and in-progress entries, keyed by the last user id
     * hash. The other button opens the usage details.
     */
    private Dialog createServerSpaceExceedsDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setCancelable(false)
                .setType(DialogBuilder.Type.DECISION_POINT_MODAL)
                .setTitle(R.string.server_space_exceeds_title)
                .setMessage(R.string.Server_space_exceeds_message)
                .setNegativeButton(R.string.dimiss_cancel_upload,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mApplication.getUploadMonitor().onUploadCanceled();
                                // clean up upload queue
                                UploadQueueItems.deleteAll(mApplication,
                                        mApplication.getLastUserIdHash(),
                                        UploadQueueItems.CONTENT_URI);

                                // delete progress items
                                UploadQueueItems.deleteAll(mApplication,
                                        mApplication.getLastUserIdHash(),
                                        UploadQueueItems.PROGRESS_URI);

                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.view_usage,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(HomeActivity.this,
                                        UsageDetailsActivity.class));
                                dialog.dismiss();
                            }
                        });

        return builder.create();
    }

    /**
     * The message is built here once with the current percentage; onPrepareDialog rebuilds it on
     * each later show.
     */
    private Dialog createAlmostOutofSpaceDialog() {
        String message = getOutOfSpaceMessage();

        DialogBuilder builder = new DialogBuilder(this);
        builder.setCancelable(false)
                .setType(DialogBuilder.Type.DECISION_POINT_MODAL)
                .setTitle(R.string.almost_outof_space_dialog_title)
                .setMessage(message)
                .setNegativeButton(R.string.dismiss_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.view_usage,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(HomeActivity.this,
                                        UsageDetailsActivity.class));
                                dialog.dismiss();
                            }
                        });

        return builder.create();
    }

    /**
     * Uses the highest-tier wording only when usage is known and the plan is the highest tier; a
     * null usage gets the standard wording. With mMaxUsagePercentage at 99 the format argument is
     * "99%".
     */
    private String getOutOfSpaceMessage() {
        String message;
        Usage usage = mApplication.getCustomer().getUsage();
        if (usage == null || !usage.isHighestTierPlan()) {
            message = getString(R.string.almost_outof_space_message, mMaxUsagePercentage + "%");
        } else {
            message =
                    getString(R.string.almost_outof_space_message_highest_plan, mMaxUsagePercentage
                            + "%");
        }
        return message;
    }

    /**
     * Upload callback for the end of all uploads. It hides the landscape padding, turns the
     * upload-all-in-progress flag into uploaded-all, marks files, media and tracks stale, sends
     * any deferred share, and reloads the timeline after one second.
     */
    @Override
    public void onAllUploadsComplete(Uploader uploader) {
        View paddingView = findViewById(R.id.paddingView);
        if (paddingView != null && paddingView.isShown()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                paddingView.setVisibility(View.GONE);
            }
        }

        if (UserPreferenceMetadata.getBoolean(getApplicationContext(),
                mApplication.getUserID(),
                "prefUploadAllInProgress")) {
            UserPreferenceMetadata.setBoolean(getApplicationContext(),
                    mApplication.getUserID(),
                    "prefUploadAllInProgress", false);
            UserPreferenceMetadata.setBoolean(getApplicationContext(),
                    mApplication.getUserID(),
                    "prefUserHasUploadedAll", true);
        }
        mApplication.getCustomer().setModelTypeStale(Customer.ModelType.FILES, true);
        mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
        mApplication.getCustomer().setModelTypeStale(Customer.ModelType.TRACKS, true);
        // performShare sends only when both a request and an id list exist, so uploads not tied to
        // a share do nothing here.
        performShare();
        kickOffGetTimeline(1, false);

        /* Reload the media and albums after a short delay */
        Runnable r = new Runnable() {

            @Override
            public void run() {
                CachingModelLoader modelLoader =
                        new CachingModelLoader(mApplication.getCustomer());
                modelLoader.loadAllMedia(HomeActivity.this, 0, "creationdate", "dsc",
                        null, null, false);
                mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
                modelLoader.loadAlbums(HomeActivity.this, null, null, false);
            }
        };
        new Handler().postDelayed(r, 1000);

    }

    /**
     * Sends the deferred share with the collected media ids in place of any albums in the request.
     * The toast count is taken before the fields are cleared: one id gives "item", two give
     * "items". Clearing the request and the ids right after sending makes a second call do
     * nothing, and share history is marked stale so it reloads.
     */
    private void performShare() {
        if (mShareRequest != null && mShareItemIds != null) {

            final int shareCount = mShareItemIds.size();

            mShareRequest.getShare().setAlbums(null);
            mShareRequest.getShare().setMedia(mShareItemIds);
            BSCAAdapter bscaAdapter = new BSCAAdapter(HomeActivity.this);
            bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

                @Override
                public void onActionComplete(Action action) {
                    if ((action instanceof ShareContentViaSNS || action instanceof ShareContentViaEmail) && action.isSuccessful()) {
                        String itemString = "items";
                        if (shareCount == 1) {
                            itemString = "item";
                        }

                        Toast.makeText(mApplication, getString(R.string.shared_successful_toast, shareCount, itemString), Toast.LENGTH_SHORT).show();
                    } else if ((action instanceof ShareContentViaSNS || action instanceof ShareContentViaEmail) && !action.isSuccessful()) {
                        Toast.makeText(mApplication, getString(R.string.share_failed_toast), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Only the two deferred request types are sent; the fields are cleared below in every
            // case.
            if (mShareRequest instanceof ShareContentViaSNS.Request) {
                bscaAdapter.share((ShareContentViaSNS.Request) mShareRequest);
            } else if (mShareRequest instanceof ShareContentViaEmail.Request) {
                bscaAdapter.share((ShareContentViaEmail.Request) mShareRequest);
            }

            mShareRequest = null;
            mShareItemIds = null;
            mApplication.getCustomer().setModelTypeStale(Customer.ModelType.SHARE_HISTORY, true);
        }
    }

    /**
     * Drops any deferred share. With no error status, only the upload-all flag is cleared. With an
     * error and window focus, the status selects an error dialog; UCM_UPLOAD_ERROR is only logged
     * and any other unlisted status shows the default error. Without focus, no dialog appears.
     */
    @Override
    public void onUploadCanceled(Uploader uploader) {
        mShareRequest = null;
        mShareItemIds = null;
        View paddingView = findViewById(R.id.paddingView);
        if (paddingView != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && paddingView.isShown()) {
            paddingView.setVisibility(View.GONE);
        }

        UploadService.UploadStatus uploadStatus = mApplication.getUploader().getUploadStatusError();
        if (uploadStatus == null) {
            if (UserPreferenceMetadata.getBoolean(getApplicationContext(),
                    mApplication.getUserID(), "prefUploadAllInProgress")) {
                UserPreferenceMetadata.setBoolean(getApplicationContext(),
                        mApplication.getUserID(), "prefUploadAllInProgress", false);
            }
            // No need to do anything further
        } else if (uploadStatus != null && hasWindowFocus()) {
            switch (uploadStatus) {
                case NO_WIFI:
                    showDialog(DLConstants.DIALOG_UPLOAD_NO_WIFI);
                    break;
                case AIRPLANE_MODE:
                    showDialog(DLConstants.DIALOG_UPLOAD_AIRPLANE_MODE);
                    break;
                case NO_SESSION:
                    showDialog(DLConstants.DIALOG_UPLOAD_NO_SESSION);
                    break;
                case UCM_DUPLICATE_ERROR:
                    showDialog(DLConstants.DIALOG_DUPLICATE_FILE_ERROR);
                    break;
                case UCM_MAX_SAFE_FILES_ERROR:
                    showDialog(DLConstants.DIALOG_MAX_SAFE_COUNT_ERROR);
                    break;
                case UCM_OBJECT_TOO_LARGE:
                    showDialog(DLConstants.DIALOG_OBJECT_TOO_LARGE_ERROR);
                    break;
                case OVER_QUOTA_ERROR:
                    showDialog(DLConstants.DIALOG_SERVER_SPACE_EXCEEDS);
                    break;
                case FILE_READ_ERROR:
                    showDialog(DLConstants.DIALOG_FILE_READ_ERROR);
                    break;
                case UCM_UPLOAD_ERROR:
                    Log.d(TAG, "ucm error");
                    break;
                default:
                    showDialog(DLConstants.DIALOG_UPLOAD_DEFAULT_ERROR);
                    break;
            }
        }

    }

    /**
     * For a successful upload with a customer, the item becomes a StreamItem and, if the server
     * returned a content id, a cached Media carrying the item's groups, so the gallery shows it
     * without a reload. Ids of items in a pending share are collected here. Usage grows for each
     * successful upload, and the tutorial is hidden whatever the status.
     */
    @Override
    public void onUploadComplete(UploadItem uploadItem) {
        if (uploadItem.getStatus() == UploadItem.Status.SUCCESSFUL &&
                mApplication.getCustomer() != null) {
            Customer customer = mApplication.getCustomer();

            customer.setModelTypeStale(Customer.ModelType.MEDIA, true);
            customer.setModelTypeStale(Customer.ModelType.TIMELINE, true);


            StreamItem streamItem = new StreamItem(uploadItem.getMediaItem());
            streamItem.getMediaItem().setId(uploadItem.getContentId());
            streamItem.setName(uploadItem.getName());

            if (uploadItem.getContentId() != null) {
                Media media = new Media();
                media.setId(uploadItem.getContentId());
                media.setName(uploadItem.getName());
                media.setContentSize(uploadItem.getBytesUploaded());

                // Groups chosen for this path at upload time become the media's collections, so
                // the add panel pre-ticks them.
                List<BscaGroup> list =
                        new ArrayList<BscaGroup>(
                                mApplication.getUploader().getGroupFromItemPath(
                                        uploadItem.getMediaItem().getPath()));

                if (list != null) {
                    media.setCollections(list);
                }
                CachingModelLoader modelLoader = new CachingModelLoader(customer);
                media = modelLoader.cacheUploadedMedia(HomeActivity.this, media);

                streamItem.setBscaFile(media);

                if (mShareRequest != null && mShareItemIds != null
                        && mShareItemPaths.contains(uploadItem.getMediaItem()
                                .getPath())) {
                    mShareItemIds.add(uploadItem.getContentId());
                }

                streamItem.setId(media.getId());
                customer.addStreamItem(streamItem, true);

                refreshGallery();
                // updateCurrentItemId reads the gallery's selected item as a StreamItem, so the
                // refreshed gallery needs a real item selected at this point.
                updateCurrentItemId();
                mPageView.setPageCount(customer.getStreamItems().size());
                mPageView.invalidate();
                mPageView.setVisibility(View.VISIBLE);

                mGalleryItemTitle.setText(streamItem.getName());

                // Photo and video totals are increased locally; getAccountUsage replaces them with
                // the server's counts the next time it runs.
                if (uploadItem.getMediaItem().getMediaType() == MediaItem.Type.PHOTO) {
                    customer.setAllImagesTotal(customer.getAllImagesTotal() + 1);
                } else if (uploadItem.getMediaItem().getMediaType() == MediaItem.Type.VIDEO) {
                    customer.setAllVideosTotal(customer.getAllVideosTotal() + 1);
                }

                // For videos, mark the timeline stale and reload it after a short delay.
                if (uploadItem.getMediaItem().getMediaType() == MediaItem.Type.VIDEO) {
                    customer.setModelTypeStale(Customer.ModelType.TIMELINE, true);
                    kickOffGetTimeline(1, false);
                }

            }

            // The warning appears once. usagePercentageExceeded returns the crossed threshold as
            // text (a returned "90" becomes 90 in the message), and setShowUsageWarning(false)
            // keeps later uploads from showing it again.
            customer.getUsage().addUsage(uploadItem);
            String usagePercentageExceeded = customer.getUsage().usagePercentageExceeded();
            if (usagePercentageExceeded != null
                    && customer.getUsage().showUsageWarning()) {
                customer.getUsage().setShowUsageWarning(false);
                mMaxUsagePercentage = Integer.parseInt(usagePercentageExceeded);

                showDialog(DLConstants.DIALOG_ALMOST_OUTOF_SPACE_EXCEEDS);
            }

        }

        Log.d(TAG, "UploadItem" + uploadItem.getStatus());

        hideFirstTimeControls();
        disableFirstTimeUseHelp();
    }

    /**
     * Called on each progress tick. In landscape it shows the padding view, which
     * onAllUploadsComplete and onUploadCanceled hide again, and it hides the tutorial overlay.
     */
    @Override
    public void onUploadProgress(HttpMultipartClient.Progress progress) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View paddingView = findViewById(R.id.paddingView);
            if (paddingView != null && !paddingView.isShown()) {
                paddingView.setVisibility(View.VISIBLE);
            }
        }
        hideOverlayForUpload();
    }

    /**
     * Makes the same view changes as a progress tick, applied as soon as an item starts.
     */
    @Override
    public void onUploadStarted(UploadItem uploadItem) {
        View paddingView = findViewById(R.id.paddingView);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (paddingView != null && !paddingView.isShown()) {
                paddingView.setVisibility(View.VISIBLE);
            }
        }

        hideOverlayForUpload();
    }

    /**
     * Failure listener that balances a showProgressbar call. It is passed only where the spinner
     * was shown, so the request counter gets back to zero on failure as well.
     */
    private class OnFailureProgressBarHider implements
            CachingModelLoader.LoadFailedListener {
        @Override
        public void onLoadFailed(Action failedAction) {
            hideProgressBar();
        }
    }

    /**
     * Cached child views of one gallery cell plus the item bound to it. The selection listener
     * reads streamItem back from the tag to set the title and page.
     */
    private static class ViewHolder {
        ImageView image, imageOverlay, videoOverlay;

        StreamItem streamItem;
    }


    /**
     * Stores the shared adapter and installs a listener that copies successful add and remove
     * calls into the customer model, looking the item up by mItemId. It needs mItemId to still
     * name the item the request was made for when the response arrives.
     */
    private void setBscaAdapter(BSCAAdapter bscaAdapter) {
        BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {

                // A delete result only balances the spinner here; performDelete handles its own
                // result through a separate adapter.
                if (action instanceof DeleteFile) {
                    hideProgressBar();
                } else if (action instanceof RemoveAlbumMediaObjects) {
                    if (action.isSuccessful()) {
                        RemoveAlbumMediaObjects.Request removeRequest = (RemoveAlbumMediaObjects.Request) action.getRequest();
                        // Each successful removal sets RESULT_UPDATED as this activity's result.
                        setResult(DLConstants.RESULT_UPDATED);
                        Media item = mApplication.getCustomer().getMedia(mItemId);
                        mApplication.getCustomer().removeItemFromGroup(item, removeRequest.getAlbumId());
                        // Removing media from an album also drops that album's thumbnail from the
                        // memory cache, so it is fetched again.
                        mApplication.getImageRetriever().
                        removeMemoryCachedImage(removeRequest.getAlbumId(), ImageRetrievalManager.ImageType.THUMBNAIL);
                        mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
                    }
                } else if (action instanceof RemoveTracks) {
                    if (action.isSuccessful()) {
                        RemoveTracks.Request removeRequest = (RemoveTracks.Request) action.getRequest();
                        setResult(DLConstants.RESULT_UPDATED);
                        Track item = mApplication.getCustomer().getTrack(mItemId);
                        mApplication.getCustomer().removeItemFromGroup(item, removeRequest.getPlaylistId());
                    }
                } else if (action instanceof RemoveFiles) {
                    if (action.isSuccessful()) {
                        RemoveFiles.Request removeRequest = (RemoveFiles.Request) action.getRequest();
                        setResult(DLConstants.RESULT_UPDATED);
                        File item = mApplication.getCustomer().getFile(mItemId);
                        mApplication.getCustomer().removeItemFromGroup(item, removeRequest.getFolderId());
                    }
                } else if (action instanceof AddMediaObjects) {
                    if (action.isSuccessful()) {
                        // The item is added to the group in the local model only if the customer
                        // still has it; media is then marked stale.
                        updateCurrentItemId();
                        AddMediaObjects.Request addRequest = (AddMediaObjects.Request) action.getRequest();
                        Customer customer = mApplication.getCustomer();
                        Media item = customer.getMedia(mItemId);
                        if (item != null) {
                            mApplication.getCustomer().addItemToGroup(item, addRequest.getAlbumId());
                        }
                        mApplication.getCustomer().setModelTypeStale(Customer.ModelType.MEDIA, true);
                    }
                } else if (action instanceof AddTracksToPlaylist) {
                    if (action.isSuccessful()) {
                        AddTracksToPlaylist.Request addRequest = (AddTracksToPlaylist.Request) action.getRequest();
                        Customer customer = mApplication.getCustomer();
                        Track item = customer.getTrack(mItemId);
                        if (item != null) {
                            mApplication.getCustomer().addItemToGroup(item, addRequest.getPlaylistId());
                        }
                    }
                } else if (action instanceof AddFiles) {
                    if (action.isSuccessful()) {
                        AddFiles.Request addRequest = (AddFiles.Request) action.getRequest();
                        Customer customer = mApplication.getCustomer();
                        File item = customer.getFile(mItemId);
                        if (item != null) {
                            mApplication.getCustomer().addItemToGroup(item, addRequest.getFolderId());
                        }
                    }
                }
            }
        };

        mBscaAdapter = bscaAdapter;
        mBscaAdapter.setOnActionListener(listener);
    }

    /**
     * Builds the cursor the viewer pages through, tagging each file as FILE, MEDIA or TRACK from
     * the stream item's type. Returns null when there is no stream, or when missing previews are
     * not allowed and a photo lacks a medium preview or a video lacks both a preview and a stream
     * URL. For example, one video still transcoding among ten items makes the tap path refresh
     * first.
     */
    private TimeLineCursor createTimelineCursor(boolean allowMissingPreviews) {
        List<StreamItem> streamItems = mApplication.getCustomer().getStreamItems();

        TimeLineCursor timelineCursor = null;

        if (streamItems != null) {

            List<BscaObject> list = new ArrayList<BscaObject>();

            boolean isPreviewMissing = false;
            for (StreamItem streamItem : streamItems) {

                File file = streamItem.getBscaFile();
                if (streamItem.getMediaItem().getMediaType() == MediaItem.Type.FILE) {
                    file.setFileType(BscaObject.FileType.FILE);
                } else if (streamItem.getMediaItem().getMediaType() == MediaItem.Type.PHOTO
                        || streamItem.getMediaItem().getMediaType() == MediaItem.Type.VIDEO) {
                    file.setFileType(BscaObject.FileType.MEDIA);

                    /*
                     * Videos that are still transcoding have neither a preview nor a stream URL
                     * yet, and photos may still be missing their preview.
                     */
                    if (streamItem.getMediaItem().getMediaType() == MediaItem.Type.VIDEO) {
                        boolean hasPreviewUrl =
                                MediaCursor.getVideoPreviewUrl((Media) file) != null ||
                                        MediaCursor.getVideoStreamUrl((Media) file) != null;
                        if (!hasPreviewUrl) {
                            Log.d(TAG,
                                    "The video hasn't transcoded yet; we'll try refreshing the timeline before viewing.");
                            isPreviewMissing = true;
                        }
                    } else if (streamItem.getMediaItem().getMediaType() == MediaItem.Type.PHOTO
                            && MediaCursor.getMediumPreviewUrl((Media) file) == null) {
                        Log.d(TAG,
                                "The photo preview hasn't been downloaded yet; we'll try refreshing the timeline before viewing.");
                        isPreviewMissing = true;
                    }
                } else {
                    file.setFileType(BscaObject.FileType.TRACK);
                }
                if (file != null) {
                    list.add(file);
                }
            }

            if (!isPreviewMissing || allowMissingPreviews) {
                timelineCursor = new TimeLineCursor();
                timelineCursor.setList(list);
            }

        }
        return timelineCursor;
    }

    /**
     * Forces a server reload by marking the timeline stale. On success it finds the stream item
     * whose id equals itemId and opens the viewer at that index, with a cursor that allows missing
     * previews; if no item matches, no viewer opens. Failure only hides the spinner.
     */
    private void kickOffRefreshTimelineBeforeViewingItem(String itemId) {
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());
        showProgressbar();

        // The id is handed in through setItemId because an anonymous listener has no constructor
        // to receive it.
        LoadSuccessfulListenerWithItemId successListener = new LoadSuccessfulListenerWithItemId() {

            private String itemId;

            @Override
            public void setItemId(String itemId) {
                this.itemId = itemId;
            }

            @Override
            public void onLoadComplete() {
                Log.d(TAG, "GetTimeline has returned");
                hideProgressBar();

                if (mApplication.getCustomer() != null) {
                    Customer customer = mApplication.getCustomer();
                    List<StreamItem> streamItems = customer.getStreamItems();

                    if (streamItems != null && streamItems.size() > 0) {
                        int position = -1;
                        for (int i = 0; i < streamItems.size(); i++) {
                            StreamItem sItem = streamItems.get(i);

                            if (itemId != null && itemId.equals(sItem.getId())) {

                                position = i;
                                String groupId = sItem.getBscaFile().getId();
                                String groupTitle = sItem.getBscaFile().getName();

                                TimeLineCursor timelineCursor = createTimelineCursor(true);
                                Intent intent = new Intent(HomeActivity.this, TimelineViewerActivity.class);

                                if (groupId == null) {
                                    customer.addAllStreamCursor(timelineCursor);
                                } else {
                                    intent.putExtra("groupId", groupId);
                                    customer.addStreamCursor(groupId, timelineCursor);
                                }

                                intent.putExtra("groupTitle", groupTitle);
                                intent.putExtra("itemId", position);
                                startActivityForResult(intent, STREAM_DETAIL);
                            }
                        }
                    }

                }
            }
        };
        successListener.setItemId(itemId);
        if (mApplication.getCustomer() != null) {
            mApplication.getCustomer().setModelTypeStale(Customer.ModelType.TIMELINE, true);
        }


        modelLoader.loadTimeline(this, successListener,
                new OnFailureProgressBarHider(), false);
    }

    /**
     * Reloads the timeline with no delay.
     */
    private void kickOffGetTimeline(final boolean progressBarRequired) {
        kickOffGetTimeline(0, progressBarRequired);
    }

    /**
     * The delay is given in whole seconds and turned into milliseconds: 1 gives 1000 ms, and 0
     * posts the task to the next pass of the message loop. The customer is checked when the task
     * runs, not when it is posted, and this path always loads from the network.
     */
    private void kickOffGetTimeline(int waitSeconds, final boolean progressBarRequired) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mApplication.getCustomer() != null) {
                    doKickOffGetTimeline(progressBarRequired, false);
                }
            }
        };

        new Handler().postDelayed(r, waitSeconds * 1000);
    }

    /**
     * Retrieves the timeline and updates the UI.
     *
     * @param progressBarRequired Whether to show or hide the progress indicator via showProgressBar
     * @param loadFromCache       If true, the timeline is loaded from the cache.
     */
    private void doKickOffGetTimeline(final boolean progressBarRequired,
                                      boolean loadFromCache) {
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());

        // Each show here is balanced by the success callback or, on the network path only, by
        // OnFailureProgressBarHider; the cache path passes no failure listener.
        if (progressBarRequired) {
            showProgressbar();
        }
        CachingModelLoader.LoadSuccessfulListener successListener =
                new CachingModelLoader.LoadSuccessfulListener() {

                    @Override
                    public void onLoadComplete() {
                        Log.d(TAG, "GetTimeline has returned");
                        if (progressBarRequired) {
                            hideProgressBar();
                        }

                        Customer customer = mApplication.getCustomer();
                        if (customer != null) {
                            List<StreamItem> streamItems = customer.getStreamItems();
                            // A non-empty stream marks the user as having uploaded, shows the
                            // gallery with one page dot per item, and titles it with the first
                            // item.
                            if (streamItems.size() > 0) {
                                mGalleryItemTitle.setText(streamItems.get(0).getName());
                                mApplication.setHasUploaded(true);
                                mHomeGallery.setVisibility(View.VISIBLE);
                                mStreamPlaceholderImageView.setVisibility(View.GONE);
                                mOverlay.setEnabled(true);

                                mPageView.setPageCount(streamItems.size());
                                mPageView.invalidate();
                                mPageView.setVisibility(View.VISIBLE);
                                refreshGallery();
                            } else {
                                // An empty stream brings the tutorial overlay back unless an
                                // upload is running.
                                mApplication.setHasUploaded(false);
                                mPageView.setVisibility(View.GONE);

                                // Don't display the first time tutorial overlay if there's an
                                // upload already in progress
                                if (!mApplication.getProgressTracker().isUploading()) {
                                    mOverlay.setVisibility(View.VISIBLE);
                                    mTutorialShadeView.setVisibility(View.VISIBLE);
                                    mStreamPlaceholderImageView.setVisibility(View.VISIBLE);
                                }
                                refreshGallery();
                            }

                            // Timeline images are pre-cached for every result, empty or not.
                            mApplication.getImageRetriever().preCacheTimelineImages(customer);
                        }
                    }
                };

        if (loadFromCache) {
            modelLoader.loadTimelineFromCache(HomeActivity.this, successListener, null, false);
        } else {
            if (progressBarRequired) {
                modelLoader.loadTimeline(HomeActivity.this, successListener,
                        new OnFailureProgressBarHider(), false);
            } else {
                modelLoader.loadTimeline(HomeActivity.this, successListener, null, false);
            }
        }
    }

    /**
     * Gives the shared progress tracker this screen's indicator. Then it either reloads a timeline
     * that the customer marks as needing an update (unless an upload is running) or, when the app
     * is coming back to the foreground, refreshes the cached stream images and marks the activity
     * visible. An invalid customer ends the screen with the session-expired notice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        if (!mApplication.hasAppStartedNormally()) {
            return;
        }
        if (isCustomerValid()) {
            Customer customer = mApplication.getCustomer();
            mApplication.getProgressTracker().setDelegate(mProgressIndicator);

            if (customer.isTimelineUpdateRequired() &&
                    !mApplication.getProgressTracker().isUploading()) {

                // Refresh the timeline
                kickOffGetTimeline(false);
            } else if (!DigitalLockerApplication.isActivityVisible()) {
                // When returning to the home activity, ensure our cached assets that are part of
                // the stream are kept fresh.
                mApplication.getImageRetriever().preCacheTimelineImages(mApplication.getCustomer());
                DigitalLockerApplication.activityResumed();
            }

            mContextualMenuContainer.setVisibility(View.GONE);
            refreshGallery();
        } else {
            finishWithSessionExpiredNotice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks the app as not visible; onResume uses this flag to detect a return to the
        // foreground.
        DigitalLockerApplication.activityPaused();
    }

    /**
     * Only a showing dialog or the progress indicator's cancel dialog is remembered, and a showing
     * dialog takes precedence. The dialog id, percentage and selected item are saved so
     * showSavedDialog can rebuild the same text, and removeDialog keeps the framework from
     * restoring the old instance itself.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        if (dialog != null && dialog.isShowing()) {
            saveInstanceState.putInt("dialogId", dialogId);
            saveInstanceState.putInt("maxUsagePercentage", mMaxUsagePercentage);
            saveInstanceState.putBoolean("showDialog", dialog.isShowing());
            saveInstanceState.putInt("selectedItemPosition", selectedItemPosition);
            saveInstanceState.putString("selectedItemId", mSelectedItemId);
            // Keep the force upgrade dialog across the state change
            if (dialogId != 46) {
                removeDialog(dialogId);
            }
        } else  if (mProgressIndicator.getDialog() != null &&
                mProgressIndicator.getDialog().isShowing()) {
            saveInstanceState.putBoolean("showCancelDialog", true);
        }

        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // showDialog is true only when a dialog was saved, so the cancel-upload dialog is reopened
        // only when no other dialog was showing.
        super.onRestoreInstanceState(savedInstanceState);
        boolean showDialog = savedInstanceState.getBoolean("showDialog", false);
        boolean showCancelDialog =
                savedInstanceState.getBoolean("showCancelDialog", false);
        if (showDialog) {
            showSavedDialog(savedInstanceState);
        } else if (showCancelDialog) {
            mProgressIndicator.showCancelUploadDialog();
        }

    }

    /**
     * Fetches the user profile and copies it into the customer on success; failures are ignored.
     */
    private void kickOffGetUserProfile() {
        BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {
                if (action instanceof GetUserProfile && action.isSuccessful()) {
                    loadProfile((((GetUserProfile) action).getResponse().getProfile()));
                }
            }
        };

        BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
        bscaAdapter.setOnActionListener(listener);
        bscaAdapter.getUserProfile();
    }

    /**
     * Names are copied only when both first and last name are present, with the middle name copied
     * alongside even if it is null. The first email address becomes the customer's address, and
     * the profile object is stored either way.
     */
    private void loadProfile(Profile profile) {
        Customer customer = mApplication.getCustomer();
        if (customer != null) {
            if (profile.getFirstName() != null && profile.getLastName() != null) {
                customer.setFirstName(profile.getFirstName());
                customer.setMiddleName(profile.getMiddleName());
                customer.setLastName(profile.getLastName());
            }
            if (profile.getEmailAddresses() != null && profile.getEmailAddresses().size() > 0) {
                ProfileEmailAddress emailAddress = profile.getEmailAddresses().get(0);
                customer.setEmailAddress(emailAddress.getEmailAddress());
            }
            customer.setUserProfile(profile);
        }
    }

    /**
     * Notifying the adapter makes getCount re-read the customer's stream, so the gallery shows any
     * model change. The contextual menu is closed because the selected item may have moved.
     */
    private void refreshGallery() {
        mImageAdapter.notifyDataSetChanged();
        mContextualMenuContainer.setVisibility(View.GONE);
    }

    /**
     * Stores the selected file's id, URL and name for the file-exists retry. It then downloads,
     * unless a file with that name already exists locally, in which case the file-exists dialog
     * asks first.
     */
    private void downloadCurrentItem() {
        Object item = mGallery.getSelectedItem();
        StreamItem streamItem = (StreamItem) item;
        File file = streamItem.getBscaFile();
        if (file != null) {
            mSelectedItemId = file.getId();
            mDownloadUrl = file.getUrl();
            mDownloadFilename = file.getName();

            if (MediaDownloader.doesFileExist(file.getName())) {
                showDialog(DLConstants.DIALOG_FILE_EXISTS);
            } else {
                download(mDownloadUrl, mDownloadFilename, mSelectedItemId);
            }
        }
    }

    /**
     * Passes the single selected item under the extra that matches its type (trackIds, mediaIds or
     * fileIds), along with its file id as GROUP_ID, its URL, the media item id and its size. The
     * size is sent only when it is not negative, so a size of -1 is left out.
     */
    private void kickOffShareActivity() {
        Intent intent = new Intent(this, SelectShareMethodActivity.class);
        Object item = mGallery.getSelectedItem();
        StreamItem streamItem = (StreamItem) item;
        File file = streamItem.getBscaFile();
        if (file != null) {
            String itemId = streamItem.getId();
            String groupId = file.getId();
            MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();

            if (mediaType == MediaItem.Type.TRACK) {
                intent.putExtra("trackIds", new ArrayList<String>(Arrays.asList(itemId)));
            } else if (mediaType == MediaItem.Type.PHOTO || mediaType == MediaItem.Type.VIDEO) {
                intent.putExtra("mediaIds", new ArrayList<String>(Arrays.asList(itemId)));
            } else {
                intent.putExtra("fileIds", new ArrayList<String>(Arrays.asList(itemId)));
            }

            if (groupId != null) {
                intent.putExtra("groupTitle", file.getName());
                intent.putExtra("GROUP_ID", groupId);
            }
            // The groupId extra carries the stream item's id, while GROUP_ID carries the file id.
            intent.putExtra("groupId", itemId);

            ArrayList<String> urls = new ArrayList<String>();
            urls.add(file.getUrl());
            intent.putStringArrayListExtra("url",
                    new ArrayList<String>(urls));
            intent.putExtra("ID", streamItem.getMediaItem()
                    .getId());
            long sizeColumnIndex = streamItem.getMediaItem().getSize();
            if (sizeColumnIndex >= 0) {
                intent.putExtra("size", sizeColumnIndex);
            }
            mContextualMenuContainer.setVisibility(View.GONE);
            startActivityForResult(intent, CONTEXTUAL_SHARE);
        }

    }

    /**
     * Picks the prompt by media type; every type uses the same yes and no labels. Returns null
     * when nothing is selected or the type is not one of the four handled.
     */
    private Dialog createConfirmDeleteDialog() {
        Object item = mGallery.getSelectedItem();
        if (item instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) item;
            File file = streamItem.getBscaFile();

            if (file != null) {
                List<BscaObject> list = new ArrayList<BscaObject>();
                list.addAll(Arrays.asList(file));

                MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();

                if (mediaType == MediaItem.Type.TRACK) {
                    return createConfirmationDialog(R.string.delete_track_prompt,
                            R.string.delete_photo_yes_label, R.string.delete_photo_no_label);
                } else if (mediaType == MediaItem.Type.PHOTO) {
                    return createConfirmationDialog(R.string.delete_photo_prompt,
                            R.string.delete_photo_yes_label,
                            R.string.delete_photo_no_label);
                } else if (mediaType == MediaItem.Type.VIDEO) {
                    return createConfirmationDialog(R.string.delete_video_prompt,
                            R.string.delete_photo_yes_label,
                            R.string.delete_photo_no_label);
                } else if (mediaType == MediaItem.Type.FILE) {
                    return createConfirmationDialog(R.string.delete_file_prompt,
                            R.string.delete_photo_yes_label,
                            R.string.delete_photo_no_label);
                }
            }
        }

        return null;
    }

    /**
     * Built once per id with the item selected at that moment; onPrepareDialog updates the title
     * and file name on later shows.
     */
    private Dialog createConfirmDownloadDialog() {
        Object item = mGallery.getSelectedItem();
        if (item instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) item;
            File file = streamItem.getBscaFile();
            if (file != null) {
                List<BscaObject> list = new ArrayList<BscaObject>();
                list.addAll(Arrays.asList(file));

                MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();
                String fileName = file.getName();

                if (mediaType == MediaItem.Type.TRACK) {
                    return createConfirmationDialog(R.string.download_file_message, R.string.yes,
                            R.string.no, R.string.download_catalog_tiltle, fileName);
                } else if (mediaType == MediaItem.Type.PHOTO) {
                    return createConfirmationDialog(R.string.download_file_message, R.string.yes,
                            R.string.no, R.string.download_photo_title, fileName);
                } else if (mediaType == MediaItem.Type.VIDEO) {
                    return createConfirmationDialog(R.string.download_file_message, R.string.yes,
                            R.string.no, R.string.download_video_title, fileName);
                } else if (mediaType == MediaItem.Type.FILE) {
                    return createConfirmationDialog(R.string.download_file_message, R.string.yes,
                            R.string.no, R.string.download_file_title, fileName);
                }
            }
        }

        return null;
    }

    /**
     * Shared by the four download prompts. The prompt is a format string filled with the file
     * name; yes closes the contextual menu and starts downloadCurrentItem, and no only dismisses.
     */
    private Dialog createConfirmationDialog(int confirmationPrompt, int yesLabel, int noLabel,
                                            int title, String mGroupTitle) {

        DialogBuilder builder = new DialogBuilder(this);
        String message = getString(confirmationPrompt);
        builder.setMessage(String.format(message, mGroupTitle))
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(yesLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mContextualMenuContainer.setVisibility(View.GONE);
                                downloadCurrentItem();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(noLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setType(DialogBuilder.Type.CONFIRMATION_MODAL);

        Dialog alert = builder.create();

        return alert;

    }

    /**
     * Shown when a download reports that there is no local storage.
     */
    private Dialog createNoStorageDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.download_no_sd_card_title)
                .setMessage(R.string.download_no_sd_card_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    /**
     * The upload error dialogs below differ only in their message; each has one OK button that
     * dismisses it.
     */
    private Dialog createDuplicateFileDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.upload_error)
                .setMessage(R.string.upload_error_file_already_exist)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    private Dialog createDialogFileReadError() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.upload_error)
                .setMessage(R.string.upload_error_file_read)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    /**
     * Shown after a download succeeds.
     */
    protected Dialog createCompleteDialog() {

        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.downloaded_notification)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    private Dialog createDialogObjectTooLarge() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.upload_error)
                .setMessage(R.string.upload_error_object_too_large)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    private Dialog createDialogMaxSafeCountReached() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.upload_error)
                .setMessage(R.string.upload_error_max_safe_count)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    /**
     * Yes retries the download with the stored URL, name and id. No asks for another file name
     * through DIALOG_REQUEST_FILENAME, which onCreateDialog does not build itself and so passes to
     * the base class.
     */
    private Dialog createFileExistsDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.download_dialog_title)
                .setMessage(R.string.download_file_exists)
                .setIcon(0)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        download(mDownloadUrl, mDownloadFilename, mSelectedItemId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        showDialog(DLConstants.DIALOG_REQUEST_FILENAME);
                        dialog.dismiss();
                    }
                });
        builder.setType(DialogBuilder.Type.DECISION_POINT_MODAL);
        return builder.create();
    }

    /**
     * Delete confirmation. The positive slot carries the no label and only closes the menu, while
     * the negative slot carries the yes label and calls performDelete after dismissing. The button
     * text size is set after create because the buttons exist only from then on.
     */
    private Dialog createConfirmationDialog(int confirmationPrompt, int yesLabel, int noLabel) {
        DialogBuilder builder = new DialogBuilder(this);

        builder.setMessage(confirmationPrompt)
                .setCancelable(true)
                .setTitle(R.string.delete_photo_button)
                .setPositiveButton(noLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mContextualMenuContainer.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(yesLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                performDelete();
                            }
                        });

        builder.setType(DialogBuilder.Type.CONFIRMATION_MODAL);
        Dialog alert = builder.create();

        ((Button) alert.findViewById(R.id.negativeButton)).setTextSize(DELETE_DIALOG_TEXT_SIZE);
        ((Button) alert.findViewById(R.id.positiveButton)).setTextSize(DELETE_DIALOG_TEXT_SIZE);
        return alert;
    }

    /**
     * Deletes the file named by mSelectedItemId through its own adapter. On success it subtracts
     * the item's usage, removes the item from the customer, drops one page dot and keeps the
     * current page in range: with 5 pages and page 4 current, the count becomes 4 and the page 3,
     * while page 2 stays 2. Photos and videos also lose their upload queue entry. The spinner is
     * hidden whatever the result.
     */
    private void performDelete() {
        BSCAAdapter bscaAdapter = new BSCAAdapter(HomeActivity.this, false);
        DeleteFile.Request request = new DeleteFile.Request();
        request.setFileId(mSelectedItemId);

        bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {
                hideProgressBar();
                if (action.isSuccessful()) {
                    // The deleted item is taken from the gallery's current selection, not looked
                    // up by mSelectedItemId.
                    Object item = mGallery.getSelectedItem();
                    if (item instanceof StreamItem) {
                        mApplication.getCustomer().getUsage().subtractUsage((StreamItem) item);

                        mApplication.getCustomer().deleteItem(((StreamItem) item).getBscaFile());
                        mPageView.setPageCount(mPageView.getPageCount() - 1);

                        int currentPage = mPageView.getCurrentPage();
                        // The gallery keeps its position, so only a deleted last item steps back.
                        mPageView.setCurrentPage(currentPage == 0 ? 0 : Math.min(currentPage, mPageView.getPageCount() - 1));
                        mPageView.invalidate();

                        refreshGallery();
                        kickOffGetTimeline(false);
                        /* Delete the upload queue entry if it is an image or video */
                        File file = ((StreamItem) item).getBscaFile();
                        if (MediaCursor.isPhoto(file.getExtension()) || MediaCursor.isVideo(file.getExtension())) {
                            UploadQueueItems.deleteItem(mApplication, file.getName(), file.getId());
                        }
                    }
                }
            }
        });

        showProgressbar();
        bscaAdapter.deleteFiles(request);
    }

    /**
     * Opens the panel only when it is hidden: the item id and title are set, the ticks are cleared
     * and the loads start, and loadGroups slides the panel in once they finish. When the panel is
     * already showing, only the redraw flag is set.
     */
    private void handleAddToFolder() {
        mAddLayoutRedraw = true;
        if (!mAddToGroupView.isShown()) {
            updateCurrentItemId();
            setAddLayoutTitle();
            mCheckedGroups.clear();
            retrieveGroups();
        }
    }

    /**
     * animtype is set before the animation starts, so a back press during the slide-in is
     * swallowed. The height is fixed on the next layout pass.
     */
    private void startAniamtion() {
        animtype = ANIMATION_TYPE.ADDLAYOUT_SHOW;
        mAddToGroupView.startAnimation(mshowaddlayout);
        mAddToGroupView.setVisibility(View.VISIBLE);
        mNewGroupButton.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.VISIBLE);
        mGroupListView.setVisibility(View.VISIBLE);

        resetAddLayoutHeight();
    }

    /**
     * Hides the panel's parts after ADD_LAYOUT_ANIMATION_TIME milliseconds; the hide animation has
     * already been started by the time this runs.
     */
    private void handleAddtoGroupVisibility() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mAddToGroupView.setVisibility(View.GONE);
                mNewGroupButton.setVisibility(View.GONE);
                mDoneButton.setVisibility(View.GONE);
                mGroupListView.setVisibility(View.GONE);
            }
        }, ADD_LAYOUT_ANIMATION_TIME);
    }

    /**
     * Uses the file id, not the stream item id, as mItemId. A selection without a file keeps the
     * previous id.
     */
    private void updateCurrentItemId() {
        Object item = mGallery.getSelectedItem();
        StreamItem streamItem = (StreamItem) item;
        File file = streamItem.getBscaFile();
        if (file != null) {
            mItemId = file.getId();
        }
    }

    /**
     * Waits for the next layout so the list rows have heights, and removes itself on its first
     * call. With at least three groups and the redraw flag set, the height is the first three row
     * heights plus the button bar, the title and a margin; otherwise the panel wraps its content.
     * For example, three rows of 60 px, 120 px for the bar and title, and 13 dp at density 1.5 (19
     * px) give 319 px.
     */
    private void resetAddLayoutHeight() {
        ViewTreeObserver vto = mAddToGroupView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mAddToGroupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int count = mGroupListView.getAdapter().getCount();

                if (count >= NO_OF_VISIBLE_ROWS && mAddLayoutRedraw) {
                    mAddLayoutRedraw = false;

                    int rowheight_first = mGroupListView.getChildAt(0).getHeight();
                    int rowheight_second = mGroupListView.getChildAt(1).getHeight();
                    int rowheight_third = mGroupListView.getChildAt(2).getHeight();
                    int addbtnlayoutheight =
                            findViewById(R.id.add_btn_layout).getHeight()
                                    + findViewById(R.id.add_layout_title).getHeight();

                    int marginfactor =
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    ADD_LAYOUT_MARGIN_FACTOR,
                                    getResources().getDisplayMetrics());

                    // In landscape the margin is scaled by height over width: 19 px on an 800 by
                    // 480 display becomes 480 * 19 / 800 = 11 px with integer division.
                    Display getOrient = getWindowManager().getDefaultDisplay();
                    if (getOrient.getWidth() > getOrient.getHeight()) {
                        marginfactor =
                                (getOrient.getHeight() * marginfactor) / getOrient.getWidth();
                    }

                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) mAddToGroupView.getLayoutParams();
                    lp.height =
                            rowheight_first + rowheight_second + rowheight_third
                                    + addbtnlayoutheight + marginfactor;
                    mAddToGroupView.requestLayout();

                } else {
                    mAddLayoutRedraw = false;
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) mAddToGroupView.getLayoutParams();
                    lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mAddToGroupView.requestLayout();
                }
            }
        });
    }

    /**
     * Called by the group list adapter for each row. The icon depends on the selected gallery
     * item's type, not on the group: folders and playlists cycle through their icon arrays by a
     * running counter, and albums all get the same thumbnail. With 9 folder icons, a counter value
     * of 10 picks index 1.
     */
    @Override
    public void setGroupThumbnail(BscaGroup group, ImageView groupThumbnailImageView, int position) {
        int selectedItemPosition = mGallery.getSelectedItemPosition();
        Object item = mGallery.getAdapter().getItem(selectedItemPosition);
        if (item instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) item;
            MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();
            if (mediaType == MediaItem.Type.FILE) {
                groupThumbnailImageView.setImageResource(mFolderIcons[mCurrentGroupPosition++
                        % mFolderIcons.length]);
            } else if (mediaType == MediaItem.Type.TRACK) {
                groupThumbnailImageView.setImageResource(mPlaylistIcons[mCurrentMusicGroupPosition++
                        % mPlaylistIcons.length]);
            } else {
                groupThumbnailImageView.setImageResource(R.drawable.list_thumb_album);
            }
        }
    }

    /**
     * Loads the kind of group that matches the selected item: folders for files, playlists for
     * tracks and albums for everything else. Nothing loads when the placeholder is selected.
     */
    private void retrieveGroups() {

        Object item = mGallery.getSelectedItem();

        if (item instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) item;
            MediaItem.Type mediaType = streamItem.getMediaItem().getMediaType();
            if (mediaType == MediaItem.Type.FILE) {
                retrieveFolders();
            } else if (mediaType == MediaItem.Type.TRACK) {
                retrievePlaylists();
            } else {
                retrieveAlbums();
            }
        }

    }

    /**
     * Items and albums load in parallel. Both flags are reset first so each callback can tell
     * whether the other load has finished, and only the second one to finish calls loadGroups. If
     * either load fails, loadGroups never runs and the panel stays hidden.
     */
    private void retrieveAlbums() {

        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());

        mItemsHaveBeenLoaded = false;
        mGroupsHaveBeenLoaded = false;
        CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {

            @Override
            public void onLoadComplete() {
                mItemsHaveBeenLoaded = true;
                if(mGroupsHaveBeenLoaded) {
                    loadGroups(mApplication.getCustomer().getAlbums());
                }
            }
        };

        modelLoader.loadAllMedia(HomeActivity.this, null, "creationdate", "dsc", successListener, null, false);

        CachingModelLoader.LoadSuccessfulListener successListener1 = new CachingModelLoader.LoadSuccessfulListener() {

            @Override
            public void onLoadComplete() {
                mGroupsHaveBeenLoaded = true;
                if(mItemsHaveBeenLoaded) {
                    loadGroups(mApplication.getCustomer().getAlbums());
                }
            }
        };

        modelLoader.loadAlbums(HomeActivity.this, successListener1, null, false);
    }

    /**
     * Same two-flag pattern as retrieveAlbums, using tracks and playlists.
     */
    private void retrievePlaylists() {
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());

        mItemsHaveBeenLoaded = false;
        mGroupsHaveBeenLoaded = false;
        CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {

            @Override
            public void onLoadComplete() {
                mItemsHaveBeenLoaded = true;
                if(mGroupsHaveBeenLoaded) {
                    loadGroups(mApplication.getCustomer().getPlaylists());
                }
            }
        };
        modelLoader.loadAllTracks(HomeActivity.this, null, "creationdate", "dsc", successListener, null, false);

        CachingModelLoader.LoadSuccessfulListener successListener1 = new CachingModelLoader.LoadSuccessfulListener() {

            @Override
            public void onLoadComplete() {
                mGroupsHaveBeenLoaded = true;
                if(mItemsHaveBeenLoaded) {
                    loadGroups(mApplication.getCustomer().getPlaylists());
                }
            }
        };

        modelLoader.loadPlaylists(HomeActivity.this, successListener1, null, false);

    }

    /**
     * Same two-flag pattern as retrieveAlbums, using files and folders.
     */
    private void retrieveFolders() {
        CachingModelLoader modelLoader = new CachingModelLoader(mApplication.getCustomer());

        mItemsHaveBeenLoaded = false;
        mGroupsHaveBeenLoaded = false;
        CachingModelLoader.LoadSuccessfulListener successListener = new CachingModelLoader.LoadSuccessfulListener() {

            @Override
            public void onLoadComplete() {
                mItemsHaveBeenLoaded = true;
                if(mGroupsHaveBeenLoaded) {
                    loadGroups(mApplication.getCustomer().getFolders());
                }
            }
        };
        modelLoader.loadAllFiles(HomeActivity.this, null, "creationdate", "dsc", successListener, null, false);

        CachingModelLoader.LoadSuccessfulListener successListener1 = new CachingModelLoader.LoadSuccessfulListener() {

            @Override
            public void onLoadComplete() {
                mGroupsHaveBeenLoaded = true;
                if(mItemsHaveBeenLoaded) {
                    loadGroups(mApplication.getCustomer().getFolders());
                }
            }
        };
        modelLoader.loadFolders(HomeActivity.this, successListener1, null, false);
    }

    /**
     * Rebuilds mGroups from the loaded map, ticking each group that already holds the current
     * item, and sorts by name with String.compareTo. That sort is case-sensitive, so "Zoo" comes
     * before "apple". The non-short-circuit test is true when the panel is hidden or a redraw is
     * wanted: a hidden panel slides in, and a visible one only recomputes its height.
     */
    private void loadGroups(Map<String, ? extends BscaGroup> updatedGroups) {
        if (mGroups == null) {
            mGroups = new ArrayList<BscaGroup>();
        } else {
            mGroups.clear();
        }
        // getCurrentItem looks the item up by mItemId, so updateCurrentItemId must have run first.
        File currentItem = getCurrentItem(mItemId);
        Set<String> collectionsIds = getCollectionsIds(currentItem, mGroupId);

        for (BscaGroup group : updatedGroups.values()) {
            mGroups.add(group);
            if (collectionsIds.contains(group.getId()) && !mCheckedGroups.contains(group)) {
                mCheckedGroups.add(group);
            }

        }

        Collections.sort(mGroups, new Comparator<BscaGroup>() {

            @Override
            public int compare(BscaGroup a1, BscaGroup a2) {
                return a1.getName().compareTo(a2.getName());
            }
        });
        refreshGroupList();
        if (!mAddToGroupView.isShown() | mAddLayoutRedraw) {
            if(!mAddToGroupView.isShown()) {
                startAniamtion();
            } else {
                resetAddLayoutHeight();
            }
        }
    }

    /**
     * A new adapter is created on every refresh from mGroups and mCheckedGroups, with this
     * activity supplying the row icons.
     */
    private void refreshGroupList() {
        mGroupListView.setAdapter(BscaGroupAdapterFactory.getGroupListAdapter(this, mGroups,
                mCheckedGroups, this));
    }

    /**
     * Back with the add panel showing either starts the hide animation, when none is running, or
     * is swallowed while one runs; either way the key counts as handled. Other keys, and back with
     * the panel hidden, go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAddToGroupView.isShown() && animtype.equals(ANIMATION_TYPE.NONE)) {
                animtype = ANIMATION_TYPE.ADDLAYOUT_HIDE;
                mAddToGroupView.startAnimation(mhideaddlayout);
                mAddToGroupView.setVisibility(View.GONE);
                handleAddtoGroupVisibility();
                return result;
            } else if (mAddToGroupView.isShown() && !animtype.equals(ANIMATION_TYPE.NONE)) {
                return result;
            }

        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Sets the panel title and the new-group button text for the selected item's group type. A
     * type of -1 leaves both unchanged.
     */
    private void setAddLayoutTitle() {
        TextView layouttitle = ((TextView) findViewById(R.id.add_layout_title));
        TextView addNewGroup = ((TextView) findViewById(R.id.addlayout_newfolder_btn));

        switch (getGroupType()) {
            case DLConstants.GROUP_TYPE_ALBUM:
                layouttitle.setText(getResources().getString(R.string.add_layout_album_title));
                addNewGroup.setText(getResources().getString(R.string.new_group_plus_album_label));
                break;
            case DLConstants.GROUP_TYPE_PLAYLIST:
                layouttitle.setText(getResources().getString(R.string.add_layout_catalog_title));
                addNewGroup.setText(getResources().getString(R.string.new_group_plus_playlist_label));
                break;
            case DLConstants.GROUP_TYPE_FOLDER:
                layouttitle.setText(getResources().getString(R.string.add_layout_folder_title));
                addNewGroup.setText(getResources().getString(R.string.new_group_plus_folder_label));
                break;
        }
    }

    /**
     * Prefers the customer's media entry for the id and falls back to the stream item's file,
     * which covers files and tracks.
     */
    private File getCurrentItem(String itemId) {
        Customer customer = mApplication.getCustomer();
        File file;
        if (customer.getMedia(itemId) != null) {
            file = customer.getMedia(itemId);
        } else {
            StreamItem streamItem = customer.getStreamItem(itemId);
            file = streamItem.getBscaFile();
        }
        return file;
    }

    /**
     * Union of the item's own collection ids and currentGroupId when that is not null. An item
     * with no collections gives an empty set.
     */
    private Set<String> getCollectionsIds(File item, String currentGroupId) {
        List<BscaGroup> collections = item.getCollections();
        Set<String> collectionsIds = new HashSet<String>();

        if (collections != null) {
            for (BscaGroup group : collections) {
                collectionsIds.add(group.getId());
            }
        }

        if (currentGroupId != null) {
            collectionsIds.add(currentGroupId);
        }

        return collectionsIds;
    }

    /**
     * Compares the ticked groups with the groups that hold the item: new ticks become add calls,
     * removed ticks become remove calls, and unchanged ones send nothing. Example: held by {A, B}
     * and ticked {B, C}, it adds to C and removes from A. Results come back through the listener
     * installed by setBscaAdapter.
     */
    private void kickOffSaveActivity() {
        Log.d(TAG, "kickOffSaveActivity()");
        File item = getCurrentItem(mItemId);
        Set<String> collectionsIds = getCollectionsIds(item, mGroupId);
        Set<String> checkedGroupsIds = new HashSet<String>();
        for (BscaGroup group : mCheckedGroups) {
            checkedGroupsIds.add(group.getId());

            if (collectionsIds.contains(group.getId())) {
                Log.d(TAG, "keeping in the current album");
            } else {
                addItemToGroup(mItemId, group.getId());
            }
        }
        for (String groupId : collectionsIds) {
            if (!checkedGroupsIds.contains(groupId)) {
                removeItemFromGroup(mItemId, groupId);
            }
        }
    }

    /**
     * Looks up the stream item by id and sends the request type matching its media type; the track
     * and media branches cast the file to Track or Media.
     */
    private void addItemToGroup(String itemId, String groupId) {

        Customer customer = mApplication.getCustomer();
        StreamItem item = customer.getStreamItem(itemId);

        MediaItem.Type mediaType = item.getMediaItem().getMediaType();

        BscaObject bscaFile = item.getBscaFile();
        File currentFile = (File) bscaFile;
        if (mediaType == MediaItem.Type.FILE) {
            AddFiles.Request addToFolderRequest = new AddFiles.Request();
            addToFolderRequest.setFolderId(groupId);
            addToFolderRequest.addFile(currentFile);
            Log.d(TAG, "adding to folder " + groupId);
            mBscaAdapter.addFiles(addToFolderRequest);
        } else if (mediaType == MediaItem.Type.TRACK) {
            AddTracksToPlaylist.Request addToPlaylistRequest = new AddTracksToPlaylist.Request();
            addToPlaylistRequest.setPlaylistId(groupId);
            addToPlaylistRequest.addTrack((Track) currentFile);
            Log.d(TAG, "adding to catalog " + groupId);
            mBscaAdapter.addTracksToPlaylist(addToPlaylistRequest);
        } else {
            AddMediaObjects.Request addToAlbumRequest = new AddMediaObjects.Request();
            addToAlbumRequest.setAlbumId(groupId);
            addToAlbumRequest.addMedia((Media) currentFile);
            Log.d(TAG, "adding to album " + groupId);
            mBscaAdapter.addMediaObjects(addToAlbumRequest);
        }
    }

    /**
     * A removal needs only the id, so a fresh object carrying just that id is sent.
     */
    private void removeItemFromGroup(String itemId, String groupId) {
        Customer customer = mApplication.getCustomer();
        StreamItem item = customer.getStreamItem(itemId);

        MediaItem.Type mediaType = item.getMediaItem().getMediaType();
        if (mediaType == MediaItem.Type.FILE) {
            File file = new File();
            file.setId(itemId);
            RemoveFiles.Request removeFromFolderRequest = new RemoveFiles.Request();
            removeFromFolderRequest.setFolderId(groupId);
            removeFromFolderRequest.addFile(file);
            Log.d(TAG, "removing from the current folder");
            mBscaAdapter.removeFiles(removeFromFolderRequest);
        } else if (mediaType == MediaItem.Type.TRACK) {
            Track track = new Track();
            track.setId(itemId);
            RemoveTracks.Request removeFromPlaylistRequest = new RemoveTracks.Request();
            removeFromPlaylistRequest.setPlaylistId(groupId);
            removeFromPlaylistRequest.addTrack(track);
            Log.d(TAG, "removing from the current catalog");
            mBscaAdapter.removeTracks(removeFromPlaylistRequest);

        } else {
            Media media = new Media();
            media.setId(itemId);
            RemoveAlbumMediaObjects.Request removeFromAlbumRequest = new RemoveAlbumMediaObjects.Request();
            removeFromAlbumRequest.setAlbumId(groupId);
            removeFromAlbumRequest.addMedia(media);
            Log.d(TAG, "removing from an album");
            mBscaAdapter.removeAlbumMediaObjects(removeFromAlbumRequest);
        }
    }

    /**
     * Tells NewGroupActivity which kind of group to create; the result comes back under NEW_GROUP.
     */
    private void startNewGroupActivity() {
        Intent intent = new Intent(this, NewGroupActivity.class);
        intent.putExtra("GROUP_TYPE", getGroupType());
        startActivityForResult(intent, NEW_GROUP);
    }

    /**
     * Returns 3 for folders, 2 for playlists, 1 for albums and -1 when no item is selected.
     */
    private int getGroupType() {
        int position = mGallery.getSelectedItemPosition();
        // For the placeholder cell, getItem returns the position as an Integer, which gives -1.
        Object item = mGallery.getAdapter().getItem(position);

        int i;

        if (item instanceof StreamItem) {
            StreamItem mStreamItem = (StreamItem) item;
            MediaItem.Type mediaType = mStreamItem.getMediaItem().getMediaType();
            if (mediaType == MediaItem.Type.FILE) {
                i = DLConstants.GROUP_TYPE_FOLDER;
            } else if (mediaType == MediaItem.Type.TRACK) {
                i = DLConstants.GROUP_TYPE_PLAYLIST;
            } else {
                i = DLConstants.GROUP_TYPE_ALBUM;
            }
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * Downloads through MediaDownloader with the parent activity as context and reports success,
     * no storage or file-exists as a dialog. Progress is ignored, and any other result shows
     * nothing.
     */
    private void download(String url, String filename, String itemId) {
        MediaDownloader.MediaDownloaderClient client = new MediaDownloader.MediaDownloaderClient() {

            @Override
            public void onMediaDownloadStarted(String url, String filename) {
                Log.i(TAG, "downloaded started for " + url);
            }

            @Override
            public void onMediaDownloadProgress(String url, String filename, int progress) {
            }

            @Override
            public void onMediaDownloadComplete(String url, String filename, MediaDownloader.Result result) {
                if (result == MediaDownloader.Result.SUCCESS) {
                    showDialog(DLConstants.DIALOG_COMPLETE);
                } else if (result == MediaDownloader.Result.NO_LOCAL_STORAGE) {
                    showDialog(DLConstants.DIALOG_NO_SD_CARD);
                } else if (result == MediaDownloader.Result.FILE_ALREADY_EXISTS) {
                    showDialog(DLConstants.DIALOG_FILE_EXISTS);
                }
            }
        };
        MediaDownloader.download(getParent(), itemId, url, filename, true, client);
    }


    /**
     * Binds the customer's stream items to gallery cells. getCount reports at least one cell so an
     * empty stream still shows a placeholder, and getItem returns the Integer position for that
     * cell, which is why callers test instanceof StreamItem.
     */
    public class ImageAdapter extends BaseAdapter {

        private ImageRetrievalManager mImageDownloader;

        private List<StreamItem> mStreamItems;

        int mGalleryItemBackground;

        List<AnimationSet> animationList;

        /**
         * Reads the gallery item background from the Gallery styleable, then gives each of the six
         * position animations a fixed vertical shift of 1 to 9 pixels, alternating down and up.
         * The random seed is the current time, so the shifts differ each time the adapter is
         * built.
         */
        public ImageAdapter(Context c) {
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();

            animationList = new ArrayList<AnimationSet>();
            animationList.add((AnimationSet) AnimationUtils.loadAnimation(c, R.anim.stream_pos_1));
            animationList.add((AnimationSet) AnimationUtils.loadAnimation(c, R.anim.stream_pos_2));
            animationList.add((AnimationSet) AnimationUtils.loadAnimation(c, R.anim.stream_pos_3));
            animationList.add((AnimationSet) AnimationUtils.loadAnimation(c, R.anim.stream_pos_4));
            animationList.add((AnimationSet) AnimationUtils.loadAnimation(c, R.anim.stream_pos_5));
            animationList.add((AnimationSet) AnimationUtils.loadAnimation(c, R.anim.stream_pos_6));

            int multiplier = 1;
            Random randomNumberGenerator = new Random(System.currentTimeMillis());

            // Offset each animation vertically by a random amount, alternating direction
            for (AnimationSet animationSet : animationList) {
                // nextInt(9) + 1 gives a value from 1 to 9. The multiplier flips after each set,
                // so the offsets run +a, -b, +c, -d, +e, -f. Start and end y are equal, so the
                // translation holds the cell still at that offset.
                int pixelOffset = multiplier * (randomNumberGenerator.nextInt(9) + 1);
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(
                                0f, 0f, pixelOffset, pixelOffset);
                animationSet.addAnimation(translateAnimation);
                multiplier *= -1;
            }

            mImageDownloader = mApplication.getImageRetriever();
        }

        /**
         * Also refreshes mStreamItems from the customer, so getItem and getView see the list as it
         * was at the last count.
         */
        @Override
        public int getCount() {
            int size;

            // Display a placeholder when nothing is available
            if (mApplication.getCustomer() == null) {
                size = 1;
            } else {
                mStreamItems = mApplication.getCustomer().getStreamItems();
                size = mStreamItems.size();

                if (size == 0) {
                    size = 1;
                }
            }

            return size;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, including position 0 of an empty stream, return the position
            // itself.
            if (mStreamItems == null || mStreamItems.size() <= position) {
                return position;
            }
            return mStreamItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StreamItem streamItem = null;
            // A missing list or an out-of-range position leaves streamItem null, and the cell is
            // then made invisible.
            try {
                streamItem = mStreamItems.get(position);
            } catch (Exception e) {
                // Do nothing
            }

            View container;
            ViewHolder viewHolder;

            if (convertView != null) {
                container = convertView;
                viewHolder = (ViewHolder) container.getTag();
            } else {

                LayoutInflater inflater = mInflater;
                container = inflater.inflate(R.layout.stream_gallery_item, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) container.findViewById(R.id.image);
                viewHolder.imageOverlay = (ImageView) container.findViewById(R.id.imageOverlay);
                viewHolder.videoOverlay = (ImageView) container.findViewById(R.id.videoOverlay);
                container.setTag(viewHolder);
            }

            // Cell sizes follow the raw display size. A display within 320 by 480 gets a 150 dp
            // image and a 160 dp overlay. A display within 480 by 320 gets those sizes times 0.8,
            // so 150 px becomes 120 px at density 1. Any other landscape display scales the
            // current sizes by 0.8 if it is at most 480 px high, and by 1.0 otherwise.
            float currentScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
            float currentScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
            if (currentScreenHeight <= REF_SCREEN_HEIGHT && currentScreenWidth <= REF_SCREEN_WIDTH) {
                int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                        getResources().getDisplayMetrics());
                int newWidth = newHeight;
                viewHolder.image.getLayoutParams().height = newHeight;
                viewHolder.image.getLayoutParams().width = newWidth;
                newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        160,
                        getResources().getDisplayMetrics());
                newWidth = newHeight;
                viewHolder.imageOverlay.getLayoutParams().height = newHeight;
                viewHolder.imageOverlay.getLayoutParams().width = newWidth;
                // The video overlay padding is the current top padding minus 40, read as dp and
                // converted to pixels; the small landscape branch subtracts 65 instead.
                int paddingValue =
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                viewHolder.videoOverlay.getPaddingTop() - 40,
                                getResources().getDisplayMetrics());
                int newPaddingTop = paddingValue;
                int newPaddingLeft = paddingValue;

                viewHolder.videoOverlay.setPadding(newPaddingLeft, newPaddingTop, 0, 0);
            } else if (currentScreenHeight <= 320 && currentScreenWidth <= 480) {
                int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                        getResources().getDisplayMetrics());
                float scaleFactor = 0.8f;
                newHeight = (int) (newHeight * scaleFactor);
                int newWidth = newHeight;
                viewHolder.image.getLayoutParams().height = newHeight;
                viewHolder.image.getLayoutParams().width = newWidth;
                newHeight = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        160,
                        getResources().getDisplayMetrics()) * scaleFactor);
                newWidth = newHeight;
                viewHolder.imageOverlay.getLayoutParams().height = newHeight;
                viewHolder.imageOverlay.getLayoutParams().width = newWidth;
                int paddingValue =
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                viewHolder.videoOverlay.getPaddingTop() - 65,
                                getResources().getDisplayMetrics());
                int newPaddingTop = paddingValue;
                int newPaddingLeft = paddingValue;

                viewHolder.videoOverlay.setPadding(newPaddingLeft, newPaddingTop, 0, 0);

            } else if (currentScreenWidth > currentScreenHeight) {
                Log.i(TAG, "viewHolder.image.getLayoutParams().height" + viewHolder.image.getLayoutParams().height);
                Log.i(TAG, "viewHolder.image.getLayoutParams().width" + viewHolder.image.getLayoutParams().width);
                float scaleFactor = 1.0f;
                if (currentScreenHeight <= REF_SCREEN_HEIGHT) {
                    scaleFactor = 0.8f;
                }
                int newHeight = (int) (viewHolder.image.getLayoutParams().height * scaleFactor);
                int newWidth = (int) (viewHolder.image.getLayoutParams().width * scaleFactor);
                viewHolder.image.getLayoutParams().height = newHeight;
                viewHolder.image.getLayoutParams().width = newWidth;
                newHeight = (int) (viewHolder.imageOverlay.getLayoutParams().height * scaleFactor);
                newWidth = (int) (viewHolder.imageOverlay.getLayoutParams().width * scaleFactor);
                viewHolder.imageOverlay.getLayoutParams().height = newHeight;
                viewHolder.imageOverlay.getLayoutParams().width = newWidth;
                viewHolder.videoOverlay.setPadding((int) (viewHolder.videoOverlay.getPaddingLeft() * scaleFactor),
                        (int) (viewHolder.videoOverlay.getPaddingTop() * scaleFactor), 0, 0);
            }

            if (streamItem == null) {
                container.setVisibility(View.INVISIBLE);
            } else {

                container.setVisibility(View.VISIBLE);

                MediaItem item = streamItem.getMediaItem();

                // Tracks use the file's medium preview URL and other types the thumbnail URL. When
                // neither exists, a fixed prefix plus the item id is passed in its place.
                String urlString;
                if (item.getMediaType() == MediaItem.Type.TRACK) {
                    urlString = MediaCursor.getMediumPreviewUrl(streamItem.getBscaFile());
                } else {
                    urlString = item.getThumbnailUrl();
                }
                if (urlString == null) {
                    urlString = "HomeActivityPreview" + item.getId();
                }

                String id = item.getId();

                // A DRM-protected track always shows the locked music icon, and a memory-cached
                // timeline image is shown at once otherwise. If neither applies, the listener gets
                // a placeholder for the item's type and the image is fetched asynchronously.
                Bitmap bitmap =
                        mImageDownloader.getMemoryCachedImage(id,
                                ImageRetrievalManager.ImageType.TIMELINE);

                if (item.getMediaType() == MediaItem.Type.TRACK
                        && BscaCursor.isDrmProtected(streamItem.getBscaFile())) {
                    viewHolder.image.setImageDrawable(getResources().getDrawable(
                            R.drawable.song_square_drm));
                } else if (bitmap != null) {
                    viewHolder.image.setImageBitmap(bitmap);
                } else {

                    int i;
                    if (item.getMediaType() == MediaItem.Type.FILE) {
                        i = FileCursor.getFiletypeIcon(streamItem.getBscaFile());
                    } else if (item.getMediaType() == MediaItem.Type.TRACK) {
                        i = R.drawable.generic_music_small;
                    } else {
                        i = R.drawable.generic_photo_placeholder;
                    }

                    ImageDownloadListener listener =
                            new ImageDownloadListener(viewHolder.image, i, urlString);

                    mImageDownloader.retrieveImage(id, urlString,
                            ImageRetrievalManager.ImageType.TIMELINE,
                            listener);
                }

                viewHolder.image.setBackgroundColor(Color.WHITE);
                viewHolder.streamItem = streamItem;
                if (streamItem.isShowImageOverlay()) {
                    viewHolder.imageOverlay.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageOverlay.setVisibility(View.GONE);
                }

                if (streamItem.isShowVideoOverlay()) {
                    viewHolder.videoOverlay.setVisibility(View.VISIBLE);

                    if (BscaCursor.isDrmProtected(streamItem.getBscaFile())) {
                        viewHolder.videoOverlay.setImageDrawable(getResources().getDrawable(
                                R.drawable.thumb_drm_overlay));
                    }

                } else {
                    viewHolder.videoOverlay.setVisibility(View.GONE);
                }

                // Files and tracks always show the image overlay, overriding the stream item's
                // flag above.
                if (item.getMediaType() == MediaItem.Type.FILE || item.getMediaType() == MediaItem.Type.TRACK) {
                    viewHolder.imageOverlay.setVisibility(View.VISIBLE);
                }

                // The animation is picked by position modulo 6, so position 7 uses the second
                // animation.
                int animationIndex = position % animationList.size();
                container.startAnimation(animationList.get(animationIndex));

            }
            return container;
        }

    }

    /**
     * Runs once, after the scroll view's first layout. On a display whose density is listed in
     * DLConstants.TABLET_DPI_DENSITIES and that is at least 600 px wide, the gallery's left margin
     * becomes minus half the width: 600 px gives -300. Arrays.binarySearch finds the density only
     * if that array is sorted in ascending order.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            final View v = findViewById(R.id.scrollView);
            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (Arrays.binarySearch(DLConstants.TABLET_DPI_DENSITIES, metrics.densityDpi) >= 0 && metrics.widthPixels >= 600) {
                // Shift the gallery left by half the screen width on tablets
                final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mGallery.getLayoutParams();
                mlp.setMargins(-(metrics.widthPixels / 2), mlp.topMargin,
                        mlp.rightMargin, mlp.bottomMargin);
            }
        }
    };

    /**
     * Each call raises the request count and starts the tracker's loading spinner; each call needs
     * one matching hideProgressBar.
     */
    private void showProgressbar() {
        mCurrentServerRequestCount++;
        mApplication.getProgressTracker().startProgressSpinner(
                getString(R.string.loading));
    }

    /**
     * At zero, both the gallery progress layout and the tracker's spinner are hidden; at any other
     * count both stay visible. Calls must pair with showProgressbar.
     */
    private void hideProgressBar() {
        mCurrentServerRequestCount--;
        if (mCurrentServerRequestCount == 0) {
            mGalleryProgress.setVisibility(View.GONE);
            mApplication.getProgressTracker().stopProgressSpinner("");
        }
    }

    /**
     * Load listener that can be handed an item id before the load starts.
     */
    private interface LoadSuccessfulListenerWithItemId extends CachingModelLoader.LoadSuccessfulListener {

        void setItemId(String itemId);
    }

    /**
     * This method launches the auto upload entry dialog.
     */
    private void executeAutoUploadPrompt() {
        Intent autoUploadPromptIntent =
                new Intent(this, AutoUploadProfileActivity.class);
        autoUploadPromptIntent.putExtra("FROM_REGISTRATION", true);
        startActivity(autoUploadPromptIntent);
    }

    /**
     * Asks the server for account usage and, on success, copies the photo and video counts into
     * the customer.
     */
    private void getAccountUsage() {
        BSCAAdapter adapter = new BSCAAdapter(this, false);

        adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                if (action instanceof GetAccountUsage && action.isSuccessful()) {
                    setMediaCount((GetAccountUsage.Response) action.getResponse());
                }
            }
        });

        adapter.getAccountUsage();
    }

    /**
     * Called with the loaded payment profile. The static Usage.highestQuota changes only when the
     * highest offer quota is positive. A new Usage is built from the subscription's quota and
     * current storage, keeps the previous warning flag, and is saved as JSON in the user's
     * preferences. At the 99 percent threshold the warning shows once; otherwise the auto upload
     * prompt opens when use is at most 75 percent and neither opt-out nor the signed-out flag
     * applies.
     */
    @Override
    protected void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile customerProfile) {
        if (isCustomerValid()) {
            List<Offer> offers = customerProfile.getOffers();
            Long highestQuota = getHighestQuota(offers);
            Usage.highestQuota = (highestQuota > 0) ? highestQuota : Usage.highestQuota;

            Log.d(TAG, "highestQuota: " + highestQuota);

            Subscription subscription = customerProfile.getSubscription();

            // A null current storage counts as 0. Long.parseLong throws NumberFormatException for
            // any text that is not a whole number.
            long usage = Long.parseLong(subscription.getCurrentStorage() != null ?
                    subscription.getCurrentStorage() : "0");
            long quota = Long.parseLong(getCurrentQuota(subscription));

            Log.d(TAG, "usage: " + usage + "\nquota: " + quota);

            Usage usageObj = new Usage(quota, usage);
            Usage pastUsage = mApplication.getCustomer().getUsage();

            if (pastUsage != null) {
                // Carrying the flag over keeps an already-shown warning from appearing again each
                // time payment info reloads.
                usageObj.setShowUsageWarning(pastUsage.showUsageWarning());
            }

            /*
             * Notify the customer of the current usage and save the usage data in preferences
             */
            mApplication.getCustomer().setUsage(usageObj);
            String userId = mApplication.getUserID();
            Gson gson = GsonBuilderFactory.getGsonBuilder().create();
            UserPreferenceMetadata.setString(mApplication, userId, "prefOverQuota", gson.toJson(usageObj));

            long percentageUse = usageObj.getPercentageOfUse();
            Log.d(TAG, "percentUse =" + percentageUse);

            // The flag is read through the customer, which now holds usageObj, so it is the value
            // carried over above.
            if (usageObj.usagePercentageExceeded(MAX_USAGE_PERCENT) && mApplication.getCustomer().getUsage().showUsageWarning()) {
                // Show the almost out of space dialog
                usageObj.setShowUsageWarning(false);
                mMaxUsagePercentage = MAX_USAGE_PERCENT;
                showDialog(DLConstants.DIALOG_ALMOST_OUTOF_SPACE_EXCEEDS);
            } else {
                // Check for the <= 75% and prompt for enabling easy upload only when
                // Do Not Ask Again Checkbox Is Unchecked During Upload && easy upload was not dismissed previously using the Dismiss button
                boolean dontAskAgain = UserPreferenceMetadata.getBoolean(getApplicationContext(), userId,
                        "prefDoNotAsk");
                boolean dismissed = UserPreferenceMetadata.getBoolean(getApplicationContext(), userId,
                        "prefEasyUploadDismissed");

                if (dontAskAgain == false && percentageUse <= MIN_USAGE_PERCENT && !isSignedOut && !dismissed) {
                    executeAutoUploadPrompt();
                }
            }
        } else {
            Log.e(TAG, "Customer is null in HomeActivity.handleResponse");
        }

    }

    /**
     * A null count is stored as 0.
     */
    private void setMediaCount(GetAccountUsage.Response response) {
        Customer customer = mApplication.getCustomer();
        if (customer != null) {
            customer.setAllImagesTotal(response.getImageCount() == null ? 0 : response.getImageCount().intValue());
            customer.setAllVideosTotal(response.getVideoCount() == null ? 0 : response.getVideoCount().intValue());
        }
    }

    /**
     * Mechanism to check whether User is signed in through Login Activity
     *
     * @param isSignedOut - True indicate the User logged Out and Session is expired. False indicates new sign in/registration
     */
    public static void setSignedOut(boolean isSignedOut) {
        HomeActivity.isSignedOut = isSignedOut;
    }

    /**
     * Mechanism to check if Registration Process is complete
     *
     * @param isRegistered - Registration Is complete or started
     */
    public static void setRegistrationComplete(boolean isRegistered) {
        HomeActivity.isRegistered = isRegistered;
    }

    /**
     * Performs a silent login with the user id and the password passed in the intent.
     */
    protected void startSilentLogin() {
        // Cleared before the call, so onCreate does not start another silent login.
        isRegistered = false;
        BSCAAdapter adapter = new BSCAAdapter(this, false);
        LoginWithUserId.Request loginWithUserId = new LoginWithUserId.Request();
        loginWithUserId.setUser(mApplication.getUserID());
        loginWithUserId.setPassword(getIntent().getStringExtra("USER_PWD"));
        // The password extra is removed as soon as it is read, so later getIntent() calls in this
        // instance no longer return it.
        getIntent().removeExtra("USER_PWD");
        Log.d(TAG, "user id :" + mApplication.getUserID());
        loginWithUserId.setRememberId(true);
        adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {
                if (action instanceof LoginWithUserId) {
                    LoginWithUserId loginWithUserIdAction = (LoginWithUserId) action;
                    // On success, the application stores the session token and the time of the
                    // last successful authentication; a failure is only logged.
                    if (loginWithUserIdAction.isSuccessful()) {
                        DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
                        app.setLastSuccessfulAuthToNow();
                        LoginWithUserId.Response response = (LoginWithUserId.Response) loginWithUserIdAction.getResponse();
                        app.setSessionToken(response.getSessionToken());
                        Log.d(TAG, "Silent login Successful");
                    } else {
                        Log.d(TAG, "Silent login Failed");
                    }
                }
            }
        });
        adapter.loginWithUserId(loginWithUserId);
    }

    /**
     * Returns the offer's quota string, or "0" when the subscription has no offer details or the
     * offer has no quota.
     */
    private String getCurrentQuota(Subscription subscription) {
        String currentQuota = "0";
        Offer updatedOffer = subscription.getOfferDetails();
        if (updatedOffer != null) {
            String quota = updatedOffer.getQuota();
            currentQuota = (quota != null) ? quota : "0";
        }
        return currentQuota;
    }

    /**
     * Largest numeric quota among the offers, counting null quotas as 0. Offers of "5", null and
     * "50" give 50, and a null or empty list gives 0.
     */
    private Long getHighestQuota(List<Offer> offers) {
        long highQuota = 0;
        if (offers != null) {
            for (Offer offer : offers) {
                long quota = offer.getQuota() != null ? Long.parseLong(offer.getQuota()) : 0;
                highQuota = highQuota < quota ? quota : highQuota;
            }

        }
        return highQuota;
    }

    /**
     * Cannot be cancelled. The negative button signs out through the application and finishes this
     * activity; the positive button asks the application to open the store listing. It takes a
     * Context parameter, but resources and the application still come from this activity.
     */
    public Dialog createForceUpgradeDialog(Context context) {
        DialogBuilder builder = new DialogBuilder(context);

        String message = getResources().getString(R.string.force_upgrade_message);
        builder.setCancelable(false).setType(DialogBuilder.Type.DECISION_POINT_MODAL)
                .setTitle(R.string.force_upgrade_title).setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((DigitalLockerApplication) getApplication()).signOut(true);
                        finish();
                    }
                }).setPositiveButton(R.string.new_build_button_1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((DigitalLockerApplication) getApplication()).launchGooglePlay();
                    }
                });

        return builder.create();
    }

    /**
     * Hides the first-use layout when the current layout has one, then hides the rest of the
     * tutorial views.
     */
    private void hideOverlayForUpload() {
        RelativeLayout firstUseLayout = (RelativeLayout) findViewById(R.id.firstUseLayout);
        if (firstUseLayout != null) {
            firstUseLayout.setVisibility(View.GONE);
        }
        hideFirstTimeControls();
    }
}
