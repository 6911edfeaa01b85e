/*
 * Hosts a single data-listing fragment and feeds it options taken from the launching intent.
 * onCreate and onNewIntent both go through processIntent. It reads the options either from the
 * search intent's app_data bundle or from the plain extras, copies them into a fragment arguments
 * bundle, installs a DataViewFragment or AlbumArtDataViewFragment in the container and sets the
 * title. Activity results, auth-driven refreshes and search requests are then forwarded to that
 * fragment. The PagingActivity methods are mostly no-ops, and reset closes the screen.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AlbumArtDataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.containers.DescriptionItem;

import java.io.Serializable;

public class AllFilesActivity extends AbstractLauncherActivity implements Constants, PagingActivity {
    /**
     * Comes from the MODE extra. processIntent puts it into the fragment arguments, where the
     * value 2 turns on show_upload_view, and onSearchRequested passes it on.
     */
    protected int mode;
    protected String adapterType = null;
    protected boolean sortingModeSwitcher = false;
    protected AbstractDataFragment<DescriptionItem> dataFragment;
    /**
     * Intent extra name that sets sortingModeSwitcher; when the extra is missing, the current
     * value is kept.
     */
    public static String sortingModeSwitcherExtra = "use_sorting_mode_switcher";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and intent processing are skipped when getExited returns true.
        if (!getExited()) {
            setContentView(R.layout.k);
            enableSlidingMenu(R.string.iF);
            processIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first because processIntent checks the action of getIntent() while
        // reading values from the passed intent.
        setIntent(intent);
        processIntent(intent);
    }
    private void processIntent(Intent intent){
        String collectionName = null;
        String playlistName = null;
        String genreName = null;
        String repository = null;
        boolean showHeaderView = false;
        boolean nonHandsetRootFolder = false;
        // The branch is chosen by getIntent(), not by the argument; after onNewIntent's setIntent
        // both are the same object. For a search intent every value comes from the app_data bundle
        // that onSearchRequested packed, and nonHandsetRootFolder stays false.
        if ("android.intent.action.SEARCH".equals(getIntent().getAction())) {
            adapterType = intent.getBundleExtra("app_data").getString("adapter_type");
            mode = intent.getBundleExtra("app_data").getInt("MODE");
            collectionName = intent.getBundleExtra("app_data").getString("collection_name");
            genreName = intent.getBundleExtra("app_data").getString("genre_name");
            playlistName = intent.getBundleExtra("app_data").getString("playlist_name");
            repository = intent.getBundleExtra("app_data").getString("repository");
            showHeaderView = intent.getBundleExtra("app_data").getBoolean("show_header_view", showHeaderView);
        } else {
            adapterType = intent.getStringExtra("adapter_type");
            mode = intent.getExtras().getInt("MODE");
            collectionName = intent.getExtras().getString("collection_name");
            genreName = intent.getExtras().getString("genre_name");
            playlistName = intent.getStringExtra("playlist_name");
            repository = intent.getExtras().getString("repository");
            showHeaderView = intent.getBooleanExtra("show_header_view", false);
            nonHandsetRootFolder = intent.getExtras().getBoolean("non_handset_root_folder", false);
        }
        sortingModeSwitcher = intent.getBooleanExtra(sortingModeSwitcherExtra, sortingModeSwitcher);
        // The fragment is built only when the layout has the container view; otherwise only the
        // title is updated.
        if (findViewById(R.id.ft) != null) {
            Bundle arguments = new Bundle();
            arguments.putString("adapter_type", adapterType);
            arguments.putString("item_type", intent.getStringExtra("item_type"));
            arguments.putByte("fragment_item_type", intent.getByteExtra("fragment_item_type", (byte) 0));
            arguments.putString("myfiles_path", intent.getStringExtra("myfiles_path"));
            arguments.putByte("adapter_view_mode", (byte) 0);
            arguments.putString("repository", repository);
            arguments.putInt("MODE", mode);
            arguments.putString("collection_name", collectionName);
            arguments.putString("playlist_name", playlistName);
            arguments.putString("genre_name", genreName);
            arguments.putString("artist_name", intent.getStringExtra("artist_name"));
            arguments.putBoolean("non_handset_root_folder", nonHandsetRootFolder);
            arguments.putString("query", intent.getStringExtra("query"));
            arguments.putBoolean("show_header_view", showHeaderView);
            arguments.putInt("number_of_elements", intent.getIntExtra("number_of_elements", 0));
            String albumArt = intent.getStringExtra("album_art_path");
            arguments.putString("album_art_path", albumArt);
            arguments.putString("group_description_item_key", intent.getStringExtra("group_description_item_key"));
            // Example: MODE 2 gives show_upload_view true; any other mode gives false.
            arguments.putBoolean("show_upload_view", mode == 2);
            arguments.putBoolean("is_picker", intent.getBooleanExtra("is_picker", false));
            arguments.putBoolean("is_picker_for_sharing", intent.getBooleanExtra("is_picker_for_sharing", false));
            arguments.putBoolean("is_picker_for_get_content", intent.getBooleanExtra("is_picker_for_get_content", false));
            int optionsMenuResId = intent.getIntExtra("options_menu_res_id", 0);
            // Zero means the extra is absent, so the key is left out of the arguments rather than
            // stored as 0.
            if (optionsMenuResId != 0) {
                arguments.putInt("options_menu_res_id", optionsMenuResId);
            }
            if (intent.getBooleanExtra("show_album_art_header_view", false)) {
                dataFragment = new AlbumArtDataViewFragment();
            } else {
                dataFragment = new DataViewFragment();
            }
            // getActivity() returns this activity, so these are the current intent's extras. The
            // repository key and category key are copied under keys named by string resources.
            Bundle data = getActivity().getIntent().getExtras();
            if (data != null) {
                IPDRepositoryKey repositoryKey = (IPDRepositoryKey) data.getSerializable(getActivity().getString(R.string.hN));
                String catKey = (String) data.get(getActivity().getString(R.string.hO));
                arguments.putSerializable(getActivity().getString(R.string.hN), (Serializable) repositoryKey);
                arguments.putString(getActivity().getString(R.string.hO), catKey);
            }

            arguments.putStringArray("data_change_type_key", new String[]{"data_change_type_delete_timestamp",
                    "data_change_type_favorite_timestamp", "data_change_type_upload_timestamp"});
            dataFragment.setPagingActivity(this);

            dataFragment.setArguments(arguments);
            // replace swaps out any fragment left from an earlier intent, so a new intent rebuilds
            // the list instead of adding a second one.
            getSupportFragmentManager().beginTransaction().replace(R.id.ft, dataFragment).commit();

            // Marks the UI as ready, so setUpViews may refresh the fragment once authentication
            // passes.
            this.mUIInitialised = true;
        }
        updateActionBarTitle(collectionName, playlistName, repository, nonHandsetRootFolder);
    }

    protected void updateActionBarTitle(String collectionName, String playlistName, String repository,
            boolean nonHandsetRootFolder) {
        // Title choice: a collection name wins. Without one, a non-handset root folder shows the
        // repository name, and otherwise a fixed string resource is shown.
        if (collectionName == null) {
            if (nonHandsetRootFolder) {
                setActionBarTitle(repository);
            } else {
                setActionBarTitle(R.string.qW);
            }
        } else {
            setActionBarTitle(collectionName);
        }
    }

    public void onCancelButtonClick(View v) {
        finish();
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 forwards to the fragment only for result 10 and then sets 10 as this
        // activity's result; codes 4 and 5 always forward.
        if (2 == requestCode) {
            switch (resultCode) {
                case 10:
                    if (dataFragment != null) {
                        dataFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    setResult(10);
                    break;

                default:
                    break;
            }
        } else if (4 == requestCode || 5 == requestCode) {
            if(dataFragment != null){
                dataFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 7
                || requestCode == 6 || requestCode == 9)) {
            // For codes 6, 7 and 9 with RESULT_OK, a new result intent carries the launching
            // intent's name as playlist_name plus the returned repos_path. The fragment receives
            // it under request code 8.
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("playlist_name",
                    getIntent().getExtras().getString("name"));
            returnIntent.putExtra("repos_path", data.getStringArrayExtra("repos_path"));
            setResult(Activity.RESULT_OK, returnIntent);
            if (dataFragment != null) {
                dataFragment.onActivityResult(8, resultCode, returnIntent);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {

        // Without a fragment there is no item type to search, so the request is refused.
        if (dataFragment == null) {
            return false;
        }

        mBaseActivityUtils.setSearchActive(true);

        final Intent intent = getIntent();
        Bundle data = null;
        // A search started from a search result copies the existing app_data and sets first_search
        // to false; otherwise all current extras are copied and first_search is true.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            data = new Bundle(intent.getBundleExtra("app_data"));
            data.putBoolean("first_search", false);
        } else {
            if (getIntent().getExtras() != null) {
                data = new Bundle(getIntent().getExtras());
            } else {
                data = new Bundle();
            }
            data.putBoolean("first_search", true);
        }

        data.putString("search_query_type", dataFragment.getTypeOfItem());
        data.putInt("MODE", mode);
        // The class name, MODE and item type travel in app_data, where processIntent's search
        // branch reads MODE back.
        data.putString("return_search_query_to_activity", this.getClass().getName());

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The cancel listener clears the search-active flag set above.
        searchManager.setOnCancelListener(new SearchCancelListener(this));
        startSearch(null, false, data, false);

        return true;
    }

    @Override
    public final void reset() {
        this.finish();
    }

    @Override
    public final void setLoading(boolean lsLoading) {}

    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public final void refresh2() {}

    @Override
    public final QueryDto createQuery(String pRepoKey) {
        return null;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final String getPagingKey() {
        return null;
    }
    private void refreshFragment(AbstractDataFragment.FragmentRefreshRequest request) {
        if (dataFragment != null) {
            dataFragment.refresh(request);
            // mWaitForAuth is cleared only when there was a fragment to refresh.
            mWaitForAuth = false;
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean offlineMode) {
        // After a full auth pass, an initialised UI refreshes its existing data. In offline mode
        // the reload-if-required refresh runs once, guarded by mOfflineModeRefreshed.
        if (mUIInitialised && authResponseStage == Constants.AuthResponseStage.ALL_PASS) {
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING);
        } else if (offlineMode && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    @Override
    protected void refreshViews(boolean reloadIfRequired) {
        refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
    }

    /**
     * Returns this activity, which processIntent uses for intent and string lookups.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Holds an explicit activity reference; cancelling the search clears the flag that
     * onSearchRequested set.
     */
    static class SearchCancelListener implements SearchManager.OnCancelListener {
        final AllFilesActivity activity;

        SearchCancelListener(final AllFilesActivity activity) {
            super();
            this.activity = activity;
        }

        public void onCancel() {
            activity.mBaseActivityUtils.setSearchActive(false);
        }
    }
}
