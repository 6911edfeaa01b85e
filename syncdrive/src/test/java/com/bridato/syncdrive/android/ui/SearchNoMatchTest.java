/*
 * Checks the message shown when a search finds nothing. The only file is beach.png, and the query
 * is "Zebra". The home screen's search request is polled until it succeeds, which lets the
 * SearchBox shadow capture the screen's search data. The test then builds the search intent as the
 * system would send it and runs SearchActivity. It opens the GridActivity that SearchActivity
 * starts, and waits for the no-results text formatted with "zebra".
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search: a search for a word that no file has shows the app's no-match message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class, SearchTest.SearchBox.class})
public class SearchNoMatchTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The only file; its name does not contain the searched word.
        CloudScreens.pictures(cloud, "beach.png");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void showsNoMatch() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        // Polls until onSearchRequested returns true; the shadowed startSearch has then stored the
        // app data.
        SignedInApp.waitFor(home::onSearchRequested);
        Intent typed = new Intent(Intent.ACTION_SEARCH).setClass(home, SearchActivity.class)
                .putExtra(SearchManager.QUERY, "Zebra").putExtra(SearchManager.APP_DATA, SearchTest.SearchBox.appData);
        // SearchActivity forwards to another screen; the results are read from the intent it
        // starts.
        Intent results = SignedInApp.nextStarted(Robolectric.buildActivity(SearchActivity.class, typed).setup().get());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, results).setup().get();
        // the app searches for the word in lower case
        String noMatch = grid.getString(R.string.no_search_results, "zebra");
        SignedInApp.waitFor(() -> SignedInApp.texts(grid.getWindow().getDecorView()).contains(noMatch));
    }
}
