/*
 * Lists songs under an album art header. onCreate takes the album art path and playlist name from
 * the arguments. When the layout is inflated in display mode 0, a header row is added to the list
 * on phones. The code then looks for an AlbumArtHeaderFragment with id K in the activity's
 * fragment manager, then among child fragments. It sends that header a bundle describing the list:
 * mode, item count, path, item type, artist, and collection or playlist name. setupView hands the
 * header this fragment's adapter. Clicks and the action menu shift positions by one whenever the
 * phone header row is present. The file action input and progress callbacks do nothing.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.ui.R;

public class AlbumArtDataViewFragment extends DataViewFragment implements Constants {
    private String albumArtPath;
    private String playlistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null; the path is still put into the header bundle as
        // null.
        if (this.getArguments() != null) {
            this.albumArtPath = this.getArguments().getString("album_art_path");
            this.playlistName = this.getArguments().getString("playlist_name");

        }

    }

    @Override
    protected final void onLayoutInflated(LayoutInflater inflater) {
		// In display mode 0 on a phone, a header row is added at list position 0. onItemClick and
		// createActionMenu correct for it through applyDateHelperMode.
		if (displayMode == 0) {
			if (!showTabletUI()) {
				View view = inflater.inflate(R.layout.i, null);
				listView.addHeaderView(view);
			}

			Fragment albumArtHeaderFragment = getFragmentManager().findFragmentById(R.id.K);
			if (albumArtHeaderFragment == null)
			{
			    // the header may be nested in this fragment
			    albumArtHeaderFragment = getChildFragmentManager().findFragmentById(R.id.K);
			}

			if (albumArtHeaderFragment instanceof AlbumArtHeaderFragment) {
                AlbumArtHeaderFragment header = (AlbumArtHeaderFragment) albumArtHeaderFragment;
				int currentMode = mode;
                // The count is taken at inflation time, so the header receives the number of items
                // known at that moment.
                int listSize = getItemCount();
				String path = this.albumArtPath;
                String name = this.playlistName;
				ListQueryDto requestDto = queryDto;
				Bundle bundle = new Bundle();
				bundle.putInt("MODE", currentMode);
				bundle.putInt("number_of_elements", listSize);
				bundle.putString("album_art_path", path);

                // queryDto must be set by now, or these calls throw.
                bundle.putString("adapter_type", requestDto.getTypeOfItem());
                bundle.putString("artist_name", requestDto.getArtistName());

                // Example: a genre list sends its genre name as collection_name; a playlist list
                // sends playlist_name from the arguments plus the query's collection name; other
                // types send only the collection name.
                if ("SONG_WITH_SPECIFIC_GENRE".equals(requestDto.getTypeOfItem()))
                {
                    bundle.putString("collection_name", requestDto.getGenreName());
                } else
                {
                    if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(requestDto.getTypeOfItem()))
                    {
                        bundle.putString("playlist_name", name);
                    }
                    bundle.putString("collection_name", requestDto.getCollectionName());
                }
				header.loadArguments(bundle);
			}
		}
	}

    /**
     * Neither file action callback acts here: onInput always reports false and onProgress ignores
     * the sizes.
     */
    @Override
    public final boolean onInput(FileAction action, String failedUri) {
        return false;
    }

    @Override
    public final void onProgress(FileAction action, long currentSize, long totalSize) {
     
    }

    @Override
    public final boolean createActionMenu(ActionMode mode, Menu menu,
                                            MenuInflater menuInflater) {
        if (applyDateHelperMode())
        {
            // The header row is not an item. For example, row 3 under the header is item 2.
            selectedPosition = selectedPosition - 1;
        }
        return super.createActionMenu(mode, menu, menuInflater);

    }

    @Override
    public void onItemClick(AdapterView<?> f, View view, int position, long id) {
        int filteredPosition;
        if (applyDateHelperMode())
        {
            // Example: a tap on list position 1, the first song under the header, reaches the
            // superclass as position 0.
            filteredPosition = position - 1;
        } else
        {
            filteredPosition = position;
        }
        super.onItemClick(f, view, filteredPosition, id);
    }

    @Override
    protected final int getLayoutId() {
        // The layout is chosen from the tablet check each time this is called: cu on tablets, ct
        // on phones.
        return showTabletUI() ? R.layout.cu : R.layout.ct;
    }

    // true when the list carries the header row added in onLayoutInflated
    private boolean applyDateHelperMode() {
        return (displayMode == 0 && !mBaseActivityUtils.isTabletUi());
    }

    @Override
    protected final void setupView(View view) {
        super.setupView(view);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Like onLayoutInflated, this looks in the activity's fragment manager first, then
            // among child fragments.
            Fragment albumArtHeaderFragment = activity.getSupportFragmentManager().findFragmentById(
                    R.id.K);
            if (albumArtHeaderFragment == null) {
                albumArtHeaderFragment = getChildFragmentManager().findFragmentById(R.id.K);
            }
            if (albumArtHeaderFragment instanceof AlbumArtHeaderFragment) {
                AlbumArtHeaderFragment header = (AlbumArtHeaderFragment) albumArtHeaderFragment;
                // The header gets the same adapter this fragment lists, set after super.setupView
                // has run.
                header.setAdapter(adapter);
            }
        }

    }
}
