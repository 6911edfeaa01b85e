/*
 * Hosts the now-playing screen as a pager with a music player page and, except on tablets in
 * landscape, a recently played page. In tablet landscape the pager has one page, and a separate
 * recently played fragment without music controls goes into its own container. The selected page
 * is stored under the preference key "pna" on page changes and on destroy, and it is restored at
 * startup only when no share uid was passed. With a share uid, paging stays locked. Menu items are
 * shown or hidden from the primary fragment, the share uid and the now-playing song, and a touch
 * listener blocks swipes when the primary fragment asks for it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.gui.fragments.OnSwitchViewListener;
import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayerFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;
import com.bridato.syncdrive.android.ui.musicplayer.RecentlyPlayedSongsFragment;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.CastActivity;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.minonia.android.ui.widgets.CustomViewPager;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class PlayNowActivity extends CastActivity implements Constants, PagingActivity, FragmentStatusListener,
        OnSwitchViewListener {

    /**
     * Taken from the "share_uid" intent extra. When it is non-empty, paging is locked, saved pages
     * are not restored and the menu is reduced.
     */
    protected String shareUid;

    protected CustomViewPager pagerView;

    /**
     * -1 until a page is shown, so canHandleStatus rejects every fragment id until then.
     */
    int currentPage = -1;

    protected PlayNowActivity$MyFragmentAdapter pagerAdapter;

    /**
     * Created with the activity and bound to the looper of the thread that constructs it. Used to
     * delay the play-all action.
     */
    protected final Handler handler = new Handler();

    protected boolean showPlayer;

    @Inject PreferencesEndPoint mPreferencesEndPoint;
    @Inject FragmentMenuHelper mFragmentMenuHelper;

    /**
     * Returns true from onTouch to consume the event, which stops the pager from swiping.
     */
    private final View.OnTouchListener pagerTouchListener = new SwipeBlockTouchListener(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Passes null instead of the saved state, so the base classes restore nothing from an
        // earlier instance and the adapter builds fresh fragments.
        super.onCreate(null);
        if (!getExited()) {
            this.setContentView(R.layout.cI);

            setActionBarTitle(getString(R.string.pf));
            lockNavigationMenu();
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(null);

            showPlayer = getIntent().getBooleanExtra("showPlayer", false);
            shareUid = getIntent().getStringExtra("share_uid");

            // A tablet in landscape gets a single-tab adapter. The recently played list is then
            // placed in a separate container below.
            final boolean displayNowPlaying = mBaseActivityUtils.isTabletUi()
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            pagerAdapter = new PlayNowActivity$MyFragmentAdapter(this, this.getSupportFragmentManager(),
                    displayNowPlaying);

            pagerView = (CustomViewPager) findViewById(R.id.jL);
            pagerView.setAdapter(pagerAdapter);
            // Keeps currentPage in step on each selection. setPrimaryItem in the adapter also sets
            // it, and it saves the page first.
            pagerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    currentPage = position;
                }
            });

            pagerView.setOnTouchListener(pagerTouchListener);
    
            // The stored page is restored only without a share uid and with two pages. For
            // example, a stored value of 1 opens on the recently played page, and a missing value
            // gives 0.
            if (TextUtils.isEmpty(shareUid)) {
                if (pagerAdapter.getCount() > 1) {
                    int pagePos = mPreferencesEndPoint.getIntOrDefault("pna", 0);
                    pagerView.setCurrentItem(pagePos, true);
                }
            }
            else {
                pagerView.setPagingLocked(true);
            }

            if (displayNowPlaying) {
                Bundle args = new Bundle();
                args.putBoolean("show_music_controls", false);
                RecentlyPlayedSongsFragment fragment = new RecentlyPlayedSongsFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.lk, fragment)
                        .commit();
            }
    
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstrumentationManager.startPage("OnPlayingMusic");
    }

    @Override
    protected void onDestroy() {
        // Saves before super.onDestroy while pagerView still holds the current item.
        saveCurrentPage();
        super.onDestroy();
    }

    @Override
    protected final boolean isCastingAllowed() {
        return false;
    }

    @Override
    protected final int getOptionsMenuResId() {
        return R.menu.am;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Visibility depends on the primary fragment. Before the adapter exists, only the offline
        // rule below applies.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getPrimaryFragment();

            // The recently played page hides all nine page-specific items.
            if (fragment instanceof RecentlyPlayedSongsFragment) {
                setMenuItemVisible(menu, R.id.im, false);
                setMenuItemVisible(menu, R.id.kE, false);
                setMenuItemVisible(menu, R.id.ds, false);
                setMenuItemVisible(menu, R.id.dq, false);
                setMenuItemVisible(menu, R.id.du, false);
                setMenuItemVisible(menu, R.id.dD, false);
                setMenuItemVisible(menu, R.id.dt, false);
                setMenuItemVisible(menu, R.id.dI, false);
                setMenuItemVisible(menu, R.id.dF, false);
            } else if (fragment instanceof MusicPlayerFragment) {
                // With a share uid, only ds and du are shown from this set.
                if (!TextUtils.isEmpty(shareUid)) {
                    setMenuItemVisible(menu, R.id.ds, true);
                    setMenuItemVisible(menu, R.id.du, true);
                    setMenuItemVisible(menu, R.id.kE, false);
                    setMenuItemVisible(menu, R.id.dq, false);
                    setMenuItemVisible(menu, R.id.dD, false);

                    setMenuItemVisible(menu, R.id.dt, false);
                    setMenuItemVisible(menu, R.id.dI, false);
                    setMenuItemVisible(menu, R.id.dF, false);
                } else {
                    setMenuItemVisible(menu, R.id.kE, true);
                    setMenuItemVisible(menu, R.id.ds, true);
                    setMenuItemVisible(menu, R.id.dq, true);
                    setMenuItemVisible(menu, R.id.du, true);
                    setMenuItemVisible(menu, R.id.dD, true);

                    PlayNowDescriptionItem descriptionItem = ((MusicPlayerFragment) fragment).getNowPlayingItem();

                    // Preparing the menu on the player page also refreshes the recently played
                    // list, if it has been created.
                    final RecentlyPlayedSongsFragment songFragment = pagerAdapter
                            .getRecentlyPlayedFragment();
                    if (songFragment != null) {
                        songFragment.refresh();
                    }

                    if (descriptionItem != null) {
                        // The song has no share uid of its own, so dt and dI are mutually
                        // exclusive by the favorite flag. For example, a favorite song shows dI
                        // and hides dt. dF is shown, then hidden again if the helper disallows the
                        // item.
                        if (TextUtils.isEmpty(descriptionItem.getSongDescriptionItem().getShareUid())) {
                            setMenuItemVisible(menu, R.id.dt, !descriptionItem.getSongDescriptionItem()
                                    .isFavorite());
                            setMenuItemVisible(menu, R.id.dI, descriptionItem
                                    .getSongDescriptionItem().isFavorite());
                            mFragmentMenuHelper.showMenuItem(menu, R.id.dF);
                            if (!mFragmentMenuHelper.isItemAllowed(descriptionItem.getSongDescriptionItem())) {
                                MenuItem item = menu.findItem(R.id.dF);
                                if (item != null) {
                                    item.setVisible(false);
                                }
                            }
                        } else {
                            // A song that carries its own share uid hides these items.
                            setMenuItemVisible(menu, R.id.dq, false);
                            setMenuItemVisible(menu, R.id.dD, false);
                            setMenuItemVisible(menu, R.id.dt, false);
                            setMenuItemVisible(menu, R.id.dI, false);
                            setMenuItemVisible(menu, R.id.dF, false);
                        }
                    } else {
                        setMenuItemVisible(menu, R.id.dt, false);
                        setMenuItemVisible(menu, R.id.dI, false);
                        setMenuItemVisible(menu, R.id.dF, false);
                    }

                }
            }

        }

        // Runs after the page rules, so offline mode can hide items that were shown above.
        if (mOfflineModeManager.isOfflineMode()) {
            FragmentMenuHelper.setKnownItemsHidden(menu, mOfflineModeManager.isOfflineMode());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Ignores ids that are missing from the inflated menu.
     */
    private static void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }        
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.kE) {
            if (pagerView != null) {
                // getItem(0) returns the cached player fragment, or creates one if none exists
                // yet. The call runs 250 ms later through the handler.
                Runnable playEverything = new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayerFragment fragment = (MusicPlayerFragment) pagerAdapter
                                .getItem(0);
                        if (fragment != null) {
                            fragment.playAll();
                        }

                    }
                };
                handler.postDelayed(playEverything, 250);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the menu, because the visible items depend on state that may change with the
        // configuration.
        this.supportInvalidateOptionsMenu();
    }
    
    @Override
    public final void reset() {
        // reset closes the screen instead of reloading data. The other paging callbacks below
        // return null or do nothing.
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
        // No Op
    }
    
    @Override
    public final String getPagingKey() {
        return null;
    }
    
    @Override
    public final void setLoading(final boolean loading) {
        // No Op
    }
    
    @Override
    public final QueryDto createQuery(final String token) {
        return null;
    }
    
    /**
     * Paging is locked while a page is loading and unlocked when loading ends, except with a share uid.
     */
    @Override
    public final void onLoadingChanged(final boolean isLoading) {
        if (isLoading) {
            pagerView.setPagingLocked(true);
        } else {
            pagerView.setPagingLocked(!TextUtils.isEmpty(shareUid));
        }
    }
    
    @Override
    public final boolean canHandleStatus(final int fragmentId) {
        // Page indexes serve as fragment ids. For example, with currentPage 1 only fragmentId 1 is
        // accepted.
        return currentPage == fragmentId;
    }
    
    @Override
    protected final String getShowcaseKey() {
        return "showcase_showed_for_pna";
    }
    
    @Override
    protected final boolean isShowcaseEnabled() {
        return false;
    }
    
    /**
     * Returns null unless the player page is primary and a song is playing.
     */
    protected final DescriptionItem getCurrentSongDescriptionItem() {
        Fragment fragment = pagerAdapter.getPrimaryFragment();
        DescriptionItem item = null;
        
        if (fragment instanceof MusicPlayerFragment){
            PlayNowDescriptionItem playNowItem = ((MusicPlayerFragment) fragment).getNowPlayingItem();
            if (playNowItem != null){
                item = playNowItem.getSongDescriptionItem();
            }
        }
        return item;
    }
    
    final void saveCurrentPage() {
        // Both fields can be null if onCreate stopped early.
        if (mPreferencesEndPoint != null && pagerView != null) {
            mPreferencesEndPoint.putInt("pna", pagerView.getCurrentItem());
        }
    }
    
    @Override
    protected void addMiniMusicPlayer() {
    }

    @Override
    public final void onSwitchView() {
        RecentlyPlayedSongsFragment songFragment = pagerAdapter.getRecentlyPlayedFragment();
        if (songFragment != null) {
            songFragment.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 4 and 5 go to the player fragment. They are dropped if that fragment has
        // not been created yet.
        if (requestCode == 4 || requestCode == 5) {
            MusicPlayerFragment fragment = pagerAdapter.getMusicPlayerFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        // Asks for the app state to be reset to running, and accepts every state except CRASHED.
        mResetAppStateToRunning = true;
        return applicationState != ApplicationState.CRASHED;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }
    
    @Override
    public String getActionTag() {
        return mIntentActivityManager.getPlayNowAction();
    }

	@Override
	protected void setUpViews(Constants.AuthResponseStage stage, boolean error) {
        // Does nothing once the UI is initialised and authentication fully passed, or once an
        // error has already been handled. The first error only sets mOfflineModeRefreshed, so a
        // second error returns early.
        if ((mUIInitialised && (stage == Constants.AuthResponseStage.ALL_PASS)) || (error && mOfflineModeRefreshed)) {
            return;
        }
        if (error) {
            mOfflineModeRefreshed = true;
        }
	}

	@Override
	protected void refreshViews(boolean error) {
	}
	
    protected final void onPlaybackChanged(DescriptionItem song) {
        toggleMediaPlayer();
    }

    protected final void onPlaybackToggled() {
        toggleMediaPlayer();
    }
    
    /**
     * Both playback callbacks send the same toggle action to MusicService through an explicit
     * intent.
     */
    private void toggleMediaPlayer() {
        Intent serviceIntent = new Intent("com.bridato.syncdrive.android.ui.musicplayer.action.ACTION_TOGGLE_MEDIA_PLAYER");
        serviceIntent.setClass(getApplicationContext(), MusicService.class);
        startService(serviceIntent);
    }

    static class SwipeBlockTouchListener implements View.OnTouchListener {

        final PlayNowActivity activity;

        SwipeBlockTouchListener(final PlayNowActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            Fragment fragment = (activity.pagerAdapter == null) ? null
                    : activity.pagerAdapter.getPrimaryFragment();

            boolean handled = false;
            // AbstractDataFragment is checked first, so a fragment of both types is decided by
            // shouldBlockSwipe. Any other fragment, or no adapter, never blocks the swipe.
            if (fragment instanceof AbstractDataFragment) {
                AbstractDataFragment frag = (AbstractDataFragment) fragment;
                handled = frag == null ? false : frag.shouldBlockSwipe();
            } else if (fragment instanceof RecentlyPlayedSongsFragment) {
                RecentlyPlayedSongsFragment frag = (RecentlyPlayedSongsFragment) fragment;
                if (frag != null) {
                    handled = frag.isActionModeActive();
                }
            }
            return handled;
        }

    }
}
