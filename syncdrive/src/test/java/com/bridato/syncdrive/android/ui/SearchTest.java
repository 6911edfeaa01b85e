/*
 * Checks that searching "Beach" from the gallery leaves one matching picture in the results grid.
 * The SearchBox shadow replaces SearchManager.startSearch, so nothing is shown and the app's
 * search bundle is kept. The test then builds the ACTION_SEARCH intent that carries the query and
 * that bundle. It runs SearchActivity, checks that it forwards to GridActivity, and counts the
 * grid's items.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Search: the gallery's search, typed text sent with the type, finds the picture whose name matches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class, SearchTest.SearchBox.class})
public class SearchTest {

    /** The system's search box: keeps the screen's search data, as the box hands it on with the text typed. */
    @Implements(SearchManager.class)
    public static class SearchBox {
        /**
         * Static, so it is shared by every shadow instance and kept between tests; it holds the
         * bundle from the latest startSearch call.
         */
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                Bundle appSearchData, boolean globalSearch) {
            // Only stores the bundle; no search box is opened.
            appData = appSearchData;
        }
    }

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Two pictures, so a match has to narrow the grid from two items to one.
        CloudScreens.pictures(cloud, "beach.png", "hills.png");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void findsThePictureByName() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        SignedInApp.waitFor(home::onSearchRequested);
        Intent typed = new Intent(Intent.ACTION_SEARCH).setClass(home, SearchActivity.class)
                .putExtra(SearchManager.QUERY, "Beach").putExtra(SearchManager.APP_DATA, SearchBox.appData);
        Intent results = SignedInApp.nextStarted(Robolectric.buildActivity(SearchActivity.class, typed).setup().get());
        // SearchActivity shows no results itself; it starts GridActivity with them.
        assertEquals(GridActivity.class.getName(), results.getComponent().getClassName());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, results).setup().get();
        CloudScreens.row(grid, R.id.fP, "");
        // Only beach.png matches "Beach"; hills.png is left out, so the count is 1.
        assertEquals(1, ((android.widget.GridView) grid.findViewById(R.id.fP)).getCount());
    }
}
