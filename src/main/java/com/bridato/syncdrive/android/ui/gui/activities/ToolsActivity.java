/*
 * Hosts a ToolsFragment for the tools menu entry, with the sliding menu and title set up by the
 * base class. The container is the window content root when the base utils ask for a content
 * frame; otherwise it is fragment_container in tools_activity. A fresh start adds the fragment
 * only if the container is empty. On recreation, the fragment restored by the FragmentManager is
 * reused. Each start ends by showing an error, with no way back, for a user who is not primary.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.ToolsFragment;

import javax.inject.Inject;

public class ToolsActivity extends BaseActivity {

    private ToolsFragment toolsFragment;
    private Bundle savedState;

    @Inject
    protected IntentActivityManager mIntentActivityManager;

    @Inject
    DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated only when not using the content frame, because only then does
        // fragment_container exist.
        if (!mBaseActivityUtils.useContentFrame()) {
            setContentView(R.layout.tools_activity);
        }

        savedState = savedInstanceState;

        enableSlidingMenu(R.string.tools_menu);
        setActionBarTitle(R.string.tools_title);

        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentLayoutId = mBaseActivityUtils.useContentFrame() ? android.R.id.content
                : R.id.fragment_container;
        if (savedState == null) {
            Fragment fragment = fragmentManager
                    .findFragmentById(fragmentLayoutId);
            // Adding only to an empty container avoids stacking a second ToolsFragment.
            if (fragment == null) {
                toolsFragment = new ToolsFragment();
                fragmentManager.beginTransaction()
                        .replace(fragmentLayoutId, toolsFragment).commit();
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(
                    fragmentLayoutId);
            // toolsFragment stays null if the restored fragment is of another type.
            if (fragment instanceof ToolsFragment) {
                toolsFragment = (ToolsFragment) fragment;
            }
        }

        // false is passed so the non-primary error gives the user no way back to this screen.
        boolean canGoBack = false;
        showErrorIfUserNotPrimary(mDialogFactory, canGoBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("Tools");
    }

    @Override
    public String getActionTag() {
        return mIntentActivityManager.getToolsAction();
    }
}
