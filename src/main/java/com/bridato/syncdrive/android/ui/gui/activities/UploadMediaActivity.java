/*
 * Screen that hosts UploadMediaFragment and passes it the upload path, the dialog-theme flag and
 * any repository key and name found in the launching intent. The use_dialog_theme extra chooses
 * between a logo and a title in the action bar, and between the base action tag and the manager's
 * upload action. The back key and the home button both finish the screen; back also opens the main
 * menu when no parent_class extra was given. Of the PagingActivity callbacks, reset finishes the
 * screen and hasMore returns true, while the rest return null or do nothing.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.UploadMediaFragment;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.io.Serializable;

import javax.inject.Inject;

public final class UploadMediaActivity extends BaseActivity implements Constants, PagingActivity {
    /**
     * Supplies the action tag that getActionTag returns when the dialog theme is off.
     */
    @Inject
    protected IntentActivityManager mIntentActivityManager;
    /**
     * Set only when the fragment is created in onCreate. After a recreation from saved state it
     * stays null, so onNewIntent then does nothing.
     */
    private UploadMediaFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // When getExited reports true, no layout or fragment is set up.
        if (!getExited()) {
            setContentView(R.layout.dW);
            boolean showDialog = getIntent().getBooleanExtra("use_dialog_theme", false);
            if (showDialog) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setLogo(R.drawable.cn);
                }
            } else {
                setActionBarTitle(R.string.ru);
            }
            if (getSupportActionBar() != null) {
                // A null indicator makes the action bar use the theme's default up indicator.
                getSupportActionBar().setHomeAsUpIndicator(null);
            }
            // The fragment is added only on first creation, since after recreation the fragment
            // manager restores it; it is also skipped when the container view is missing.
            if (findViewById(R.id.ft) != null && savedInstanceState == null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("use_dialog_theme", showDialog);
                bundle.putString("upload_path", getIntent().getStringExtra("upload_path"));
                Bundle extras = getActivity().getIntent().getExtras();
                // Without extras, the repository key and name are left out of the arguments. Their
                // argument keys come from the hN and hO strings.
                if (extras != null) {
                    bundle.putSerializable(getActivity().getString(R.string.hN), (Serializable) (IPDRepositoryKey) extras.getSerializable("GroupspaceBrowsingActivity.repositoryKey"));
                    bundle.putString(getActivity().getString(R.string.hO), (String) extras.get("GroupspaceBrowsingActivity.repositoryname"));
                }
                this.fragment = new UploadMediaFragment();
                this.fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.ft, this.fragment).commit();
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        visitScreen("Upload");
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The pending type is reopened only when the new intent carries
        // start_perv_view_after_reinsert set to true and a fragment was created here.
        if (this.fragment != null && intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("start_perv_view_after_reinsert", false)) {
            this.fragment.openPendingType();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button only finishes, without opening the main menu the way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a parent_class extra, the main menu is opened after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (getIntent().getStringExtra("parent_class") == null) {
                startMainMenuActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final QueryDto createQuery(String key) {
        return null;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final void reset() {
        // Resetting the paging state closes the screen.
        finish();
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public final void setLoading(boolean loading) {
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final boolean hasMore() {
        // Always reports more pages.
        return true;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final String getActionTag() {
        // The dialog theme keeps the base class tag; otherwise the injected manager's upload
        // action is used.
        return getIntent().getBooleanExtra("use_dialog_theme", false) ? super.getActionTag() : this.mIntentActivityManager.getUploadAction();
    }

    @Override
    protected final void startMainMenuActivity() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        // An existing main menu at the top of the stack is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public final String getPagingKey() {
        return null;
    }
}
