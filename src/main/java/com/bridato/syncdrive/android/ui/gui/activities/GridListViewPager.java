/*
 * Shows a swipeable set of list pages whose makeup comes from the launching intent's adapter_type:
 * pictures, movies, gallery, documents or shares. onCreate builds the FragmentParams array, binds
 * the adapter and page indicator, and restores the last page from a preference keyed by type and
 * mode. Later callbacks such as resume, broadcasts, authentication results, search and activity
 * results are routed to the adapter's current data fragment. The activity also answers the paging
 * and status-listener callbacks of its fragments. It handles back navigation, the first-run
 * restore check and the mandatory permission check.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreNotificationTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;
import com.bridato.syncdrive.android.ui.gui.views.PageChangeListener;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.minonia.android.ui.widgets.CustomViewPager;
import com.minonia.android.ui.widgets.PageIndicator;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Serves as the status listener and paging activity for every page fragment. Its paging answers
 * are fixed, and status is accepted only from the selected page.
 */
public class GridListViewPager extends AbstractLauncherActivity implements Constants, PagingActivity, FragmentStatusListener, PageChangeListener {

    protected CustomViewPager viewPager;

    protected PageIndicator pageIndicator;

    /**
     * Read once from the intent in onCreate. It chooses the page set, the saved-page key, the
     * reported screen, the action tag and the back navigation flags.
     */
    protected String adapterType;

    /**
     * Defaults to 1. It is part of the saved-page key and is passed to data fragments and to
     * search.
     */
    protected int mode = 1;

    /**
     * One entry per page, indexed by pager position. The adapter reads it for the page count,
     * fragment arguments and refresh state.
     */
    protected GridListViewPager$FragmentParams[] fragmentParams;

    protected GridListViewPager$MyFragmentAdapter pagerAdapter;

    final static String OPTIONS_MENU_RES_ID_KEY = "options_menu_res_id";

    public final static String FRAGMENT_POSITION = "fragment_position";

    /**
     * Filled with adapterType and mode; for example, GALLERY with mode 1 gives "glvp_GALLERY_1".
     */
    final static String PAGE_PREF = "glvp_%s_%d";

    // Page currently shown by the pager, -1 before the first page is set.
    int selectedPosition = -1;

    /**
     * This and the next two flags are read from the intent and copied into every page's arguments
     * by putPickerExtras.
     */
    private boolean isPicker;

    private boolean isPickerForSharing;

    private boolean isPickerForGetContent;

    @Inject
    FeatureSetImpl mFeatureSet;

    @Inject
    @Named("marshmallow_permissions")
    SharedPreferences mPermissionPreferences;

    @Inject
    RestoreNotificationTaskFactory mRestoreNotificationTaskFactory;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    ListCacheManager mListCacheManager;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    NabUiUtils mNabUiUtils;

