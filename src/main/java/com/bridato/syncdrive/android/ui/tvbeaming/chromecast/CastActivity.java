package com.bridato.syncdrive.android.ui.tvbeaming.chromecast;

import android.view.Menu;
import android.view.MenuItem;

import com.minonia.containers.DescriptionItem;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractFileActivity;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager.CastManager;

import javax.inject.Inject;

/**
 * A screen that shows media and may send it to a TV: it inflates its options menu and adds the
 * cast button to it, and keeps the cast session told whether a screen of the app is visible.
 */
public abstract class CastActivity extends AbstractFileActivity {

    @Inject
    protected CastManager mCastManager;

    /** The key under which this screen's first-run showcase is remembered. */
    protected abstract String getShowcaseKey();

    /** Whether this screen shows its first-run showcase. */
    protected abstract boolean isShowcaseEnabled();

    /** Whether this screen's own media may be cast; the music screen casts through the player instead. */
    protected boolean isCastingAllowed() {
        return true;
    }

    /** Told when the song playing changes while casting. */
    protected void onPlaybackChanged(DescriptionItem song) {
    }

    /** Told when the user chooses the cast button: playback moves between the device and the TV. */
    protected void onPlaybackToggled() {
    }

    /** The options menu of this screen, 0 for none. */
    protected int getOptionsMenuResId() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        int menuResId = getOptionsMenuResId();
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
            shown = true;
        }
        if (mCastManager != null && mCastManager.isCastingSupported()) {
            MenuItem item = menu.findItem(R.id.cast_menu_item);
            if (item == null) {
                item = menu.add(Menu.NONE, R.id.cast_menu_item, Menu.NONE, R.string.cast_menu_title);
            }
            shown |= mCastManager.addCastButton(menu, R.id.cast_menu_item);
        }
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cast_menu_item) {
            onPlaybackToggled();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCastManager != null) {
            mCastManager.onScreenVisible();
        }
    }

    @Override
    protected void onPause() {
        if (mCastManager != null) {
            mCastManager.onScreenHidden();
        }
        super.onPause();
    }
}
