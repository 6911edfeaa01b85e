/*
 * Tests the home screen's drawer after sign-in. For each of the first ten rows, a fresh home pager
 * is built, because each row's screen closes the home screen. Row `i` is clicked on that pager.
 * The started activity's bare class name is recorded with its `adapter_type`, and that screen is
 * built, except for `SHARE`. Row labels are read only on the first pass. The test then compares
 * eleven labels and ten screens, so "Log out" is read but never clicked.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen's navigation drawer after sign-in: a row for each part that the downloaded configuration turns
 * on, each row opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class DrawerTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void drawsTheConfiguredRowsAndEachOpensItsScreen() throws Exception {
        Intent home = cloud.signInToHome();
        List<String> rows = new ArrayList<String>();
        List<String> screens = new ArrayList<String>();
        // Ten passes click rows 0 to 9. The eleventh row, "Log out", is left alone, so `screens`
        // ends up one shorter than `rows`.
        for (int i = 0; i < 10; i++) {
            // each row's screen closes the home screen: the next row is clicked on a new one
            GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView menu = (ListView) pager.findViewById(android.R.id.list);
            ListAdapter adapter = menu.getAdapter();
            // The `i == 0` test lets only the first pass read the labels. Later passes skip the
            // inner loop entirely.
            for (int j = 0; i == 0 && j < adapter.getCount(); j++) {
                rows.add(SignedInApp.texts(adapter.getView(j, null, menu)).trim());
            }
            menu.performItemClick(adapter.getView(i, null, menu), i, adapter.getItemId(i));
            Intent next = shadowOf(pager).getNextStartedActivity();
            String type = next.getStringExtra("adapter_type");
            // The greedy `.*\.` strips everything up to the last dot, so
            // "...activities.ToolsActivity" becomes "ToolsActivity". A type, when present, follows
            // after a space, for example "GridListViewPager DOCUMENT".
            screens.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (type == null ? "" : " " + type));
            // For the `SHARE` row only the intent is recorded. Every other screen is actually
            // created.
            if (!"SHARE".equals(type)) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildActivity(screen, next).setup();
                // Runs the work that the new screen posted while starting, so any failure there
                // surfaces on this row's pass.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(Arrays.asList("Home", "Photos & videos", "Music", "Documents", "All files", "Contacts", "Shared",
                "Tools", "Settings", "Help", "Log out"), rows);
        assertEquals(Arrays.asList("MainMenuActivity", "GridListViewPager GALLERY", "MusicViewPager",
                "GridListViewPager DOCUMENT", "ListActivity REPOSITORY", "ItemsBackupScreenActivity CONTACTS",
                "GridListViewPager SHARE", "ToolsActivity", "NabSettingsActivity", "HelpActivity"), screens);
    }
}
