/*
 * Supplies the pager's pages: position 0 is a music player fragment that gets the activity's share
 * uid as an argument, and position 1 is a recently played songs fragment that reports status back
 * to the activity. Each fragment is built on first request and cached in a field, so later getItem
 * calls return the same instance. setPrimaryItem records the visible fragment, which the activity
 * reads for its menu and swipe blocking. When the shown position differs from the activity's
 * currentPage, it asks the activity to save the page and then updates currentPage.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayerFragment;
import com.bridato.syncdrive.android.ui.musicplayer.RecentlyPlayedSongsFragment;

public class PlayNowActivity$MyFragmentAdapter extends FragmentPagerAdapter {
    
            private MusicPlayerFragment musicPlayerFragment;
        
            private RecentlyPlayedSongsFragment recentlyPlayedFragment;
        
            Fragment primaryFragment;
            
            /**
             * When true, only the music player page is offered.
             */
            private boolean singleTab = false;

    final PlayNowActivity activity;

    public PlayNowActivity$MyFragmentAdapter(final PlayNowActivity play,
			final FragmentManager fm, final boolean singleTab) {
		super(fm);
		this.activity = play;
    	this.singleTab = singleTab;
	}

	public final Fragment getPrimaryFragment() {
                return primaryFragment;
            }
        
    @Override
    public int getCount() {
        // For example, single tab gives 1 page (player only) and otherwise 2 pages.
        return singleTab ? 1 : 2;
    }

            @Override
            public Fragment getItem(final int position) {
                // Any position other than 0 or 1 returns null.
                AbstractBaseFragment fragment = null;
                if (position == 0) {
                    if (musicPlayerFragment == null) {
                        musicPlayerFragment = new MusicPlayerFragment();
                        Bundle bundle = new Bundle();
                        // The share uid is read only when the fragment is first created, so later
                        // changes to it do not reach the cached fragment.
                        bundle.putString("share_uid", activity.shareUid);
                        musicPlayerFragment.setArguments(bundle);
                    }
                    fragment = musicPlayerFragment;
                } else if (position == 1) {
                    if (recentlyPlayedFragment == null) {
                        recentlyPlayedFragment = new RecentlyPlayedSongsFragment();
                    }
                    // The listener is set again on every call, including when the cached instance
                    // is reused.
                    recentlyPlayedFragment.setFragmentStatusListener(activity);
                    fragment = recentlyPlayedFragment;
                }
                return fragment;
            }
        
            @Override
            public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
                if (object instanceof Fragment) {
                    primaryFragment = (Fragment) object;
                }
        
                super.setPrimaryItem(container, position, object);
                // The save runs before currentPage changes. The first call always enters this
                // branch because currentPage starts at -1.
                if (activity.currentPage != position) {
                    activity.saveCurrentPage();
                    activity.currentPage = position;
                }
            }
        
            public final RecentlyPlayedSongsFragment getRecentlyPlayedFragment() {
                return recentlyPlayedFragment;
            }
        
            public final MusicPlayerFragment getMusicPlayerFragment() {
                return musicPlayerFragment;
            }

}
