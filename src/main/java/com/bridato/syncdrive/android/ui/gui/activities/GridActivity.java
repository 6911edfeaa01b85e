/*
 * Shows a paged grid of items in a single DataViewFragment placed in R.id.ft. The fragment's
 * settings are built from the intent extras, or from the SearchManager.APP_DATA bundle when the
 * intent action is ACTION_SEARCH. onCreate reads the adapter type and mode and picks the
 * sliding-menu title, then applyIntent builds the fragment; onNewIntent and replaceFragment
 * rebuild it from new extras. Back navigation is offered to the fragment first, and activity
 * results are routed to it. When the intent carries "is_picker_for_get_content", the activity
 * shows no sliding menu, reports an empty action tag and accepts any application state.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.minonia.containers.DescriptionItem;

import javax.inject.Inject;

public class GridActivity extends AbstractLauncherActivity implements Constants, PagingActivity, FragmentsReplaceableInterface {

    /**
     * Taken from the "MODE" extra; the value 2 swaps the sliding-menu title and turns on the
     * fragment's upload view.
     */
    protected int mode;

    /**
     * Null until applyIntent or replaceFragment creates a fragment, which is why most uses check
     * for null.
     */
    protected AbstractDataFragment<DescriptionItem> dataFragment;

    protected String adapterType;

    @Inject
    RepositoryHelperUtils mRepositoryHelperUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.k);

        adapterType = getIntent().getStringExtra("adapter_type");
        // For search intents the mode sits inside the APP_DATA bundle rather than the top-level
        // extras, so that bundle must be present.
        mode = Intent.ACTION_SEARCH.equals(getIntent().getAction())
                ? getIntent().getBundleExtra(SearchManager.APP_DATA).getInt("MODE")
                : getIntent().getIntExtra("MODE", 0);
        // Picture, gallery and movie types share one title, documents another, and repository or
        // all-files a third; any other type passes -1.
        if ("PICTURE".equals(adapterType)
                || "PICTURES_WITH_SPECIFIC_ALBUM".equals(adapterType)
                || "PICTURES_WITH_SPECIFIC_TIMELINE".equals(adapterType)
                || "GALLERY".equals(adapterType)
                || "GALLERY_WITH_SPECIFIC_ALBUM".equals(adapterType)
                || "GALLERY_WITH_SPECIFIC_TIMELINE".equals(adapterType)
                || "MOVIE".equals(adapterType)
                || "MOVIES_WITH_SPECIFIC_COLLECTION".equals(adapterType)
                || "MOVIES_WITH_SPECIFIC_TIMELINE".equals(adapterType)) {
            enableSlidingMenu(R.string.iN);
        } else if ("DOCUMENT".equals(adapterType)) {
            enableSlidingMenu(R.string.iH);
        } else if ("ALL".equals(adapterType) || "REPOSITORY".equals(adapterType)) {
            enableSlidingMenu(R.string.iF);
        } else {
            enableSlidingMenu(-1);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(null);
        applyIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if ("ALL".equals(adapterType) || "REPOSITORY".equals(adapterType)) {
                    // In the file browser, home at the root title goes to the superclass. Deeper
                    // down, a search result finishes, and otherwise a synthetic back key lets the
                    // fragment step up one level.
                    if (getSupportActionBar().getTitle().equals(getString(R.string.qO))) {
                        result = super.onOptionsItemSelected(item);
                    } else {
                        if (getIntent() != null && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                            finish();
                        } else {
                            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        }
                    }
                } else {
                    // When isLastActivityInStack reports true, the main menu is started before
                    // finishing so the user is not dropped out of the app.
                    if (isLastActivityInStack()) {
                        startMainMenuActivity();
                    }
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first, because applyIntent checks the action of getIntent() rather
        // than of its parameter.
        setIntent(intent);
        applyIntent(intent);
    }

    private void applyIntent(Intent intent) {
        String name;
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            mode = intent.getBundleExtra(SearchManager.APP_DATA).getInt("MODE");
            name = intent.getBundleExtra(SearchManager.APP_DATA).getString("name");
            adapterType = intent.getBundleExtra(SearchManager.APP_DATA).
                    getString("adapter_type");
        } else {
            mode = intent.getExtras().getInt("MODE");
            name = intent.getExtras().getString("name");
            adapterType = intent.getExtras().getString("adapter_type");
        }
        setActionBarTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the root title opens the navigation menu with the custom home indicator; every
        // other name locks the menu and restores the default indicator.
        if (name != null && name.equals(getString(R.string.qO))) {
            openNavigationMenu();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.cq);
        } else {
            lockNavigationMenu();
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
        // The fragment is built only when the container exists; mUIInitialised is set here and
        // later lets setUpViews refresh the fragment.
        if (findViewById(R.id.ft) != null) {
            this.dataFragment = createDataFragment(intent.getExtras());
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.ft, dataFragment).commit();
            mUIInitialised = true;
        }
    }

    @Override
    protected void enableSlidingMenu(int actionBarTitleResourceID) {
        // In get-content picker mode the sliding menu is never enabled; otherwise mode 2 overrides
        // whatever title the caller chose.
        if (!getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            int title = actionBarTitleResourceID;
            if (mode == 2) {
                title = R.string.iR;
            }
            super.enableSlidingMenu(title);
        }
    }

    private AbstractDataFragment<DescriptionItem> createDataFragment(Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", adapterType);

        bundle.putString("item_type", extras.getString("item_type"));
        // fragment_item_type defaults to 0, while view mode 1 and the hidden header are fixed for
        // every fragment built here.
        bundle.putByte("fragment_item_type", extras.getByte("fragment_item_type", (byte) 0));
        bundle.putByte("adapter_view_mode", (byte) 1);
        bundle.putInt("MODE", mode);
        bundle.putString("collection_name", extras.getString("collection_name"));
        bundle.putString("group_description_item_key",
                extras.getString("group_description_item_key"));
        bundle.putBoolean("show_header_view", false);
        bundle.putString("query", extras.getString("query"));
        String dateRange = extras.getString("DATE_RANGE");
        String sortBy = extras.getString("field");
        // In search mode, the date range and sort field from APP_DATA replace the values read from
        // the extras.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            dateRange = getIntent().getBundleExtra(SearchManager.APP_DATA).getString("DATE_RANGE");
            sortBy = getIntent().getBundleExtra(SearchManager.APP_DATA)
                .getString("field");
        }
        // Optional values are copied only when non-empty, so an empty string leaves the key out of
        // the fragment arguments altogether.
        if (!TextUtils.isEmpty(dateRange)) {
            bundle.putString("DATE_RANGE", dateRange);
        }
        if (!TextUtils.isEmpty(sortBy)) {
            bundle.putString("field", sortBy);
        }
        String sortOrder = extras.getString("direction");
        if (!TextUtils.isEmpty(sortOrder)) {
            bundle.putString("direction", sortOrder);
        }
        String myFilesPath = extras.getString("myfiles_path");
        if (!TextUtils.isEmpty(myFilesPath)) {
            bundle.putString("myfiles_path", myFilesPath);
        }
        String repositoryKey = extras.getString("repository");
        if (!TextUtils.isEmpty(repositoryKey)) {
            bundle.putString("repository", repositoryKey);
        }
        String displayedTitleKey = extras.getString("repository_displayed_title");
        if (!TextUtils.isEmpty(displayedTitleKey)) {
            bundle.putString("repository_displayed_title", displayedTitleKey);
        }
        // A resource id of 0 means no options menu was given, so the key is left out.
        int optionsMenuResId = extras.getInt("options_menu_res_id", 0);
        if (optionsMenuResId != 0) {
            bundle.putInt("options_menu_res_id", optionsMenuResId);
        }
        bundle.putBoolean("is_picker",
                extras.getBoolean("is_picker", false));
        bundle.putBoolean("is_picker_for_sharing",
                extras.getBoolean("is_picker_for_sharing", false));
        bundle.putBoolean("is_picker_for_get_content",
                extras.getBoolean("is_picker_for_get_content", false));
        // The same three change types are passed every time, whatever the extras hold.
        bundle.putStringArray("data_change_type_key",
                new String[] {"data_change_type_delete_timestamp",
                        "data_change_type_favorite_timestamp",
                        "data_change_type_upload_timestamp"});
        if (mode == 2) {
            bundle.putBoolean("show_upload_view", true);
        }
        bundle.putString("upload_path",
                extras.getString("upload_path"));

        AbstractDataFragment<DescriptionItem> dataFragment = new DataViewFragment();
        // The fragment is linked back to this activity as its PagingActivity.
        dataFragment.setPagingActivity(this);
        dataFragment.setArguments(bundle);
        dataFragment.setMenuVisibility(true);
        return dataFragment;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // The screen visit is recorded only for the file-browser adapter types.
        if ("ALL".equals(adapterType)
                || "REPOSITORY".equals(adapterType)) {
            visitScreen("AllFiles");
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        dismissProgressDialog();
    }

    @Override
    public boolean onSearchRequested() {
        boolean searchRequested = false;
        // Search starts only when a fragment exists and the search item is shown; returning false
        // reports that no search was begun.
        if (dataFragment != null && isShowSearchMenuItem()) {
            mBaseActivityUtils.setSearchActive(true);
            Bundle bundle;
            Intent intent = this.getIntent();
            // A repeated search copies APP_DATA with first_search false. A first search copies all
            // extras with first_search true, plus DATE_RANGE and field from the top-level extras.
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                bundle = new Bundle(intent.getBundleExtra(SearchManager.APP_DATA));
                bundle.putBoolean("first_search", false);
            } else {
                bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras())
                        : new Bundle();
                bundle.putBoolean("first_search", true);
            }
            bundle.putString("search_query_type", dataFragment.getTypeOfItem());
            bundle.putInt("MODE", mode);
            // Records this class's name under "return_search_query_to_activity" in the search
            // bundle.
            bundle.putString("return_search_query_to_activity", this.getClass().getName());
            if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
                bundle.putString("DATE_RANGE", getIntent().getStringExtra("DATE_RANGE"));
                bundle.putString("field", this.getIntent().getStringExtra("field"));
            }
            bundle.putBoolean("is_picker_for_sharing",
                    getIntent().getExtras().getBoolean("is_picker_for_sharing", false));

            ((SearchManager) getSystemService(Context.SEARCH_SERVICE)).setOnCancelListener(
                    new SearchManager.OnCancelListener() {
                        @Override
                        public void onCancel() {
                            mBaseActivityUtils.setSearchActive(false);
                        }
                    });
            startSearch(null, false, bundle, false);
            searchRequested = true;
        }
        return searchRequested;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2, only result codes 10 and 11 are passed to the fragment and echoed as this
        // activity's result; other codes are ignored.
        if (requestCode == 2) {
            switch (resultCode) {
                case 10:
                case 11:
                    if (dataFragment != null) {
                        dataFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    setResult(resultCode);
                    break;
            }
        } else if (requestCode != 4 && requestCode != 5) {
            // An OK result from request 7, 6 or 9 becomes a playlist result. The name comes from
            // this activity's extras, repos_path and cover_token come from the returned data, and
            // the fragment receives it as request 8.
            if (resultCode == Activity.RESULT_OK && (requestCode == 7
                || requestCode == 6
                || requestCode == 9)) {
                Intent result = new Intent();
                result.putExtra("playlist_name",
                        getIntent().getExtras().getString("name"));
                result.putExtra("repos_path",
                        data.getStringArrayExtra("repos_path"));
                result.putExtra("cover_token",
                        data.getStringExtra("cover_token"));
                setResult(Activity.RESULT_OK, result);
                if (dataFragment != null) {
                    dataFragment.onActivityResult(8, resultCode, result);
                }
            } else if (requestCode == 12) {
                // Request 12 is forwarded unchanged; any other request code outside 2, 4 and 5 is
                // dropped.
                dataFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (dataFragment != null) {
            dataFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The PagingActivity hooks do nothing here: hasMore always returns true and the query and key
     * getters return null.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public final void setLoading(boolean loading) {
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final QueryDto createQuery(String direction) {
        return null;
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public final void refresh2() {
    }

    private void refreshFragment(AbstractDataFragment.FragmentRefreshRequest fragmentRefreshRequest) {
        if (dataFragment != null) {
            // mWaitForAuth is cleared only when a fragment was actually refreshed.
            dataFragment.refresh(fragmentRefreshRequest);
            mWaitForAuth = false;
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean isOffLine) {
        // Once the UI exists and authentication fully passes, the current data is refreshed.
        // Otherwise an offline refresh happens at most once, guarded by mOfflineModeRefreshed.
        if (mUIInitialised && authResponseStage == Constants.AuthResponseStage.ALL_PASS) {
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.REFRESH_EXISTING);
        } else if (isOffLine && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
            refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
        }
    }

    @Override
    public String getActionTag() {
        String actionTag;
        if (getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            // The empty tag also makes replaceFragment skip saving state in picker mode.
            actionTag = "";
        } else {
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                return super.getActionTag();
            } else if ("REPOSITORY".equals(adapterType) || "ALL".equals(adapterType)) {
                return mIntentActivityManager.getFilesAction();
            } else if ("DOCUMENT".equals(adapterType)) {
                return mIntentActivityManager.getDocumentsAction();
            } else {
                return super.getActionTag();
            }
        }
        return actionTag;
    }

    @Override
    public void replaceFragment(Bundle bundle) {
        adapterType = bundle.getString("adapter_type");
        // Replacing the extras keeps later getIntent reads (search, action tag, saved state) in
        // line with the folder now shown.
        getIntent().replaceExtras(bundle);
        dataFragment = createDataFragment(bundle);
        String name = bundle.getString("name");
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        // One trailing slash is removed, e.g. "Docs/" becomes "Docs". The root comparison below
        // uses this raw name, not the mapped display name.
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        setActionBarTitle(mRepositoryHelperUtils.mapToDisplayName(name));
        if (name.equals(getString(R.string.qO))) {
            openNavigationMenu();
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.cq);
        } else {
            lockNavigationMenu();
            getSupportActionBar().setHomeAsUpIndicator(null);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.a, R.anim.b);
        fragmentTransaction.replace(R.id.ft, dataFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
        // State is saved under the current action tag with the new extras, unless the tag is
        // empty.
        if (mActivityStateHandler != null && !"".equals(getActionTag())) {
            mActivityStateHandler.saveState(getActionTag(), getIntent().getExtras());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key release is offered to the fragment first; if handleBackKey returns true the
        // event is consumed, which also covers the synthetic back sent from the home button.
        if (event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && dataFragment != null
                && dataFragment.handleBackKey()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void refreshViews(boolean isOffLine) {
        // isOffLine is not used; every call asks for a reload only if one is required.
        refreshFragment(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        boolean result = true;
        // Picker mode accepts any state and sets mResetAppStateToRunning; other modes defer to the
        // superclass check.
        if (getIntent().getBooleanExtra("is_picker_for_get_content", false)) {
            mResetAppStateToRunning = true;
        } else {
            result = super.isApplicationStateValidForActivity(state);
        }
        return result;
    }

}
