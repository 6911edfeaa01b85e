package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.auth.AuthModelException;
import com.minonia.util.Log;

import java.util.List;

/**
 * Fetches existing lists of listType in the background, then on the UI thread either reports a
 * duplicate name or continues.
 */
class NewAlbumActivity$3 extends AsyncTask {
    final NewAlbumActivity activity;
    List<PlaylistDefinition> playlists = null;
    boolean albumExists = false;
    ProgressDialog progressDialog = null;
    final String listType;
    final String albumName;
    /**
     * true opens a picker when the name is free; false returns the name through setResult and
     * finishes.
     */
    final boolean fromPicker;
    
    NewAlbumActivity$3(NewAlbumActivity activity, Log log, String listType, String albumName, boolean fromPicker) {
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
        check:
        {
            // Names match ignoring case, so "Trip" clashes with "trip". A null playlists counts as
            // no clash.
            if (playlists != null) {
                for (PlaylistDefinition playlist : playlists) {
                    if (playlist.getName().equalsIgnoreCase(albumName)) {
                        albumExists = true;
                        break check;
                    }
                }
            }
        }
        
        // dismiss can throw once the dialog's window is gone; any exception is ignored so the
        // outcome below still runs.
        try {
            if  (progressDialog != null) progressDialog.dismiss();
        } catch(Exception e) {};

        // Any listType other than these two does nothing once the spinner closes.
        if (listType.equalsIgnoreCase("GALLERY_ALBUMS")) {
            if (fromPicker) {
                // A duplicate only shows a toast, and the dialog stays open so another name can be
                // tried.
                if (albumExists) {
                    activity.mToastFactory.makeToast(activity.getString(R.string.album_already_exists),
                            Toast.LENGTH_SHORT).show();
                } else {
                    PickerGridActivity.startGallery(activity, albumName);
                }
            } else {
                if (albumExists) {
                    activity.mToastFactory.makeToast(activity.getString(R.string.album_already_exists),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("playlist_name", albumName);
                    // group_query_type and repos_path are copied unchanged from the intent that
                    // started the activity.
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

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the dialog cannot be used while the check runs; onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setMessage(activity.getString(R.string.progress_message));
        progressDialog.show();
    }

    // Loads the first page of existing lists of this type so the new name can be checked against them.
    private Void fetchPlaylists() {
        // On ModelException or AuthModelException, playlists stays null and the name counts as
        // free.
        try {
            final ListQueryDto listQueryDto = new ListQueryDto();
            listQueryDto.setTypeOfItem(listType);
            // Only the first 50 lists are fetched, so a name beyond them is not seen by the
            // duplicate check.
            listQueryDto.setStartItem(1);
            listQueryDto.setPageSize(50);
            PlaylistDefinitionParameters playlistDefinitionParameters = activity.mQueryMapper.toPlaylistDefinitionParameters(listQueryDto);
            // Expired lists are left out, so their names do not count as taken.
            playlistDefinitionParameters.setHideExpired(true);
            PlaylistDefinitions playlistDefinitions = activity.nPlaylistDefinitionManagerImpl.getPlaylistDefinitions(playlistDefinitionParameters);
            if (playlistDefinitions != null) {
                playlists = playlistDefinitions.getPlaylists();
            }
        } catch (ModelException | AuthModelException e) {
        }
        return null;
    }
    
}
