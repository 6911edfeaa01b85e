/*
 * Shows one artist's content as two swipeable tabs, albums first and songs second, each a
 * DataViewFragment set up through an argument bundle. onCreate reads the artist name and mode from
 * the launching intent, builds a FragmentParams for each tab, gives them to MyFragmentAdapter and
 * the tab indicator, and restores the last tab from preferences under a key built from the mode.
 * The adapter's setPrimaryItem tracks the visible fragment, refreshes it when the page changes or
 * has not loaded yet, and saves the position. The activity passes resume, auth, search and
 * activity-result events to that tracked fragment, and several of its PagingActivity methods are
 * empty or return fixed values.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.minonia.android.ui.widgets.CustomViewPager;
import com.minonia.android.ui.widgets.TabsPageViewIndicator;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * Hosts the pager and also serves as PagingActivity and FragmentStatusListener for every fragment
 * the adapter creates.
 */
public class ArtistViewPager extends AbstractLauncherActivity implements
        Constants, PagingActivity, FragmentStatusListener {

    protected TabsPageViewIndicator tabIndicator;

    protected CustomViewPager viewPager;

    protected String artistName;

    /**
     * Read from the intent extra "MODE", defaulting to 1; it picks the preference key for the
     * saved tab and is copied into each fragment's arguments.
     */
    protected int mode = 1;

    /**
     * Index of the last primary page, or -1 before setPrimaryItem first runs; canHandleStatus and
     * the adapter's refresh decision both compare against it.
     */
    protected int currentPosition = -1;

    protected MyFragmentAdapter adapter;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class has already exited, no views or adapter are built, so later
        // callbacks must tolerate null fields.
        if (getExited()) {
            return;
        }

        setContentView(R.layout.artist_view_pager);

        enableSlidingMenu(R.string.sliding_menu_title);

        lockNavigationMenu();

        artistName = getIntent().getStringExtra("artist_name");
        mode = getIntent().getIntExtra("MODE", 1);

        setActionBarTitle(artistName);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(null);

        // The songs tab uses item type -1 and the albums tab uses 0, and each gets its own options
        // menu.
        FragmentParams params1 = new FragmentParams(this, R.string.tab_songs,
                "SONG_WITH_SPECIFIC_ARTIST", -1, R.menu.songs_options_menu);
        FragmentParams params2 = new FragmentParams(this, R.string.tab_albums,
                "ALBUMS", 0, R.menu.albums_options_menu);

        // Only the songs tab shows a header, and only in the tablet UI.
        params1.setShowHeader(showTabletUI());
        // Array order is tab order: albums is page 0 and songs is page 1.
        final FragmentParams[] params = new FragmentParams[] { params2, params1 };

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        adapter = new MyFragmentAdapter(this, getSupportFragmentManager(),
                params);
        viewPager.setAdapter(adapter);

        tabIndicator = (TabsPageViewIndicator) findViewById(R.id.tab_indicator);
        tabIndicator.bindViewPager(viewPager, params);
        // Selecting a tab in the indicator moves the pager to that page with a smooth scroll.
        tabIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            @Override
            public void onPageScrolled(final int position,
                              final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, true);
                }

            }
        });
        // The last selected tab is remembered per mode
        String pagerModeKey = String.format("avp_%d", mode);

        // With no saved value the songs tab (index 1) opens; for example, mode 1 reads the key
        // "avp_1".
        int position = mPreferencesEndPoint.getIntOrDefault(pagerModeKey, 1);
        viewPager.setCurrentItem(position, true);
        // Set last, so setUpViews refreshes fragments only once the views exist.
        mUIInitialised = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            // The home button finishes the activity instead of navigating up.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Called from onDestroy and from every setPrimaryItem; the null checks cover an onCreate that
     * returned early before viewPager was assigned.
     */
    final void savePagePosition() {
        String pagerModeKey = String.format("avp_%d", mode);
        if (mPreferencesEndPoint != null && viewPager != null) {
            mPreferencesEndPoint.putInt(pagerModeKey, viewPager.getCurrentItem());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While auth is pending no reload happens here; setUpViews triggers the refresh once auth
        // completes.
        if (adapter != null && !mWaitForAuth && adapter.currentFragment != null) {
            adapter.currentFragment.refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy so the pager still reports its current page.
        savePagePosition();
        super.onDestroy();
    }

    @Override
    public final void reset() {
        finish();
    }

    @Override
    public final void setLoading(boolean loading) {

    }

    /**
     * Always reports more data, so paging never stops on this activity's account.
     */
    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final QueryDto createQuery(String name) {
        return null;
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the visible fragment
        if (requestCode == 4 || requestCode == 5) {
            DataViewFragment frag = adapter.getCurrentFragment();
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 3 ||
                requestCode == 2) {
            switch (resultCode) {
                case 10:
                    DataViewFragment currentFragment = adapter.getCurrentFragment();
                    if (currentFragment != null) {
                        currentFragment.onActivityResult(requestCode, resultCode, data);
                    }
            }
        }
    }

    /**
     * Does nothing when the adapter or visible fragment is not there yet.
     */
    private void refreshFragment(final AbstractDataFragment.FragmentRefreshRequest refreshRequest) {
        if (adapter != null && adapter.currentFragment != null) {
            adapter.currentFragment.refresh(refreshRequest);
        }
    }

    @Override
    protected void setUpViews(AuthResponseStage status, boolean signedOut) {
        // After a full auth pass on built views the existing data is refreshed; after sign-out the
        // fragment reloads at most once, guarded by mOfflineModeRefreshed.
        if (mUIInitialised && status == AuthResponseStage.ALL_PASS) {
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING);
        } else if (signedOut && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (adapter == null) {
            return false;
        }

        DataViewFragment fragment = adapter.getCurrentFragment();
        if (fragment != null && isShowSearchMenuItem()) {
            mBaseActivityUtils.setSearchActive(true);
            final Bundle bundle;
            final Intent startIntend = getIntent();
            // A search launched from a previous search reuses its APP_DATA and is marked as not
            // the first; otherwise the intent extras are copied and it is marked as the first
            // search.
            if (Intent.ACTION_SEARCH.equals(startIntend.getAction())) {
                bundle = new Bundle(startIntend
                        .getBundleExtra(SearchManager.APP_DATA));
                bundle.putBoolean("first_search", false);

            } else {
                if (getIntent().getExtras() != null) {
                    bundle = new Bundle(getIntent().getExtras());
                } else {
                    bundle = new Bundle();
                }

                bundle.putBoolean("first_search", true);
            }

            // The query type comes from the visible fragment and the mode is added, so the search
            // matches the current tab and mode.
            bundle.putString("search_query_type", fragment.getTypeOfItem());
            bundle.putInt("MODE", mode);

            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            // Clears the search-active flag set above when the user cancels the search.
            searchManager
                    .setOnCancelListener(new SearchManager.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            mBaseActivityUtils.setSearchActive(false);
                        }
                    });

            startSearch(null, false, bundle, false);
            return true;
        }
        return false;
    }

    @Override
    public final boolean canHandleStatus(int status) {
        // A status is handled only when it equals the index of the current page.
        return currentPosition == status;
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // While a fragment loads, the tabs auto-hide and swiping is locked so the page cannot
        // change mid-load; both are undone when loading ends.
        if (loading) {
            tabIndicator.setAutoHide(true);
            viewPager.setSwipeLocked(true);
        } else {
            tabIndicator.setAutoHide(false);
            viewPager.setSwipeLocked(false);
        }
    }

    @Override
    protected void refreshViews(boolean showProgress) {
        refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
    }

    /**
     * Per-tab settings: the title is resolved from a string resource when constructed, and
     * refreshResult is updated by the adapter to record whether that tab's fragment has loaded.
     */
    public static class FragmentParams {

        private final String adapterType;

        private final String title;

        private final int itemType;

        private final ArtistViewPager pager;

        private final boolean isLocked;

        private boolean showHeader;

        private int menuResId = -1;

        /**
         * Stays NOT_INITIALISED until the tab's fragment is refreshed with auth complete, which
         * keeps setPrimaryItem retrying the load.
         */
        AbstractDataFragment.FragmentRefreshResult refreshResult = AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED;

        public FragmentParams(ArtistViewPager pager, int title, String adapterType,
                int itemType, int menuResId) {
            this.pager = pager;
            this.showHeader = false;
            this.isLocked = false;
            this.title = pager.getString(title);
            this.adapterType = adapterType;
            this.itemType = itemType;
            this.menuResId = menuResId;
        }

        public final void setShowHeader(boolean value) {
            showHeader = value;
        }

        public final boolean isShowHeader() {
            return showHeader;
        }

        public final String getAdapterType() {
            return adapterType;
        }

        public final int getItemType() {
            return itemType;
        }

        /**
         * Returns the resolved title, the only way this class exposes it.
         */
        @Override
        public String toString() {
            return title;
        }

        public final int getMenuResId() {
            return menuResId;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem once per page; currentFragment holds whichever page was
     * last set as primary and starts null.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {
        DataViewFragment currentFragment;

        private final FragmentParams[] params;

        final ArtistViewPager activity;

        public MyFragmentAdapter(ArtistViewPager activity, FragmentManager fm,
                                 FragmentParams[] params) {
            super(fm);
            this.activity = activity;
            this.params = params;
        }

        public final DataViewFragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return params.length;
        }

        /**
         * Each fragment is built with "auto_init_data_on_create" false, so its data loads only
         * when setPrimaryItem refreshes it.
         */
        @Override
        public Fragment getItem(int pos) {
            Bundle args = new Bundle();
            args.putString("adapter_type", params[pos].getAdapterType());
            args.putByte("fragment_item_type", (byte) params[pos].getItemType());
            args.putInt("MODE", activity.mode);
            args.putString("playlist_name", null);
            args.putString("collection_name", "");
            // In the tablet UI the albums tab gets view mode 1; every other case gets 0.
            if ((activity.showTabletUI()) && "ALBUMS"
                    .equals(params[pos].getAdapterType())) {
                args.putByte("adapter_view_mode", (byte) 1);
            } else {
                args.putByte("adapter_view_mode", (byte) 0);
            }
            boolean showHeader = params[pos].isShowHeader();
            args.putBoolean("show_header_view", showHeader);
            args.putInt("options_menu_res_id", params[pos].getMenuResId());
            args.putString("artist_name", activity.artistName);
            args.putBoolean("auto_init_data_on_create", false);

            DataViewFragment f = new DataViewFragment();
            // In mode 2 the upload view is turned off and no change-type keys are set; otherwise a
            // PLAYLISTS adapter watches album changes and other adapters watch upload changes,
            // along with delete and favorite changes in both cases.
            if (activity.mode == 2) {
                args.putBoolean("show_upload_view", false);
            } else if ("PLAYLISTS".equals(params[pos].getAdapterType())) {
                args.putStringArray("data_change_type_key", new String[]{
                        "data_change_type_album_timestamp",
                        "data_change_type_delete_timestamp",
                        "data_change_type_favorite_timestamp"});

            } else {
                args.putStringArray("data_change_type_key", new String[]{
                        "data_change_type_delete_timestamp",
                        "data_change_type_upload_timestamp",
                        "data_change_type_favorite_timestamp"});
            }
            f.setPagingActivity(activity);
            f.setStatusListener(activity);
            f.setArguments(args);
            return f;
        }

        /**
         * ViewPager calls this repeatedly for the same page. It refreshes only on a page change or
         * a page not yet loaded: for example, moving from page 0 to 1 refreshes once, and later
         * calls for page 1 skip unless refreshResult is still NOT_INITIALISED.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object instanceof DataViewFragment) {
                currentFragment = (DataViewFragment) object;
                currentFragment.setPagingActivity(activity);

                if (activity.currentPosition != position
                        || params[position].refreshResult ==
                        AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED) {
                    // While auth is pending only a progress dialog is shown; refreshResult stays
                    // NOT_INITIALISED so a later call retries the load.
                    if (activity.mWaitForAuth) {
                        activity.displayProgressDialog();
                    } else {
                        params[position].refreshResult = currentFragment
                                .refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
                    }

                }
            }
            super.setPrimaryItem(container, position, object);
            // Recorded after the refresh check so the comparison above sees the previous page, and
            // saved on every call.
            activity.currentPosition = position;
            activity.savePagePosition();
        }
    }
}
