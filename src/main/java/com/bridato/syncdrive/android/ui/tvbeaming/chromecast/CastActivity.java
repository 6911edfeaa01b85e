package com.bridato.syncdrive.android.ui.tvbeaming.chromecast;

import android.view.Menu;
import android.view.MenuItem;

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

    /** Whether this screen offers the cast button. */
    protected boolean isCastingAllowed() {
        return true;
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
        if (isCastingAllowed() && mCastManager != null && mCastManager.isCastingSupported()) {
            MenuItem item = menu.findItem(R.id.cast_menu_item);
            if (item == null) {
                item = menu.add(Menu.NONE, R.id.cast_menu_item, Menu.NONE, R.string.cast_menu_title);
            }
            shown |= mCastManager.addCastButton(menu, R.id.cast_menu_item);
        }
        return shown;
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
