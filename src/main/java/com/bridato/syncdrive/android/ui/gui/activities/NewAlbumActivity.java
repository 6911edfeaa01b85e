/*
 * Shows a dimmed dialog where the user names a new collection, album or playlist, and returns that
 * name to the caller. onCreate reads the launching intent's extras into groupQueryType, isAlbum
 * and fromAlbumPicker, and the Create listener reads those fields later. Create checks the name,
 * then either opens a picker at once or runs DuplicateNameCheckTask. That task looks up existing
 * lists of the same type and then opens a picker or finishes with the name as the result. Picker
 * results come back through onActivityResult, which adds the picked paths and cover token to the
 * name and finishes.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl.PlaylistDefinitionManagerImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.auth.AuthModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

/**
 * The listeners and the task are static nested classes that reach the activity's package-private
 * fields through the reference they are given. They read the injected helpers and the extras
 * copied in onCreate.
 */
public class NewAlbumActivity extends BaseActivity implements Constants {

    @Inject
    ToastFactory mToastFactory;

    EditText albumNameField = null;
    /**
     * Chooses which invalid-name warning is shown. When the dialog was opened from the album
     * picker, it also decides whether the duplicate check searches gallery albums (true) or
     * playlists (false).
     */
    boolean isAlbum = false;
    /**
     * When true, groupQueryType is never read from the intent and stays null, so every Create
     * click falls through to the branch driven by isAlbum.
     */
    boolean fromAlbumPicker = false;
    /**
     * Holds one of "COLLECTIONS", "PICTURE_ALBUMS", "GALLERY_ALBUMS" or "PLAYLISTS", or null. It
     * picks the button label, the Create branch, and the value added to results in
     * onActivityResult.
     */
    String groupQueryType = null;

    final private int startItem = 1;
    final private int pageSize = 50;

    @Inject
    QueryMapper mQueryMapper;

    @Inject
    PlaylistDefinitionManagerImpl nPlaylistDefinitionManagerImpl;