    /**
     * Setup order matters: the page set must exist before the adapter is attached, and the adapter
     * must be attached before the indicator is bound and the saved page is selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            // The activity is exiting, so skip the setup.
            return;
        }
        setContentView(R.layout.ea);
        // The receiver reloads the current page after file deletions and is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FILE_DELETE_REFRESH"));
        Intent intent = getIntent();
        mode = intent.getIntExtra("MODE", 1);
        adapterType = intent.getStringExtra("adapter_type");
        // Reports the gallery launch to analytics; other types are not reported here.
        if ("GALLERY".equals(adapterType)) {
            adobeAnalytics.reportGalleryLaunch();
        }
        isPicker = intent.getBooleanExtra("is_picker", false);
        isPickerForSharing = intent.getBooleanExtra("is_picker_for_sharing", false);
        isPickerForGetContent = intent.getBooleanExtra("is_picker_for_get_content", false);

        pageIndicator = (PageIndicator) findViewById(R.id.gZ);
        viewPager = (CustomViewPager) findViewById(R.id.jL);
        pagerAdapter = new GridListViewPager$MyFragmentAdapter(this, getSupportFragmentManager());
        // Picture and movie pages pass item types 1 to 8 and grid mode 1, so the adapter gives
        // each one a DataViewFragment.
        if ("PICTURE".equals(adapterType)) {
            fragmentParams = new GridListViewPager$FragmentParams[] { createFragmentParams(getString(R.string.gK),
                    "PICTURE", (byte) 1, (byte) 1,
                    R.menu.ag), createFragmentParams(getString(R.string.gV),
                    "MONTH_TIMELINE_IMAGES", (byte) 2,
                    (byte) 1, R.menu.ae), createFragmentParams(getString(R.string.gT),
                    "PICTURE_ALBUMS", (byte) 3, (byte) 1,
                    R.menu.Y), createFragmentParams(getString(R.string.gU),
                    "PICTURE_FAVORITES", (byte) 4, (byte) 1, R.menu.ab) };
            setActionBarTitle(R.string.qX);
            enableSlidingMenu(R.string.iN);
        } else if ("MOVIE".equals(adapterType)) {
            fragmentParams = new GridListViewPager$FragmentParams[] { createFragmentParams(getString(R.string.gM),
                    "MOVIE", (byte) 5, (byte) 1, R.menu.aM),
                    createFragmentParams(getString(R.string.ha), "MONTH_TIMELINE_VIDEOS",
                            (byte) 6, (byte) 1, R.menu.aJ),
                    createFragmentParams(getString(R.string.gZ), "COLLECTIONS",
                            (byte) 7, (byte) 1, R.menu.aH),
                    createFragmentParams(getString(R.string.gY), "VIDEO_FAVORITES",
                            (byte) 8, (byte) 1, R.menu.aD) };
            setActionBarTitle(R.string.rv);
            enableSlidingMenu(R.string.iS);
        }
        // This if starts a second chain, so PICTURE and MOVIE also reach the final else below,
        // which leaves the array built above unchanged.
        if ("GALLERY".equals(adapterType)) {
            fragmentParams = new GridListViewPager$FragmentParams[] {
                    createFragmentParams(getString(R.string.gK), "GALLERY",
                            (byte) 13, (byte) 1, R.menu.ag),
                    createFragmentParams(getString(R.string.gV),
                            "MONTH_TIMELINE_GALLERY",
                            (byte) 14, (byte) 1, R.menu.ae),
                    createFragmentParams(getString(R.string.gT), "GALLERY_ALBUMS",
                            (byte) 15, (byte) 1, R.menu.Y),
                    createFragmentParams(getString(R.string.gU), "GALLERY_FAVORITES",
                            (byte) 16, (byte) 1, R.menu.ab) };
            setActionBarTitle(R.string.qX);
            enableSlidingMenu(R.string.iN);
        } else if ("DOCUMENT".equals(adapterType)) {
            fragmentParams = new GridListViewPager$FragmentParams[] {
                    createFragmentParams(getString(R.string.gJ), "DOCUMENT",
                            (byte) 9, (byte) 0, R.menu.r),
                    createFragmentParams(getString(R.string.gP), "DOCUMENT_FAVORITES",
                            (byte) 10, (byte) 0, R.menu.p) };
            setActionBarTitle(R.string.qS);
            enableSlidingMenu(R.string.iH);
		} else if ("SHARE".equals(adapterType)) {
            final List<GridListViewPager$FragmentParams> list = new ArrayList<GridListViewPager$FragmentParams>();
            Resources resources = getResources();
            if (resources.getBoolean(R.bool.F)) {
                list.add(createFragmentParams(getString(R.string.hV),
                        "GROUPSPACE", (byte) 17, (byte) 2,
                        R.menu.S));
            }
			if (resources.getBoolean(R.bool.aI)) {
                list.add(createFragmentParams(getString(R.string.pv), "SHARE", (byte) 18,
                        (byte) 2, R.menu.S));
            } else {
			    if(!resources.getBoolean(R.bool.j)) {
                    list.add(createFragmentParams(getString(R.string.tf),
                            "SHRE_WITH_ME", (byte) 11,
                            (byte) 2, -1));
                } else {
                    ((View) pageIndicator).setVisibility(View.GONE);
                }
                list.add(createFragmentParams(getString(R.string.su),
                        "SHARE_BY_ME", (byte) 12,
                        (byte) 2, -1));
            }
            fragmentParams = list.toArray(new GridListViewPager$FragmentParams[list.size()]);
			setActionBarTitle(R.string.rr);
            enableSlidingMenu(R.string.iP);
        } else {
            Object[] unknownTypeArgs = { adapterType };
        }
		
		// Only SHARE screens show a share count. The stored count is shown, or -1 when there is no
		// stored info or it lacks new_shares_count.
		if (isInterestedInShareInfoUpdates()) {
            Bundle shareInfo = mShareStateManager.loadShareInfo();
			final boolean hasShareInfo = (shareInfo != null);
			int sharedByOthersCount = -1;
			if (hasShareInfo) {
				final boolean hasNewSharesCount =
						shareInfo.containsKey("new_shares_count");
				if (hasNewSharesCount) {
					sharedByOthersCount = shareInfo.getInt(
							"new_shares_count", -1);
				}
			}
			updateShareCount(sharedByOthersCount);
		}
		
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive offscreen, so each fragment keeps its state; for example, 4 pages
        // give a limit of 3. ViewPager treats values below 1 as 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        // Touching the indicator collapses the groupspace search. Returning false lets the
        // indicator still handle the touch.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                GroupspaceListFragment groupspaceFragment = pagerAdapter.getGroupspaceFragment();
                if (groupspaceFragment != null) {
                    groupspaceFragment.collapseSearchView();
                }
                return false;
            }
        });
        // getAdapterTypes supplies the page titles shown by the indicator, in page order.
        pageIndicator.bindViewPager(viewPager, getAdapterTypes());
        pageIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The sliding menu's touch mode is 1 on the first page and 0 on any other page.
                switch (position) {
                case 0:
                    setTouchModeForSlidingMenu(1);
                    break;
                default:
                    setTouchModeForSlidingMenu(0);
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // The start page comes from page_index in the intent, then the saved preference, then a
        // default. For example, GALLERY with nothing saved opens page 1, the monthly timeline.
        String pagePref = String.format(PAGE_PREF, adapterType, mode);
        int defaultSelectedPage = 1;
        if ("SHARE".equals(adapterType) ||
				"DOCUMENT".equals(adapterType)) {
            defaultSelectedPage = 0;
        }
        int selection = intent.getIntExtra("page_index",
                mPreferencesEndPoint.getIntOrDefault(pagePref, defaultSelectedPage));
        viewPager.setCurrentItem(selection, true);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        // With the land-on-photos feature on, sync resumes once the restore check finishes,
        // whether it succeeds or fails. The check runs only until its preference flag is set;
        // otherwise sync resumes at once.
        if (mFeatureSet.isLandOnPhotos()) {
            if (mApiConfigManager.isRestoreNotificationCheckEnabled()) {
                if (!mPreferencesEndPoint.getBoolean2("restore_notif_chk_attempted")) {
                    AbstractGuiCallback llGuiCallback = new AbstractGuiCallback() {
                        @Override
                        public final boolean onError(Exception ex) {
                            mSyncUtils.onResume();
                            return true;
                        }
                        @Override
                        public final void onSuccess(Object result) {
                            mSyncUtils.onResume();
                        }
                    };
                    mRestoreNotificationTaskFactory.create(llGuiCallback).execute();
                } else {
                    mSyncUtils.onResume();
                }
            }
            mPermissionPreferences.edit().putBoolean("permissions_notification_show ", true).commit();
            // If any mandatory permission is missing, an information dialog is shown whose button
            // requests the permissions with code 1. onRequestPermissionsResult handles the reply.
            if (!mPermissionManager.hasAllPermissions(this, mPermissionConstants.getMandatoryPermissions())) {
                mNotificationCreator.cancelNotification(21006);
                final String[] mPermissions = mPermissionConstants.getMandatoryPermissions();
                mNabUiUtils.showAlertDialog(this, DialogDetails.MessageType.INFORMATION,
                        getString(R.string.ow), getString(R.string.oK),
                        getString(R.string.oc), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPermissionManager.requestPermissions(getActivity(), mPermissions, 1);
                            }
                        }, null, null);
            }
        }
        // setUpViews reads this flag to choose REFRESH_EXISTING after a full authentication pass.
        mUIInitialised = true;
    }

    /**
     * Also runs from onDestroy when onCreate returned early, so viewPager may still be null, hence
     * the guard. The key is built as in onCreate.
     */
    final void savePagePosition() {
        String pagePref = String.format(PAGE_PREF, adapterType, mode);
        if (mPreferencesEndPoint != null && viewPager != null) {
            mPreferencesEndPoint.putInt(pagePref, viewPager.getCurrentItem());
        }
    }

