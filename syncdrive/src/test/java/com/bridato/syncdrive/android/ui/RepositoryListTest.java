/*
 * Opens the user's repository list from the home screen's drawer and checks that it shows the
 * repository made on the server beforehand. Setup posts a repository named Vacation for lcid-ann
 * with the signed-in token. The test then builds the home pager, finds the drawer row reading "All
 * files" and clicks it. It starts the recorded intent as a ListActivity and polls until that
 * window's texts include the name. Each test gets its own SignedInApp, made before it and stopped
 * after it.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's "All files": the list of the user's repositories, as the storage service keeps them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class RepositoryListTest {

    // Made fresh for each test and used by both setup and test.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The repository has to exist on the server before any screen is built, so the list loads
        // it.
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>Vacation</name></repository>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void allFilesListsTheUsersRepositories() throws Exception {
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        // Runs the main looper's posted work so the drawer's adapter is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        // Each row's view is built anew to read its text; only the row whose trimmed text equals
        // "All files" is clicked, and no click happens if no row matches.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (SignedInApp.texts(adapter.getView(i, null, menu)).trim().equals("All files")) {
                menu.performItemClick(adapter.getView(i, null, menu), i, adapter.getItemId(i));
            }
        }
        // Robolectric records the started intent instead of launching it, so the test builds the
        // next screen from it.
        Intent next = shadowOf(pager).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ListActivity.class, next).setup().get();
        final android.view.View content = list.getWindow().getDecorView();
        // The test passes once "Vacation" shows.
        SignedInApp.waitFor(() -> SignedInApp.texts(content).contains("Vacation"));
        // Printed for reading in the test output; nothing is asserted on it.
        System.out.println("LIST " + SignedInApp.texts(content));
    }
}
