/*
 * Shows the help web page in a WebViewFragment. On tablet UI the screen gets an icon and no
 * navigation menu. Otherwise it gets a sliding menu, or, when the enable_smenu extra is false, an
 * up button that goes back. The fragment is added only on first creation, with the help URL from
 * the API config manager. Key presses go to the fragment first and fall back to the base activity.
 * Opening the sliding menu hides the soft keyboard.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.slidingmenu.lib.SlidingMenu;

public class HelpActivity extends BaseActivity implements SlidingMenu.OnOpenedListener {

    public static String enableSlidingMenuKey = "enable_smenu";

    private View contentView;

    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports the activity as exited, all setup is skipped.
        if (!getExited()) {
            setContentView(R.layout.k);

            contentView = findViewById(R.id.hX);
            boolean useDialogTheme = showTabletUI();
            if (useDialogTheme) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setIcon(R.drawable.cn);
                }
            } else {
                // The extra defaults to true, so a caller has to pass false to get the up-button
                // mode instead of the sliding menu.
                boolean enableSmenu = getIntent().getBooleanExtra(enableSlidingMenuKey, true);
                if (enableSmenu) {
                    enableSlidingMenu(R.string.iI);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    setActionBarTitle(R.string.iD);
                    getSupportActionBar().setHomeAsUpIndicator(null);
                    lockNavigationMenu();
                }
            }
            setOnOpenedOnClosedSlidingMenuListeners(this, null);
            // The fragment is built only when the container exists and there is no saved state.
            if (findViewById(R.id.ft) != null && savedInstanceState == null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("use_dialog_theme", useDialogTheme);
                bundle.putString(WebViewFragment.ARG_TITLE, getString(R.string.iD));
                try {
                    // If getHelpUrl throws IllegalStateException, ARG_URL is left out of the
                    // arguments and the fragment is still added.
                    String url = mApiConfigManager.getHelpUrl();
                    bundle.putString(WebViewFragment.ARG_URL, url);
                } catch (IllegalStateException e) {
                    // the fragment is opened without a URL
                }
                webViewFragment = new WebViewFragment();
                webViewFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.ft, webViewFragment).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back only when the sliding menu is disabled; otherwise the base
        // class handles the item.
        boolean enableSmenu = getIntent().getBooleanExtra(enableSlidingMenuKey, true);
        if (!enableSmenu) {
            switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void addStorageMeterBar() {
        //the help page does not show the storage meter bar
    }

    @Override
    public boolean launchHelp() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The fragment gets the first chance at every key. On tablet UI, a back key it does not
        // handle finishes the activity and returns true.
        if ((webViewFragment == null) || (!webViewFragment.handleBackKey(keyCode))) {
            if (showTabletUI() && keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        }

        return ret;
    }

    /**
     * Hides the soft keyboard when the sliding menu opens.
     */
    @Override
    public final void onOpened() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the content view's window token, so nothing happens
        // before onCreate has found that view.
        if (contentView != null) {
            imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
        }
    }

}
