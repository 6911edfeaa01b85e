package com.bridato.syncdrive.android.ui.gui.activities;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.musicplayer.RecentlyPlayedSongsFragment;

/**
 * Returning true consumes the touch, which stops the pager from swiping while the visible page
 * asks for swipes to be blocked.
 */
class PlayNowActivity$1 implements View.OnTouchListener {

	final PlayNowActivity activity;

	PlayNowActivity$1(final PlayNowActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// The adapter is null until onCreate creates it, and it stays null if onCreate exited
		// early.
		Fragment fragment = (activity.pagerAdapter == null) ? null
				: activity.pagerAdapter.getPrimaryFragment();

		boolean handled = false;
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
