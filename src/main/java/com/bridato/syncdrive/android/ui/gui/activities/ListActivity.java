/*
 * Shows one list of items by hosting a single data fragment inside the R.id.ft container,
 * configured from the launching intent. onCreate reads the mode, collection name and adapter type,
 * either from the SearchManager.APP_DATA bundle (search intents) or from the top-level extras. It
 * then sets the title and sliding menu and builds the fragment from the extras. Loading is gated
 * by mWaitForAuth: the fragment is told not to load on create while authentication is pending, and
 * setUpViews or refreshViews later trigger the refresh, which clears that flag. replaceFragment
 * swaps in a new fragment in place and rewrites the intent extras, so later reads of getIntent()
 * see the new arguments.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment.FragmentRefreshRequest;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.minonia.containers.DescriptionItem;

import javax.inject.Inject;

public class ListActivity extends AbstractLauncherActivity implements Constants, PagingActivity, FragmentsReplaceableInterface {

    /**
     * Injected dependency; turns the raw collection name into the action bar title, both in
     * onCreate and in replaceFragment.
     */
    @Inject
    RepositoryHelperUtils mRepositoryHelperUtils;

    /**
     * Read from the "MODE" extra. The value 2 changes the sliding menu title, adds
     * "show_upload_view" to the fragment arguments and makes getActionTag defer to the superclass.
     */
    protected int mode;

    /**
     * Stays null until onCreate reads it. "DOCUMENT", "ALL" and "REPOSITORY" select the menu
     * title, action tag and home-button behaviour; replaceFragment overwrites it.
     */
    protected String adapterType = null;

    /**
     * Null until a fragment is created, and only created when the layout contains R.id.ft, so
     * every later use checks for null first.
     */
    protected AbstractDataFragment<DescriptionItem> dataFragment;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass may already have marked the activity as exited, in which case no layout
        // or fragment is set up at all.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!getExited()) {
            setContentView(R.layout.k);
            Bundle extras;
            String collectionName;
            Intent mUpIntent = getIntent();
            // Search intents carry the original arguments inside the APP_DATA bundle rather than
            // as top-level extras; both branches call getInt directly on the bundle, so it is
            // expected to be present.
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                extras = mUpIntent.getBundleExtra(SearchManager.APP_DATA);
                mode = extras.getInt("MODE");
                collectionName = extras.getString("name");
                adapterType = extras.getString("adapter_type");
            } else {
                extras = mUpIntent.getExtras();
                mode = extras.getInt("MODE");
                collectionName = extras.getString("name");
                adapterType = extras.getString("adapter_type");
            }
            setActionBarTitle(mRepositoryHelperUtils.mapToDisplayName(collectionName));
            // Documents get a locked navigation menu with no home indicator; any other
            // unrecognised type passes -1 as the title id.
            if ("DOCUMENT".equals(adapterType)) {
                enableSlidingMenu(R.string.iH);
                lockNavigationMenu();
                getSupportActionBar().setHomeAsUpIndicator(null);
            } else if ("ALL".equals(adapterType) || "REPOSITORY".equals(adapterType)) {
                enableSlidingMenu(R.string.iF);
            } else {
                enableSlidingMenu(-1);
            }
            if (getIntent() != null) {
                // Checked after the adapter-type branch so that a search always locks the menu,
                // even for "ALL" or "REPOSITORY" lists.
                if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                    lockNavigationMenu();
                    getSupportActionBar().setHomeAsUpIndicator(null);
                }
            }
            // When the container is absent, no fragment is made and mUIInitialised is left
            // unchanged, so setUpViews never sends REFRESH_EXISTING.
            if (findViewById(R.id.ft) != null) {
                // Uses the top-level extras even for search intents, so keys such as "query" or
                // "field" come from there rather than from APP_DATA.
                dataFragment = createDataFragment(mUpIntent.getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.ft,
                        dataFragment).commit();
                mUIInitialised = true;
            }
        }
    }

    @Override
    protected void enableSlidingMenu(int menuTitleId) {
        // A get-content picker never gets a sliding menu. Otherwise mode 2 replaces whatever title
        // id the caller passed.
        if (!getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            super.enableSlidingMenu((mode == 2) ? R.string.iR : menuTitleId);
        }
    }

    /**
     * Builds the fragment's argument bundle from the given extras. Optional strings are copied
     * only when non-empty, so the fragment sees such a key as absent rather than empty.
     * "auto_init_data_on_create" is false while authentication is pending, leaving the first load
     * to requestFragmentRefresh.
     */
    private AbstractDataFragment<DescriptionItem> createDataFragment(Bundle extras) {
        Bundle arguments = new Bundle();
        arguments.putString("adapter_type", adapterType);
        arguments.putBoolean("auto_init_data_on_create", !mWaitForAuth);
        arguments.putString("item_type", extras.getString("item_type"));
        arguments.putByte("fragment_item_type", extras.getByte("fragment_item_type", (byte) 0));
        arguments.putByte("adapter_view_mode", (byte) 0);
        arguments.putInt("MODE", mode);
        arguments.putBoolean("show_header_view", false);
        arguments.putString("query", extras.getString("query"));
        String repositoryId = extras.getString("collection_name");
        if (!TextUtils.isEmpty(repositoryId)) {
            arguments.putString("collection_name", repositoryId);
        }
        String field = extras.getString("field");
        if (!TextUtils.isEmpty(field)) {
            arguments.putString("field", field);
        }
        String direction = extras.getString("direction");
        if (!TextUtils.isEmpty(direction)) {
            arguments.putString("direction", direction);
        }
        String path = extras.getString("myfiles_path");
        if (!TextUtils.isEmpty(path)) {
            arguments.putString("myfiles_path", path);
        }
        String repository = extras.getString("repository");
        if (!TextUtils.isEmpty(repository)) {
            arguments.putString("repository", repository);
        }
        String repositoryDisplayTitle = extras.getString("repository_displayed_title");
        if (!TextUtils.isEmpty(repositoryDisplayTitle)) {
            arguments.putString("repository_displayed_title", repositoryDisplayTitle);
        }
        // 0 is the default when the extra is absent and means no custom options menu is passed on.
        int optionsMenuResId = extras.getInt("options_menu_res_id", 0);
        if (optionsMenuResId != 0) {
            arguments.putInt("options_menu_res_id", optionsMenuResId);
        }
        // Only non-2 modes receive the three data-change timestamp keys; mode 2 gets the upload
        // view flag instead.
        if (mode == 2) {
            arguments.putBoolean("show_upload_view", true);
        } else {
            String[] defaultDataChangeTypeKeys = new String[] { "data_change_type_delete_timestamp", "data_change_type_favorite_timestamp", "data_change_type_upload_timestamp" };
            arguments.putStringArray("data_change_type_key", defaultDataChangeTypeKeys);
        }
        arguments.putBoolean("is_picker", extras.getBoolean("is_picker", false));
        arguments.putBoolean("is_picker_for_sharing", extras.getBoolean("is_picker_for_sharing", false));
        arguments.putBoolean("is_picker_for_get_content", extras.getBoolean("is_picker_for_get_content", false));
        arguments.putString("upload_path", extras.getString("upload_path"));
        AbstractDataFragment<DescriptionItem> dataFragment = new DataViewFragment();
        // Links the fragment back to this activity through the PagingActivity interface before it
        // is attached.
        dataFragment.setPagingActivity(this);
        dataFragment.setArguments(arguments);
        dataFragment.setMenuVisibility(true);
        return dataFragment;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Screen visits are reported only for the "ALL" and "REPOSITORY" list types.
        if ("ALL".equals(adapterType) || "REPOSITORY".equals(adapterType)) {
            visitScreen("AllFiles");
        }
        // Only reload files once authentication has completed
        if (dataFragment != null && !mWaitForAuth) {
            dataFragment.refresh(FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
        if (mWaitForAuth) {
            displayProgressDialog();
        }
        // Rebuilds the options menu, since the menu contents depend on state that may have changed
        // while paused.
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onSearchRequested() {
        // Returns false without starting a search unless a fragment exists and the search item is
        // shown.
        boolean handled = false;
        if (dataFragment != null && isShowSearchMenuItem()) {
            mBaseActivityUtils.setSearchActive(true);
            Bundle extras;
            Intent intent = getIntent();

            // When already inside a search, the previous APP_DATA is reused and "first_search" is
            // false; otherwise the top-level extras are copied with "first_search" true. Copying
            // into a new Bundle leaves the intent's own extras unmodified.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                Bundle bundleExtra = intent.getBundleExtra(SearchManager.APP_DATA);
                extras = bundleExtra == null ? new Bundle() : new Bundle(bundleExtra);
                extras.putBoolean("first_search", false);
            } else {
                extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
                extras.putBoolean("first_search", true);
            }
            extras.putString("search_query_type", dataFragment.getTypeOfItem());
            extras.putInt("MODE", mode);
            // Tells the search flow which activity class to send the query back to.
            extras.putString("return_search_query_to_activity", getClass().getName());
            final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            // Clears the search-active flag when the user dismisses the search UI without
            // submitting.
            searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
                @Override
                public void onCancel() {
                    mBaseActivityUtils.setSearchActive(false);
                }
            });
            startSearch(null, false, extras, false);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is forwarded to the fragment only with result 10, and 10 is then also set as
        // this activity's result. Requests 4, 5 and 12 are forwarded with any result code, and
        // other requests are ignored.
        switch (requestCode) {
        case 2:
            switch (resultCode) {
            case 10:
                if (dataFragment != null) {
                    dataFragment.onActivityResult(requestCode, resultCode, data);
                }
                this.setResult(10);
                break;
            default:
                break;
            }
            break;
        case 4:
        case 5:
            if (dataFragment != null) {
                dataFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;
        case 12:
            if (dataFragment != null) {
                dataFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;

        default:
            break;
        }
    }

    /**
     * The PagingActivity callbacks below are empty or return fixed values: no query key, paging
     * key or query, and hasMore always reports true.
     */
    @Override
    public final void reset() {
    }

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
    public final QueryDto createQuery(String force) {
        return null;
    }

    @Override
    public final void setLoading(boolean loading) {
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    /**
     * mWaitForAuth is cleared only when a fragment exists, so without one, onResume keeps showing
     * the progress dialog.
     */
    private void requestFragmentRefresh(FragmentRefreshRequest request) {
        if (dataFragment != null) {
            dataFragment.refresh(request);
            mWaitForAuth = false;
        }
    }

    @Override
    protected void setUpViews(AuthResponseStage stage, boolean initialised) {
        // With the UI built and a full auth pass, the existing data is refreshed. Otherwise the
        // first initialised call reloads once, and mOfflineModeRefreshed keeps later calls from
        // reloading again.
        if (mUIInitialised && stage == AuthResponseStage.ALL_PASS) {
            requestFragmentRefresh(FragmentRefreshRequest.REFRESH_EXISTING);
        } else if (initialised && (!mOfflineModeRefreshed)) {
            // Refresh one time when offline
            mOfflineModeRefreshed = true;
            requestFragmentRefresh(FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    @Override
    public String getActionTag() {
        // An empty tag for get-content pickers makes replaceFragment skip saving activity state.
        if (getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            return "";
        }
        // Search intents and mode 2 use the superclass tag before the adapter type is considered.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction()) || mode == 2) {
            return super.getActionTag();
        }
        if ("REPOSITORY".equals(adapterType) || "ALL".equals(adapterType)) {
            return mIntentActivityManager.getFilesAction();
        } else if ("DOCUMENT".equals(adapterType)) {
            return mIntentActivityManager.getDocumentsAction();
        } else {
            return super.getActionTag();
        }
    }

    @Override
    public void replaceFragment(Bundle args) {
        // The intent extras are replaced first, so getActionTag and the saved state below reflect
        // the new arguments.
        adapterType = args.getString("adapter_type");
        getIntent().replaceExtras(args);
        dataFragment = createDataFragment(args);
        String title = args.getString("name");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        // Only a single trailing slash is removed, e.g. "Photos/" becomes "Photos" and "a//"
        // becomes "a/".
        if (title.endsWith("/")) {
            title = title.substring(0, title.length() - 1);
        }
        setActionBarTitle(mRepositoryHelperUtils.mapToDisplayName(title));
        // Only the title matching R.string.qO opens the navigation menu and shows the
        // R.drawable.cq indicator; any other title locks the menu.
        if (title.equals(getString(R.string.qO))) {
            openNavigationMenu();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.cq);
        } else {
            lockNavigationMenu();
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The animations must be set before replace() for them to apply to this transaction.
        transaction.setCustomAnimations(R.anim.a, R.anim.b);
        transaction.replace(R.id.ft, dataFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        // State is saved under the action tag with the newly replaced extras.
        if (mActivityStateHandler != null && !"".equals(getActionTag())) {
            mActivityStateHandler.saveState(getActionTag(), getIntent().getExtras());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event != null) {
            // Back is acted on at ACTION_UP only, and the fragment gets first chance; if it does
            // not consume the key, the default dispatch runs.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && dataFragment != null) {
                if (dataFragment.handleBackKey()) {
                    handled = true;
                }
            }
        }
        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void refreshViews(boolean initialised) {
        // Also clears mWaitForAuth when a fragment exists, via requestFragmentRefresh.
        requestFragmentRefresh(FragmentRefreshRequest.RELOAD_IF_REQUIRED);
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        boolean applicationStateValid = false;
        // A get-content picker accepts any application state and asks for the state to be reset to
        // running.
        if (getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            applicationStateValid = true;
            mResetAppStateToRunning = true;
        } else {
            applicationStateValid = super.isApplicationStateValidForActivity(state);
        }
        return applicationStateValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean connected = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home on the R.string.qO title goes to the superclass handler.
            if (getSupportActionBar().getTitle().equals(getString(R.string.qO))) {
                connected = super.onOptionsItemSelected(item);
                break;
            } else {
                // Documents and searches close the activity. Other lists send a synthetic back
                // ACTION_UP through dispatchKeyEvent, so the fragment can navigate up a level
                // before the activity would be left.
                if ("DOCUMENT".equals(adapterType) || (getIntent() != null && Intent.ACTION_SEARCH.equals(getIntent().getAction()))) {
                    finish();
                } else {
                    KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    dispatchKeyEvent(backKeyEvent);
                }
                return true;
            }
        default:
            connected = super.onOptionsItemSelected(item);
        }
        return connected;
    }
}
