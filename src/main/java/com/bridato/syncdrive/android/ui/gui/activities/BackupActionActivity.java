/*
 * Shows one backup category, chosen by the "adapter_type" intent extra, lets the user switch
 * syncing of that category on or off, and displays how many local items it holds and their total
 * size. onCreate builds the screen through setupView, shows a cancellable progress dialog and runs
 * a background task that asks LocalDescriptionChecker for counts and sizes; onPostExecute passes
 * the result to showResult, which formats its texts through setResultTexts. The searchResult field
 * and the cached title and subtitle strings let onConfigurationChanged rebuild the view and
 * repaint it without searching again. onClick writes checkbox state into
 * SyncConfigurationPrefHelper keys; for messages and contacts, enabling writes true only when the
 * permission check returns true, and onRequestPermissionsResult later sets the last clicked
 * primary checkbox to the grant outcome.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.UnitValuePair;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker.LocalContentsInfo;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.android.ui.widgets.BackupActionView;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class BackupActionActivity extends BaseActivity implements View.OnClickListener, Constants {
    /**
     * Category key compared against the fixed strings below; a value matching none of them leaves
     * the checkboxes, image and texts as inflated.
     */
    String adapterType;
    private TextView titlePrimaryTextView;
    private TextView subtitlePrimaryTextView;
    private TextView secondaryTextView;
    /**
     * Cached formatted strings written by setResultTexts and read by showResult, so a repaint
     * after rotation reuses them.
     */
    private String titlePrimaryText;
    private String subtitlePrimaryText;
    private LayoutInflater inflater;
    /**
     * Last primary checkbox clicked, kept so a later permission result can re-check or uncheck it.
     */
    private CheckedTextView checkedTextView;
    /**
     * Passed back into showAlertDialog and replaced by whatever that call returns.
     */
    private CustomAlertDialog alertDialog;

    @Inject
    Converter mConverter;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    LocalDescriptionChecker mLocalDescriptionChecker;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    SyncState mSyncState;
    @Inject
    SyncUtils mSyncUtils;

    /**
     * Set to null by the cancel listener after dismissal, so later code sees whether it was
     * cancelled.
     */
    Dialog progressDialog = null;
    /**
     * Written by the background search and kept for onConfigurationChanged.
     */
    BackupActionSearchResult searchResult;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any layout is inflated when getExited reports true.
        if (getExited()) {
            return;
        }

        // Must be set before setupView, which inflates the category view with it.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.backup_action_activity);

        // Read before setupView because every branch there depends on it.
        adapterType = getIntent().getStringExtra("adapter_type");

        setupView();


        // Cancelling only marks the shared SyncState as cancelled and dismisses the dialog; the
        // search task keeps running and its result is still shown.
        progressDialog = mDialogFactory.createProgressDialog(this, false, null, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSyncState.setCancelled(true);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

        // use AsyncTask to properly dismiss when we're finished
        AsyncTask<Void, Void, BackupActionSearchResult> task = new AsyncTask<Void, Void, BackupActionSearchResult>(mLog) {
            @Override
            protected BackupActionSearchResult doInBackground(final Void... params) {
                return computeSearchResult();
            }

            private BackupActionSearchResult computeSearchResult() {
                // Cleared first so a thrown exception leaves null instead of a previous result.
                searchResult = null;
                try {
                    // GALLERY merges two sources: pictures in the first query and movies in the
                    // second; every other type queries itself only.
                    final boolean isGallery = "GALLERY".equals(adapterType);

                    LocalContentsInfo photos = mLocalDescriptionChecker.getContentsInfo(isGallery ? "PICTURE" : adapterType);
                    LocalContentsInfo videos = isGallery ? mLocalDescriptionChecker.getContentsInfo("MOVIE") : null;

                    // Neither source available means nothing to show; onPostExecute then skips
                    // showResult but still dismisses the dialog.
                    if (photos == null && videos == null) {
                        return null;
                    }

                    // A missing source counts as zero; for example photos with count 3 and size
                    // 1000 plus videos with count 2 and size 500 give total 5 and size 1500 before
                    // toUnitValue converts the size.
                    final int total = (photos == null ? 0 : photos.getCount()) + (videos == null ? 0 : videos.getCount());
                    final long size = (photos == null ? 0 : photos.getSize()) + (videos == null ? 0 : videos.getSize());

                    searchResult = new BackupActionSearchResult(BackupActionActivity.this, total, mConverter.toUnitValue(size));

                } catch (Exception e) {
                    // ignore, searchResult will be null now
                }

                return searchResult;
            }

            @Override
            protected void onPostExecute(final BackupActionSearchResult result) {
                // A null result leaves the labels as inflated.
                if (result != null) {
                    showResult(result);
                }
                mDialogFactory.dismissDialogOnUiThread(BackupActionActivity.this, progressDialog);
            }
        };

        // The dialog is shown before the task starts so onPostExecute has something to dismiss.
        mDialogFactory.showDialogOnUiThread(this, progressDialog);
        task.execute();

        // show up indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.backup_action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Status is refreshed first so updateMenu reflects the current backup state.
        mSyncAllNowMenuHelper.refreshBackupStatus();
        mSyncAllNowMenuHelper.updateMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Items the helper handles fall through to the final return true.
        if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            //Handled by the helper
        } else if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_close) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Rebuilds the category view from scratch; removeAllViews keeps repeated calls, such as after
     * a configuration change, from stacking views. Checkbox states are re-read from the stored
     * preferences each time. The code relies on getCheckedTextViews returning at least two views.
     */
    private void setupView() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.backup_action_container);
        frame.removeAllViews();
        BackupActionView view = (BackupActionView) inflater.inflate(R.layout.backup_action_view, null);
        frame.addView(view);

        titlePrimaryTextView = view.getTitlePrimaryTextView();
        subtitlePrimaryTextView = view.getSubtitlePrimaryTextView();
        secondaryTextView = view.getSecondaryTextView();
        // These three types have no size line, so the subtitle is hidden.
        if ("CONTACTS".equals(this.adapterType) || "MESSAGES".equals(this.adapterType) || "CALL_LOGS".equals(this.adapterType)) {
            subtitlePrimaryTextView.setVisibility(View.GONE);
        }
        final ImageView image = view.getImageView();
        final TextView textView = view.getDescriptionTextView();
        final CheckedTextView[] checks = view.getCheckedTextViews();

        checks[0].setOnClickListener(this);
        checks[1].setOnClickListener(this);

        if ("SONG".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_music_label);
            image.setImageResource(R.drawable.ic_backup_music);
            textView.setText(R.string.backup_music_description);
            setActionBarTitle(R.string.title_music);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("music.sync"));

        } else if ("MOVIE".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_videos_label);
            image.setImageResource(R.drawable.ic_backup_videos);
            textView.setText(R.string.backup_videos_description);
            setActionBarTitle(R.string.title_videos);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("videos.sync"));

        } else if ("PICTURE".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_photos_label);
            image.setImageResource(R.drawable.ic_backup_photos);
            textView.setText(R.string.backup_photos_description);
            setActionBarTitle(R.string.title_photos);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("photos.sync"));

        } else if ("GALLERY".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_photos_label);
            image.setImageResource(R.drawable.ic_backup_gallery);
            textView.setText(R.string.backup_photos_description);
            setActionBarTitle(R.string.title_photos);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("photos.sync"));
            // Only the gallery uses the second checkbox, for videos, alongside photos in the
            // first.
            checks[1].setVisibility(View.VISIBLE);
            checks[1].setText(R.string.backup_videos_label);
            checks[1].setChecked(mSyncConfigurationPrefHelper.isEnabled("videos.sync"));

        } else if ("DOCUMENT".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_documents_label);
            image.setImageResource(R.drawable.ic_backup_documents);
            textView.setText(R.string.backup_documents_description);
            setActionBarTitle(R.string.title_documents);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("document.sync"));

        } else if ("MESSAGES".equals(this.adapterType)) {

            checks[0].setText(R.string.backup_messages_label);
            final String secondaryTextStr = getString(R.string.backup_messages_secondary_text);
            secondaryTextView.setVisibility(View.VISIBLE);
            secondaryTextView.setText(secondaryTextStr);
            image.setImageResource(R.drawable.ic_backup_messages);
            textView.setText(R.string.backup_messages_description);
            setActionBarTitle(R.string.title_messages);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("messages.sync"));

        } else if ("CONTACTS".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_contacts_label);
            image.setImageResource(R.drawable.ic_backup_contacts);
            textView.setText(R.string.backup_contacts_description);
            setActionBarTitle(R.string.title_contacts);
            // Passing null restores the theme's default up indicator.
            getSupportActionBar().setHomeAsUpIndicator(null);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("contacts.sync"));

        } else if ("CALL_LOGS".equals(this.adapterType)) {
            checks[0].setText(R.string.backup_call_logs_label);
            image.setImageResource(R.drawable.ic_backup_call_logs);
            textView.setText(R.string.backup_call_logs_description);
            setActionBarTitle(R.string.title_call_logs);
            checks[0].setChecked(mSyncConfigurationPrefHelper.isEnabled("calllogs.sync"));

        }
    }

    /**
     * The view is rebuilt, so the new labels must be filled again from the cached result rather
     * than by running the search again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setupView();
        if (searchResult != null) {
            showResult(searchResult);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Picks singular or plural format by count, for example count 1 gives the single string and 0
     * or 2 give the plural one. An unmatched type leaves the cached strings unchanged.
     */
    final void showResult(final BackupActionSearchResult result) {
        int primaryFormat;
        if ("PICTURE".equals(this.adapterType) || "GALLERY".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.photos_count_single : R.string.photos_count_plural;
            setResultTexts(primaryFormat, result);

        } else if ("MOVIE".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.videos_count_single : R.string.videos_count_plural;
            setResultTexts(primaryFormat, result);

        } else if ("SONG".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.music_count_single : R.string.music_count_plural;
            setResultTexts(primaryFormat, result);

        } else if ("DOCUMENT".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.documents_count_single : R.string.documents_count_plural;
            setResultTexts(primaryFormat, result);

        } else if ("CALL_LOGS".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.call_logs_count_single : R.string.call_logs_count_plural;
            setResultTexts(primaryFormat, result);

        } else if ("MESSAGES".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.messages_count_single : R.string.messages_count_plural;
            setResultTexts(primaryFormat, result);
        } else if ("CONTACTS".equals(this.adapterType)) {
            primaryFormat = result.count == 1 ? R.string.contacts_count_single : R.string.contacts_count_plural;
            setResultTexts(primaryFormat, result);
        }

        titlePrimaryTextView.setText(titlePrimaryText);
        // Only the media types show the size line; the other three hid it in setupView.
        if ("PICTURE".equals(this.adapterType) || "GALLERY".equals(this.adapterType) || "MOVIE".equals(this.adapterType)
                || "SONG".equals(this.adapterType) || "DOCUMENT".equals(this.adapterType)) {
            subtitlePrimaryTextView.setText(subtitlePrimaryText);
        }
    }

    private void setResultTexts(int primaryFormat, BackupActionSearchResult result) {
        // For example count 12 is formatted as "12" into the chosen string, and the result is
        // upper-cased; the size is inserted through String.valueOf of its UnitValuePair.
        titlePrimaryText = getString(primaryFormat, String.valueOf(result.count)).toUpperCase();
        subtitlePrimaryText = getString(R.string.backup_size, String.valueOf(result.size)).toUpperCase();
    }

    @Override
    public void onClick(final View v) {

        // Each toggle flips the view first, then reads the new state and stores it.
        if (v.getId() == R.id.primary_sync_checkbox) {
            // Saved so onRequestPermissionsResult can correct this checkbox.
            checkedTextView = (CheckedTextView) v;
            checkedTextView.setChecked(!checkedTextView.isChecked());
            final boolean checked = checkedTextView.isChecked();

            // GALLERY's primary checkbox stands for photos, the same key as PICTURE.
            if ("PICTURE".equals(this.adapterType) || "GALLERY".equals(this.adapterType)) {
                mSyncConfigurationPrefHelper.setSettingBoolean("photos.sync", checked);
            } else if ("MOVIE".equals(this.adapterType)) {
                mSyncConfigurationPrefHelper.setSettingBoolean("videos.sync", checked);
            } else if ("SONG".equals(this.adapterType)) {
                mSyncConfigurationPrefHelper.setSettingBoolean("music.sync", checked);
            } else if ("DOCUMENT".equals(this.adapterType)) {
                mSyncConfigurationPrefHelper.setSettingBoolean("document.sync", checked);
            } else if ("MESSAGES".equals(this.adapterType)) {
                // When the permission check returns false the preference is not written, though
                // the checkbox already shows checked until a permission result updates it.
                if (checked) {
                    if (mPermissionManager.checkSmsPermissions(this)) {
                        mSyncConfigurationPrefHelper.setSettingBoolean("messages.sync", true);
                    }
                } else {
                    mSyncConfigurationPrefHelper.setSettingBoolean("messages.sync", false);
                }

            } else if ("CONTACTS".equals(this.adapterType)) {
                if (checked) {
                    if (mPermissionManager.checkContactPermissions(this)) {
                        mSyncConfigurationPrefHelper.setSettingBoolean("contacts.sync", true);
                    }
                    // The alert is shown whenever contacts are switched on, whatever the
                    // permission check returned, provided the base utilities ask for it and the
                    // resource flag does not disable it.
                    if (mBaseActivityUtils.shouldShowNabAlert() && checked && !this.getResources().getBoolean(R.bool.contacts_alert_disabled)) {
                        alertDialog = mNabUiUtils.showAlertDialog(this, alertDialog);
                    }
                } else {
                    mSyncConfigurationPrefHelper.setSettingBoolean("contacts.sync", false);
                }
            } else if ("CALL_LOGS".equals(this.adapterType)) {
                mSyncConfigurationPrefHelper.setSettingBoolean("calllogs.sync", checked);
            }

        } else if (v.getId() == R.id.secondary_sync_checkbox) {
            // A local variable, so secondary clicks do not replace the field used for permission
            // results.
            final CheckedTextView checkedTextView = (CheckedTextView) v;
            checkedTextView.setChecked(!checkedTextView.isChecked());
            final boolean checked = checkedTextView.isChecked();

            // The secondary checkbox maps to a preference only for the gallery, where it controls
            // videos.
            if ("GALLERY".equals(this.adapterType)) {
                mSyncConfigurationPrefHelper.setSettingBoolean("videos.sync", checked);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getExited()) {
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // The checkbox ends up checked only if every grant result is granted; it stays untouched
        // when no primary checkbox has been clicked yet.
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        if (checkedTextView != null) {
            checkedTextView.setChecked(PermissionManager.allResultsGranted(grantResults));
        }
    }

    /** What the local search found: the number of items and their total size. */
    static class BackupActionSearchResult {
        /**
         * Held with the result but not read in this activity.
         */
        final BackupActionActivity activity;
        final int count;
        /**
         * Combined size after Converter.toUnitValue, printed as text by setResultTexts.
         */
        final UnitValuePair size;

        BackupActionSearchResult(BackupActionActivity activity, int count, UnitValuePair size) {
            this.activity = activity;
            this.count = count;
            this.size = size;
        }
    }
}
