/*
 * Activity that shows music tabs in a swipeable pager with a page indicator. Mode 2, from the MODE
 * intent extra, gives four tabs with the upload view on the song tab; any other mode gives six
 * tabs. onCreate builds the tab params and the adapter, then opens the page from the intent or
 * from preferences. The lifecycle, authentication, search and result callbacks all act on the
 * adapter's current fragment. The selected page is saved to preferences under a key that depends
 * on the mode.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.PlayNowAdapter;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.minonia.android.ui.widgets.CustomViewPager;
import com.minonia.android.ui.widgets.PageIndicator;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class MusicViewPager extends AbstractLauncherActivity implements Constants, PlayNowAdapter.PlayNowApdaterListener, PagingActivity, FragmentStatusListener {
    protected CustomViewPager viewPager;
    protected PageIndicator pageIndicator;
    protected MusicViewPager$MusicFragmentsAdapter fragmentAdapter;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    /**
     * Defaults to 1 and is replaced from the MODE extra in onCreate. It is passed to each fragment
     * and to search, and the value 2 switches the tab set, titles and preference key.
     */
    protected int mode = 1;
    /**
     * Stays -1 until the adapter first sets a primary item, so that first call always counts as a
     * page change. canHandleStatus also compares against it.
     */
    int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getExited() is true after super.onCreate, all setup is skipped and fragmentAdapter
        // and viewPager stay null. The null checks in onResume, onSearchRequested and
        // saveLastVisitedPage cover this case.
        if (!getExited()) {
            setContentView(R.layout.ea);
            getSupportActionBar().setElevation(0);
            mode = getIntent().getIntExtra("MODE", 1);
            // The fourth argument is the position value sent to fragments as fragment_item_type,
            // not the tab index. The array order below decides the tab order.
            MusicViewPager$FragmentParams song = new MusicViewPager$FragmentParams(this, R.string.gX, "SONG", -1, R.menu.az);
            MusicViewPager$FragmentParams album = new MusicViewPager$FragmentParams(this, R.string.gI, "ALBUMS", 0, R.menu.b);
            MusicViewPager$FragmentParams artist = new MusicViewPager$FragmentParams(this, R.string.gN, "ARTISTS", 1, R.menu.d);
            MusicViewPager$FragmentParams genre = new MusicViewPager$FragmentParams(this, R.string.gR, "GENRES", 2, R.menu.J);
            MusicViewPager$FragmentParams playlist = new MusicViewPager$FragmentParams(this, R.string.gW, "PLAYLISTS", 3, R.menu.ak);
            MusicViewPager$FragmentParams favorite = new MusicViewPager$FragmentParams(this, R.string.gQ, "SONG_FAVORITES", 4, R.menu.V);
            MusicViewPager$FragmentParams[] fragments;

            if (mode == 2) {
                enableSlidingMenu(R.string.iR);
                setActionBarTitle(getIntent().getStringExtra("name"));
                getSupportActionBar().setHomeAsUpIndicator(null);
                lockNavigationMenu();
                song.setShowUploadView(true);
                // Mode 2 tab indices: artist 0, album 1, song 2, genre 3.
                fragments = new MusicViewPager$FragmentParams[]{artist , album, song, genre};
            } else {
                enableSlidingMenu(R.string.iM);
                setActionBarTitle(R.string.qV);
                fragments = new MusicViewPager$FragmentParams[]{artist , album, song, genre, playlist, favorite};
            }

            fragmentAdapter = new MusicViewPager$MusicFragmentsAdapter(this, getSupportFragmentManager(), fragments);

            viewPager = (CustomViewPager) findViewById(R.id.jL);
            viewPager.setAdapter(fragmentAdapter);
            // Keeps every other page alive off screen so no tab is torn down when switching. For
            // example, six tabs gives a limit of 5.
            viewPager.setOffscreenPageLimit(fragmentAdapter.getCount() - 1);

            pageIndicator = (PageIndicator) findViewById(R.id.gZ);
            pageIndicator.bindViewPager(viewPager, fragments);

            // Invalidates the options menu on each page change so it is rebuilt for the newly
            // selected tab.
            pageIndicator.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    invalidateOptionsMenu();
                }
            });

            Intent intent = getIntent();
            // The last visited tab is remembered separately for mode 2
            String key = "lastVisitedPage";
            if (mode == 2) {
                key = "lastVisitedPageLocal";
            }
            // The page_index extra takes priority. Otherwise the value saved by
            // saveLastVisitedPage is used, with a default of 1, which is the album tab in both tab
            // orders.
            int page = intent.getIntExtra("page_index",
                    mPreferencesEndPoint.getIntOrDefault(key, 1));

            viewPager.setCurrentItem(page, true);
            // Lets setUpViews request REFRESH_EXISTING once authentication fully passes.
            mUIInitialised = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
            handled = true;
            String fromUpload = "";
            if (getIntent() != null && getIntent().getStringExtra("back_from_music_upload") != null) {
                fromUpload = getIntent().getStringExtra("back_from_music_upload");
            }
            // Up goes to the superclass only when the action bar title equals one string resource
            // and back_from_music_upload is not the second entry of a string array. Every other
            // case acts like Back. A missing extra counts as an empty string.
            if (getSupportActionBar() != null && getString(R.string.ng).equals(getSupportActionBar().getTitle())
                    && !fromUpload.equals(getResources().getStringArray(R.array.Y)[1])) {
                handled = super.onOptionsItemSelected(item);
            } else {
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.lQ) {
            handled = true;
            onSearchRequested();
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("MusicScreen");
        if (fragmentAdapter != null) {
            // While waiting for authentication nothing is refreshed here; setUpViews handles the
            // refresh instead.
            if (!this.mWaitForAuth) {
                DataViewFragment currentFragment = fragmentAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 2 and 3 reach the fragment only with result code 10, while 4 and 5 are
        // forwarded with any result. Other codes stop at the superclass.
        if (requestCode == 3 || requestCode == 2) {
            if (resultCode == 10) {
                DataViewFragment currentFragment = fragmentAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 4 || requestCode == 5) {
            DataViewFragment currentFragment = fragmentAdapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onCreate did no setup, so no page is saved for an exited activity.
        if (!getExited()) {
            saveLastVisitedPage();
        }
    }

    /**
     * Uses the same key choice as onCreate, so each mode restores its own tab. Does nothing when
     * preferences or the pager are null.
     */
    final void saveLastVisitedPage() {
        String key = "lastVisitedPage";
        if (mode == 2) {
            key = "lastVisitedPageLocal";
        }
        if (mPreferencesEndPoint != null && viewPager != null) {
            mPreferencesEndPoint.putInt(key, viewPager.getCurrentItem());
        }
    }

    @Override
    public final void reset() {
        // Resetting the paging state closes this activity.
        finish();
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final void setLoading(boolean loading) {
    }

    @Override
    public boolean onSearchRequested() {
        boolean handled = false;
        if (fragmentAdapter == null) {
            return false;
        }
        DataViewFragment dataViewFragment = fragmentAdapter.getCurrentFragment();

        // Search starts only when there is a current fragment and the search menu item is shown;
        // otherwise this returns false.
        if (dataViewFragment != null && isShowSearchMenuItem()) {
            mBaseActivityUtils.setSearchActive(true);
            Bundle appData;
            Intent intent = getIntent();
            // When this activity was launched by a search intent, its APP_DATA is reused with
            // first_search false. Otherwise the intent's extras, or an empty bundle, are used with
            // first_search true.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                appData = new Bundle(intent.getBundleExtra(SearchManager.APP_DATA));
                appData.putBoolean("first_search", false);
            } else {
                if (getIntent().getExtras() == null) {
                    appData = new Bundle();
                } else {
                    appData = new Bundle(getIntent().getExtras());
                }
                appData.putBoolean("first_search", true);
            }

            // Scopes the search to the item type of the visible tab.
            appData.putString("search_query_type", dataViewFragment.getTypeOfItem());
            appData.putInt("MODE", mode);
            SearchManager mgr = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Clears the search-active flag if the user cancels the search.
            mgr.setOnCancelListener(new SearchManager.OnCancelListener() {
                @Override
                public void onCancel() {
                    mBaseActivityUtils.setSearchActive(false);
                }
            });
            startSearch(null, false, appData, false);
            handled = true;
        }
        return handled;
    }

    @Override
    public final QueryDto createQuery(String marker) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    private void requestFragmentRefresh(AbstractDataFragment.FragmentRefreshRequest status) {
        // Only the on-screen fragment is refreshed. Other tabs are refreshed by the adapter when
        // they become the primary page.
        if (fragmentAdapter != null && fragmentAdapter.currentFragment != null) {
            fragmentAdapter.currentFragment.refresh(status);
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage responseStage, boolean offLineMode) {
        // Once the UI is built and authentication fully passes, the visible fragment refreshes its
        // existing data. In offline mode it reloads if required, but only once, guarded by
        // mOfflineModeRefreshed.
        if (mUIInitialised && responseStage == Constants.AuthResponseStage.ALL_PASS) {
            requestFragmentRefresh(AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING);
        } else if (offLineMode && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
            requestFragmentRefresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    @Override
    public String getActionTag() {
        // Only a search intent in mode 2 uses the superclass tag; every other case returns the
        // main action.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction()) && mode == 2 ) {
            return super.getActionTag();
        }
        return mIntentActivityManager.getMainAction();
    }

    @Override
    public final boolean canHandleStatus(int id) {
        // Accepts status only from the fragment whose id equals the current page index.
        return currentPosition == id;
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // While the current fragment loads, the indicator auto-hides and swiping between tabs is
        // locked. Both are restored when loading ends.
        if (loading) {
            pageIndicator.setAutoHide(true);
            viewPager.setPagingLocked(true);
        } else {
            pageIndicator.setAutoHide(false);
            viewPager.setPagingLocked(false);
        }
    }

    @Override
    protected void refreshViews(boolean refreshMoreItems) {
        // Reloads the visible fragment only if it needs it.
        requestFragmentRefresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
    }

}