    /**
     * Despite its name, this returns the page titles in page order.
     */
    private String[] getAdapterTypes() {
        String[] adaapterTypes = new String[fragmentParams.length];
        int index = 0;
        for (GridListViewPager$FragmentParams fp : fragmentParams) {
            adaapterTypes[index++] = fp.title;
        }
        return adaapterTypes;
    }

    /**
     * Pickers launched for get-content get no sliding menu.
     */
    @Override
    protected void enableSlidingMenu(int itemId) {
        if (!getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            super.enableSlidingMenu(itemId);
        }
    }

    private GridListViewPager$FragmentParams createFragmentParams(String title, String adapterType, byte itemType,
            byte adapterViewMode, int optionsMenuResId) {
        return new GridListViewPager$FragmentParams(this, title, adapterType, itemType, adapterViewMode,
                optionsMenuResId);
    }


    /**
     * A result goes to the current data fragment for request 2 only with result code 10, and for
     * requests 4, 5 and 12 with any result. The result is dropped when no data page is current,
     * such as on the groupspace page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                switch (resultCode) {
                    case 10: {
                        AbstractDataFragment<AbstractDescriptionItem> currentFragment = pagerAdapter.getCurrentFragment();
                        if (currentFragment != null) {
                            currentFragment.onActivityResult(requestCode, resultCode, data);
                        }
                        break;
                    }
                }
                break;
            case 4:
            case 5: {
                AbstractDataFragment<AbstractDescriptionItem> currentFragment =
                        pagerAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case 12: {
                AbstractDataFragment<AbstractDescriptionItem> currentFragment =
                        pagerAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    /**
     * The page is saved before the receiver registered in onCreate is removed.
     */
    @Override
    protected void onDestroy() {
        savePagePosition();
        unregisterLocalBroadcastManagerReceiverSafely(this, refreshReceiver);
        super.onDestroy();
    }

