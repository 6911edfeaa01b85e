/*
 * Hosts UpgradeFragment either as a dialog-styled screen, with only an icon, or as a full screen
 * with sliding menu and up navigation. The use_dialog_theme extra chooses the style and is also
 * handed to the fragment. The activity serves as the fragment's PagingActivity, but most paging
 * methods are fixed stubs. Key presses go to the fragment first. On tablets the back key calls
 * reset, which starts a one-off storage meter update before finishing.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.UpgradeFragment;

import javax.inject.Inject;

public class UpgradeActivity extends BaseActivity implements PagingActivity {

    /**
     * Can stay null when the layout has no fragment_container or the restored fragment is another
     * type; onKeyDown checks for that.
     */
    private UpgradeFragment upgradeFragment;

    // Storage meter update started when leaving the upgrade screen
    private AbstractGuiCallback<Usage> usageCallback;

    @Inject
    StorageMeterTaskFactory mStorageMeterTaskFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After an exit no layout or fragment is set up.
        if (!getExited()) {
            setContentView(R.layout.upgrade_activity);

            Bundle arguments = getIntent().getExtras();
            final boolean useDialogTheme = arguments.getBoolean(
                    "use_dialog_theme", false);
            if (useDialogTheme) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setIcon(R.drawable.upgrade_dialog_icon);
                }
            } else {
                // -1 is passed as the menu entry for this screen.
                enableSlidingMenu(-1);

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.home_as_up_indicator);
                    actionBar.setLogo(R.drawable.action_bar_logo);
                }
            }

            setActionBarTitle(R.string.upgrade_title);

            View layout = findViewById(R.id.fragment_container);
            // Without the container no fragment is created or restored.
            if (layout != null) {
                if (savedInstanceState == null) {
                    Bundle fragmentArguments = new Bundle();
                    fragmentArguments.putBoolean("use_dialog_theme",
                            useDialogTheme);

                    upgradeFragment = new UpgradeFragment();
                    upgradeFragment.setPagingActivity(this);
                    upgradeFragment.setArguments(fragmentArguments);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, upgradeFragment).commit();
                } else {
                    Fragment fragment = getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
                    // A restored fragment is a new instance, so the paging link is given to it
                    // again here.
                    if (fragment instanceof UpgradeFragment) {
                        upgradeFragment = (UpgradeFragment) fragment;
                        upgradeFragment.setPagingActivity(this);
                    }
                }
            }
        }
    }

    /**
     * Empty, so this screen adds no storage meter bar.
     */
    @Override
    protected void addStorageMeterBar() {
    }

    /**
     * On tablets, starts a storage meter update whose callback ignores both result and error, then
     * always finishes.
     */
    @Override
    public final void reset() {
        if (showTabletUI()) {
            // The null check means the update task starts at most once per activity instance, even
            // if reset is called again.
            if (usageCallback == null) {
                usageCallback = new AbstractGuiCallback<Usage>() {
                    @Override
                    public final void onSuccess(Usage usage) {
                    }

                    @Override
                    public final boolean onError(Exception exception) {
                        return false;
                    }
                };
                mStorageMeterTaskFactory.create(usageCallback).execute();
            }
        }
        finish();
    }

    /**
     * Every key, not only back, is first offered to the fragment. On tablets a back key it does
     * not handle closes the screen through reset and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, on a tablet a back key the fragment does not take calls reset and returns
        // true; on a phone the same key goes to the base class.
        if (upgradeFragment != null
                && upgradeFragment.goBackIfPossible(keyCode)) {
            return true;
        } else {
            if (showTabletUI() && keyCode == KeyEvent.KEYCODE_BACK) {
                reset();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
    }

    /**
     * The paging methods below are fixed answers: null keys and query, no-op refresh and loading,
     * and hasMore always true.
     */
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
    public final QueryDto createQuery(String attr) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }
}
