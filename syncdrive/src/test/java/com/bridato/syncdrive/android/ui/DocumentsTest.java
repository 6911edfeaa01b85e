/*
 * Tests the documents screen and its search. The server holds a `/Work` repository with two PDFs
 * and one PNG at the root. The drawer's documents row must start a pager typed `DOCUMENT` that
 * lists `report.pdf` and not the picture. A search is then started by hand with the app data that
 * the pager gave the shadow search box. A two-letter query must bring up the app's warning. A full
 * name must list only the matching document.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.SearchManager;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SearchActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Documents: from the drawer, the user's documents by name, and no pictures among them; the documents' search
 * finds only the document whose name matches, and a query too short gets the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class, SearchTest.SearchBox.class})
public class DocumentsTest {

    // New for each test and stopped after it.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Creates a `/Work` folder for the two PDFs that follow. The PNG goes to the root, outside
        // it.
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/report.pdf", "application/pdf", "%PDF-1.4".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/Work/notes.pdf", "application/pdf", "%PDF-1.4".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/beach.png", "image/png", CloudScreens.png());
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void listsTheDocuments() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Intent documents = CloudScreens.drawer(home, R.string.iH);
        assertEquals("DOCUMENT", documents.getStringExtra("adapter_type"));
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, documents).setup().get();
        // Asks for a fresh layout of `jL` before its rows are looked up.
        pager.findViewById(R.id.jL).requestLayout();
        CloudScreens.row(pager, R.id.iL, "report.pdf");
        assertFalse(SignedInApp.texts(pager.findViewById(R.id.iL)).contains("beach.png"));

        // Retries until `onSearchRequested` returns true. That call is what fills
        // `SearchTest.SearchBox.appData`, which `search` passes on.
        SignedInApp.waitFor(pager::onSearchRequested);
        Intent tooShort = SignedInApp.nextStarted(search(pager, "re"));
        assertEquals(WarningActivity.class.getName(), tooShort.getComponent().getClassName());
        // The message is formatted with 3, the minimum length. The query "re" has two characters,
        // one short of that.
        assertEquals(pager.getString(R.string.search_query_too_short_message, 3), tooShort.getStringExtra("HEAD_FULL"));
        // The six-letter query "report" passes the length check, and its results screen comes from
        // the search activity's next started intent.
        Intent results = SignedInApp.nextStarted(search(pager, "report"));
        ListActivity list = Robolectric.buildActivity(ListActivity.class, results).setup().get();
        CloudScreens.row(list, R.id.iL, "report.pdf");
        assertFalse(SignedInApp.texts(list.findViewById(R.id.iL)).contains("notes.pdf"));
    }

    /** The search screen, given the typed text and the search data that the documents screen handed the search box. */
    private static SearchActivity search(GridListViewPager pager, String typed) {
        // Builds the intent that the system search would deliver: `ACTION_SEARCH` with the typed
        // query and the caller's app data.
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(pager, SearchActivity.class)
                .putExtra(SearchManager.QUERY, typed).putExtra(SearchManager.APP_DATA, SearchTest.SearchBox.appData);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }
}