    @Inject
    DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog UI is built only when getExited() returns false. Otherwise the fields stay at
        // their defaults and no buttons are wired.
        if (!getExited()) {
            // Dimming the window behind it at half strength makes the activity look like a dialog
            // over the previous screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().getAttributes().dimAmount = 0.5f;
            setContentView(R.layout.new_album_dialog);
            String title = getIntent().getStringExtra("album_title");
            isAlbum = getIntent().getBooleanExtra("is_album", false);
            // A null or empty album_title extra keeps the title defined in the layout.
            if (title != null && title.length() != 0) {
                DialogTitle name = (DialogTitle) findViewById(R.id.dialog_title);
                name.setTitle(title);
            }

            albumNameField = (EditText) findViewById(R.id.album_name_field);
            final DialogButtons buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
            fromAlbumPicker = getIntent().getBooleanExtra("from_album_picker", false);
            String btnTitle = getString(R.string.create_button);

            // An unrecognised or missing group_query_type keeps the generic create_button label.
            // For example, "GALLERY_ALBUMS" gives create_album_button.
            if (!fromAlbumPicker) {
                groupQueryType = getIntent().getStringExtra("group_query_type");
                if ("COLLECTIONS".equals(groupQueryType)) {
                    btnTitle = getString(R.string.create_collection_button);
                } else if ("PICTURE_ALBUMS".equals(groupQueryType) || "GALLERY_ALBUMS".equals(groupQueryType)) {
                    btnTitle = getString(R.string.create_album_button);
                } else if ("PLAYLISTS".equals(groupQueryType)) {
                    btnTitle = getString(R.string.create_playlist_button);
                }
            }

            buttons.setPositiveButton(btnTitle, new CreateClickListener(this));

            buttons.setNegativeButton(new CancelClickListener(this));

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The super call runs first so its return value is kept. Back then always closes the
        // dialog, whatever super reported.
        boolean ret = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 6, 7 and 9 are the only request codes handled here. Each one finishes the activity
        // whether or not the picker succeeded.
        switch (requestCode) {
            // Picker results
            case 6:
            case 7:
            case 9:
                if (resultCode == RESULT_OK) {
                    // The name is read again from the field at this point, not from the picker.
                    // The result pairs it with the repos_path array and cover_token that the
                    // picker returned.
                    final String songName = albumNameField.getText().toString();
                    final Intent orig = new Intent();
                    orig.putExtra("playlist_name", songName);
                    String[] cid = data.getStringArrayExtra("repos_path");
                    orig.putExtra("repos_path", cid);
                    orig.putExtra("cover_token", data.getStringExtra("cover_token"));
                    orig.putExtra("group_query_type", groupQueryType);
                    // item_type receives the same value as group_query_type.
                    orig.putExtra("item_type", groupQueryType);
                    setResult(RESULT_OK, orig);
                } else {
                    // On a non-OK result each code shows its own toast: 7 shows
                    // playlist_from_songs_not_created, 6 shows playlist_not_created and 9 shows
                    // album_not_created. Nothing is passed back with setResult here.
                    if (requestCode == 7) {
                        mToastFactory.makeToast(getString(R.string.playlist_from_songs_not_created), Toast.LENGTH_SHORT).show();
                    } else if (requestCode == 6) {
                        mToastFactory.makeToast(getString(R.string.playlist_not_created), Toast.LENGTH_SHORT).show();
                    } else if (requestCode == 9) {
                        mToastFactory.makeToast(getString(R.string.album_not_created), Toast.LENGTH_SHORT).show();
                    }
                }
                finish();
                break;
            default:
                // Other request codes are passed to BaseActivity after the current group type is
                // added to the returned data.
                data.putExtra("group_query_type", groupQueryType);
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the Create button. It hides the keyboard, rejects names that fail
     * Validator.isValidFileName, and then sends the name down one of several paths chosen by
     * groupQueryType, fromAlbumPicker and isAlbum.
     */
    static class CreateClickListener implements View.OnClickListener {
        final NewAlbumActivity activity;

        CreateClickListener(NewAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden through the window token of the focused view, so this is
            // skipped when nothing has focus.
            if (activity.getCurrentFocus() != null) {
                InputMethodManager mgr = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
            }
            if (activity.albumNameField != null) {
                String folderName = activity.albumNameField.getText().toString();
                // An invalid name opens WarningActivity with the title and body passed as string
                // resource ids, puts focus back on the field, and returns with the dialog still
                // open.
                if (!Validator.isValidFileName(folderName)) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("TITLE", R.string.warning_title);

                    if (activity.isAlbum) {
                        bundle.putInt("BODY", R.string.invalid_album_name);
                    } else {
                        bundle.putInt("BODY", R.string.invalid_playlist_name);
                    }

                    Intent intent = new Intent(activity
                            .getApplicationContext(), WarningActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.albumNameField.requestFocus();
                    return;
                }

                // Only the collection and picture-album branches use the trimmed name. The
                // duplicate-check branches re-read the raw text, so "  Trip " reaches startGallery
                // as "Trip" but reaches the task as "  Trip ".
                final String trimmed = folderName.trim();
                // Collections and picture albums skip the duplicate check and go straight to the
                // gallery picker.
                if ("COLLECTIONS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                    PickerGridActivity.startGallery(activity, trimmed);
                } else if ("PICTURE_ALBUMS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                    PickerGridActivity.startGallery(activity, trimmed);
                } else if ("GALLERY_ALBUMS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                    String galName = activity
                            .albumNameField.getText().toString();
                    // The last argument true tells the task to open a picker when the name is
                    // free, instead of finishing with a result.
                    new DuplicateNameCheckTask(activity, activity.mLog, "GALLERY_ALBUMS", galName, true).execute();
                } else if ("PLAYLISTS".equals(activity.groupQueryType) && !activity.fromAlbumPicker) {
                    final String songName = activity
                            .albumNameField.getText().toString();
                    new DuplicateNameCheckTask(activity, activity.mLog, "PLAYLISTS", songName, true).execute();
                } else {
                    // Reached when the dialog came from the album picker or the group type matched
                    // none of the branches above. The task is told not to open another picker, and
                    // to return the name once it is confirmed unique.
                    if (activity.isAlbum) {
                        final String galName = activity
                                .albumNameField.getText().toString();
                        new DuplicateNameCheckTask(activity, activity.mLog, "GALLERY_ALBUMS", galName, false).execute();
                    } else {
                        final String songName = activity
                                .albumNameField.getText().toString();
                        new DuplicateNameCheckTask(activity, activity.mLog, "PLAYLISTS", songName, false).execute();
                    }
                }

            }

        }
    }

    /**
     * Cancel button: hides the keyboard and closes the dialog without creating anything.
     */
    static class CancelClickListener implements View.OnClickListener {
        final NewAlbumActivity activity;

        CancelClickListener(NewAlbumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.getCurrentFocus() != null) {
                android.view.inputmethod.InputMethodManager mgr = (android.view.inputmethod.InputMethodManager) activity
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
            activity.setResult(android.app.Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Checks the entered name against existing lists of one type before continuing. onPreExecute
     * shows a spinner, and doInBackground fills the playlists field through fetchPlaylists.
     * onPostExecute then reads that field, not its result argument, to decide whether to show a
     * toast, open a picker, or finish the activity with the name.
     */
    static class DuplicateNameCheckTask extends AsyncTask {
        final NewAlbumActivity activity;
        List<PlaylistDefinition> playlists = null;
        boolean albumExists = false;
        ProgressDialog progressDialog = null;
        final String listType;
        final String albumName;
        /**
         * True means a unique name opens the gallery or song picker. False means the name is
         * returned through setResult and the activity finishes.
         */
        final boolean fromPicker;

        DuplicateNameCheckTask(NewAlbumActivity activity, Log log, String listType, String albumName, boolean fromPicker) {
            super(log);
            this.activity = activity;
            this.listType = listType;
            this.albumName = albumName;
            this.fromPicker = fromPicker;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPlaylists();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The labelled block stops at the first case-insensitive match. For example, an
            // existing "Summer" blocks the name "summer". A null list, which is what a failed
            // query leaves, is treated as no match.
            check:
            {
                if (playlists != null) {
                    for (PlaylistDefinition playlist : playlists) {
                        if (playlist.getName().equalsIgnoreCase(albumName)) {
                            albumExists = true;
                            break check;
                        }
                    }
                }
            }

            try {
                // Any exception from dismiss is ignored so that the result handling below still
                // runs.
                if  (progressDialog != null) progressDialog.dismiss();
            } catch(Exception e) {};

            // listType is compared without regard to case. A value other than the two handled ones
            // only dismisses the spinner.
            if (listType.equalsIgnoreCase("GALLERY_ALBUMS")) {
                if (fromPicker) {
                    if (albumExists) {
                        activity.mToastFactory.makeToast(activity.getString(R.string.album_already_exists),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // In both types, a duplicate name shows a toast and leaves the dialog open
                        // so the user can edit the name.
                        PickerGridActivity.startGallery(activity, albumName);
                    }
                } else {
                    if (albumExists) {
                        activity.mToastFactory.makeToast(activity.getString(R.string.album_already_exists),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("playlist_name", albumName);
                        // The group type and repos_path in the result come from the intent that
                        // launched this activity, not from the fields or from a picker.
                        intent.putExtra("group_query_type",
                                activity.getIntent().getStringExtra("group_query_type"));
                        intent.putExtra("repos_path", activity.getIntent()
                                .getStringArrayExtra("repos_path"));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            } else if (listType.equalsIgnoreCase("PLAYLISTS")) {
                if (fromPicker) {
                    if (albumExists) {
                        activity.mToastFactory.makeToast(activity.getString(R.string.playlist_already_exists),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Playlists use the song picker where gallery albums use the gallery
                        // picker. Both receive the name exactly as entered.
                        PickerSongsActivity.startSongPicker(activity, albumName);
                    }
                } else {
                    if (albumExists) {
                        activity.mToastFactory.makeToast(activity.getString(R.string.playlist_already_exists),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent2 = new Intent();
                        intent2.putExtra("playlist_name", albumName);
                        intent2.putExtra("group_query_type",
                                activity.getIntent().getStringExtra("group_query_type"));
                        intent2.putExtra("repos_path", activity.getIntent()
                                .getStringArrayExtra("repos_path"));
                        activity.setResult(Activity.RESULT_OK, intent2);
                        activity.finish();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created on the first run and reused after that. It cannot be
            // cancelled, so the user cannot act on the dialog behind it until onPostExecute
            // dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOwnerActivity(activity);
            progressDialog.setMessage(activity.getString(R.string.progress_message));
            progressDialog.show();
        }

        // Loads the first page of existing lists of this type so the new name can be checked against them.
        private Void fetchPlaylists() {
            try {
                final ListQueryDto listQueryDto = new ListQueryDto();
                // Only the first 50 items of the given type are requested, with expired entries
                // hidden. A duplicate beyond that page is not detected.
                listQueryDto.setTypeOfItem(listType);
                listQueryDto.setStartItem(1);
                listQueryDto.setPageSize(50);
                PlaylistDefinitionParameters playlistDefinitionParameters = activity.mQueryMapper.toPlaylistDefinitionParameters(listQueryDto);
                playlistDefinitionParameters.setHideExpired(true);
                PlaylistDefinitions playlistDefinitions = activity.nPlaylistDefinitionManagerImpl.getPlaylistDefinitions(playlistDefinitionParameters);
                // If the response is null or the query throws, playlists keeps its null value and
                // onPostExecute treats the name as new.
                if (playlistDefinitions != null) {
                    playlists = playlistDefinitions.getPlaylists();
                }
            } catch (ModelException | AuthModelException e) {
            }
            return null;
        }

    }
}