    /**
     * Search starts only when a data page is current and the search menu item is shown. It returns
     * false when the page reports no type.
     */
    @Override
    public boolean onSearchRequested() {
        if (pagerAdapter == null) {
            return false;
        }
        AbstractDataFragment<AbstractDescriptionItem> currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment == null || !isShowSearchMenuItem()) {
            return false;
        }
        mBaseActivityUtils.setSearchActive(true);
        Bundle appData;
        Intent i = getIntent();
        // A relaunch from a search intent reuses that search's app data and marks it as not the
        // first search. Otherwise the intent's extras are copied and first_search is true.
        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
            appData = new Bundle(i.getBundleExtra(SearchManager.APP_DATA));
            appData.putBoolean("first_search", false);        
        } else {
            if (getIntent().getExtras() != null) {
                appData = new Bundle(getIntent().getExtras());
            } else {
                appData = new Bundle();
            }
            appData.putBoolean("first_search", true);        
        }
        String type = currentFragment.getTypeOfItem();
        if (type == null) {
            return false;
        }
        appData.putString("adapter_type", type);
        // adapter_type keeps the exact page type, but timeline types are searched as their base
        // type. For example, MONTH_TIMELINE_IMAGES is searched as PICTURE.
        if (type.equals("MONTH_TIMELINE_IMAGES")) {
            type = "PICTURE";
        } else if (type.equals("MONTH_TIMELINE_VIDEOS")) {
            type = "MOVIE";
        } else if (type.equals("MONTH_TIMELINE_GALLERY")) {
            type = "GALLERY";
        }
        appData.putString("search_query_type", type);
        appData.putInt("MODE", mode);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Clears the search-active flag set above when the user cancels the search.
		searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
            @Override
            public void onCancel() {
                mBaseActivityUtils.setSearchActive(false);
            }
        });
        startSearch(null, false, appData, false);
        return true;
    }

	@Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The paging answers are fixed. There is always more, reset closes the activity, and no query
     * or keys are given.
     */
    @Override
    public final boolean hasMore() {
		return true;
    }

    @Override
    public final void reset() {
        finish();
    }

    @Override
    public final boolean canHandleStatus(int fragmentPosition) {
		return selectedPosition == fragmentPosition;
    }

    @Override
    public final QueryDto createQuery(String queryString) {
        return null;
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    /**
     * Reports the screen for gallery and document types, then reloads the current page if required
     * unless authentication is still pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("GALLERY".equals(adapterType)) {
            visitScreen("PhotosScreen");
        } else if ("DOCUMENT".equals(adapterType)) {
            visitScreen("AllDocuments");
        }
        if (pagerAdapter != null && !mWaitForAuth) {
            AbstractDataFragment<AbstractDescriptionItem> currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
            }
        }
    }

	/**
	 * Share info updates are wanted only when the intent asks for the SHARE type.
	 */
	@Override
    protected boolean isStartingShareInfoUpdatesOnResume() {
        Intent pickerIntent = getIntent();
        return ("SHARE"
                .equals(pickerIntent.getStringExtra("adapter_type")));
    }

	@Override
    protected boolean isInterestedInShareInfoUpdates() {
		return isStartingShareInfoUpdatesOnResume();
    }

    /**
     * The count is changed only when the update carries new_shares_count; other updates leave it
     * unchanged.
     */
    @Override
    protected void onShareInfoUpdated(Bundle shareInfo) {
        boolean hasShareInfo = (shareInfo != null);
        if (hasShareInfo) {
            final boolean hasNewSharesCount =
                    shareInfo.containsKey("new_shares_count");
            if (hasNewSharesCount) {
                int sharedByOthersCount = shareInfo.getInt(
                        "new_shares_count", -1);
				updateShareCount(sharedByOthersCount);
            }
        }
    }

	/**
	 * Created on the first updateShareCount call and reused after that.
	 */
	private TextView shareCountView = null;
	
	/**
	 * The custom view is inflated once, and the gravity given to the constructor is replaced by
	 * LEFT|CENTER_VERTICAL. The count is then written as text, so unknown shows as -1, and custom
	 * view display is switched off on each call.
	 */
	private void updateShareCount(int sharedByOthersCount) {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			if (shareCountView == null) {
				ActionBar.LayoutParams customLayoutParams = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				customLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

				final View customNav = getLayoutInflater().inflate(
						R.layout.cv, null);

				shareCountView = (TextView) customNav
						.findViewById(R.id.iX);
				actionBar.setCustomView(customNav, customLayoutParams);
			}
			if (shareCountView != null) {
				shareCountView.setText(String.valueOf(sharedByOthersCount));
			}
			actionBar.setDisplayShowCustomEnabled(false);
		}
    }
	
    /**
     * Get-content pickers return an empty tag. Search intents and unknown types use the parent's
     * tag, and each known type maps to its own action.
     */
    @Override
    public String getActionTag() {
        String actionTag;
        Intent pickerIntent = getIntent();
        final boolean searchActionTag = isPickerForGetContent;
        if (searchActionTag) {
            actionTag = "";
        } else {
            actionTag = Intent.ACTION_SEARCH.equals(pickerIntent.getAction()) ?
                    super.getActionTag() : "PICTURE".equals(adapterType) ?
                    mIntentActivityManager.getPicturesAction() : "MOVIE".equals(adapterType)
                    ? mIntentActivityManager.getVideosAction() : "GALLERY".equals(adapterType)
                    ? mIntentActivityManager.getGalleryAction() : "SHARE".equals(adapterType)
                    ? mIntentActivityManager.getShareAction() :
                    "DOCUMENT".equals(adapterType) ? mIntentActivityManager.getDocumentsAction()
                    : super.getActionTag();
        }
        return actionTag;
    }

    @Override
    public final void refresh2() {
        // Nothing to do for this activity.
    }

    @Override
    public final void setLoading(boolean status) {
        // Nothing to do for this activity.
    }

    /**
     * While a page loads, swiping is blocked and the indicator stays visible.
     */
    @Override
    public final void onLoadingChanged(boolean loading) {
        // The pager stays on the loading page until the load ends.
        setPagerEnabled(!loading);
    }

    public final void setPagerEnabled(boolean enabled) {
        if (enabled) {
            pageIndicator.setAutoHide(true);
            viewPager.setSwipeEnabled(true);
        } else {
            pageIndicator.setAutoHide(false);
            viewPager.setSwipeEnabled(false);
        }
    }

    /**
     * Reads the adapter's field directly and does nothing when there is no adapter or no current
     * data page.
     */
    private void refreshFragment(AbstractDataFragment.FragmentRefreshRequest fragmentRefreshRequest) {
        if (pagerAdapter != null) {
            if (pagerAdapter.currentFragment != null) {
                pagerAdapter.currentFragment.refresh(fragmentRefreshRequest);
            }
        }
    }

    /**
     * Skips the refresh while authentication is pending; setUpViews refreshes once authentication
     * ends.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pagerAdapter != null && !mWaitForAuth) {
                AbstractDataFragment<AbstractDescriptionItem> currentFragment = pagerAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
                }
            }
        }
    };

    /**
     * Listeners added before viewPager exists are ignored, and so are removals.
     */
    @Override
    public final void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    @Override
    public final void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(listener);
        }
    }

    /**
     * The offline flag does not change the request; the current page reloads only if it needs to.
     */
    @Override
    protected void refreshViews(boolean inOfflineMode) {
        refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
    }

    /**
     * After setup and a full authentication pass, the current page refreshes its existing data.
     * Otherwise the first offline call reloads it, and mOfflineModeRefreshed keeps that to once.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage response, boolean inOfflineMode) {
        if (mUIInitialised && response == Constants.AuthResponseStage.ALL_PASS) {
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING);
        } else if (inOfflineMode && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    /**
     * Only flags that are true are written, so a false flag adds no key.
     */
    public final void putPickerExtras(Bundle bundle) {
        if (isPicker) {
            bundle.putBoolean("is_picker", true);
        }
        if (isPickerForSharing) {
            bundle.putBoolean("is_picker_for_sharing", true);
        }
        if (isPickerForGetContent) {
            bundle.putBoolean("is_picker_for_get_content", true);
        }
    }

    /**
     * The first matching step runs: close the sliding menu, close the drawer, or, when this is the
     * last activity, open the main screen and finish. super.onBackPressed then runs in every case
     * except the land-on-photos return.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else if(isSlidingMenuDrawerOpen()){
            toggleSlidingMenu();
        }
        else if (isLastActivityInStack()) {
            startMainMenuActivity();
            finish();
            if (featureSet.isLandOnPhotos()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Get-content pickers accept any application state and set the flag to reset the state to
     * running.
     */
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState appState) {
        boolean isApplicationStateValid;
        if (getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            isApplicationStateValid = true;
            mResetAppStateToRunning = true;
        } else {
            isApplicationStateValid = super.isApplicationStateValidForActivity(appState);
        }
        return isApplicationStateValid;
    }

    /**
     * For media and album types the main screen is started with FLAG_ACTIVITY_SINGLE_TOP, so an
     * existing instance at the top of the task is reused.
     */
    @Override
    protected void startMainMenuActivity() {
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            Intent mainMenuIntent = null;
            if (featureSet.isLandOnPhotos()) {
                mainMenuIntent = getGalleryIntent();
            } else {
                mainMenuIntent = new Intent(this, MainMenuActivity.class);
            }
            if (adapterType.equals("MOVIE")
                    || adapterType.equals("COLLECTIONS")
                    || adapterType.equals("MOVIES_WITH_SPECIFIC_COLLECTION")
                    || adapterType.equals("PICTURE")
                    || adapterType.equals("PICTURE_ITEM")
                    || adapterType.equals("PICTURE_ALBUMS")
                    || adapterType.equals("PICTURES_WITH_SPECIFIC_ALBUM")
                    || adapterType.equals("PICTURE_ITEM_FROM_PLAYLIST")
                    || adapterType.equals("GALLERY")
                    || adapterType.equals("GALLERY_ALBUMS")
                    || adapterType.equals("GALLERY_WITH_SPECIFIC_ALBUM")) {
                mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(mainMenuIntent);
        }
    }

    /**
     * Requests 1 and 8 both check that every mandatory permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                checkPermissionsOrExit();
                break;
            case 8:
                checkPermissionsOrExit();
                break;
            default:
                break;
        }
    }

    /**
     * Without every mandatory permission, the activity returns RESULT_CANCELED, marks itself
     * exited, sets the application state to EXITING and finishes. Otherwise it returns RESULT_OK.
     */
    private void checkPermissionsOrExit() {
        if (!mPermissionManager.hasAllPermissions(this,
                mPermissionConstants.getMandatoryPermissions())) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            Object[] exitArgs = { getClass().getName(), mAuthenticationStorage.getUserId() };
            setExited(true);
            mApiConfigManager.setApplicationState(ApplicationState.EXITING);
            if (!isFinishing()) {
                finish();
            }
        } else {
            setResult(Activity.RESULT_OK);
        }
    }
}
