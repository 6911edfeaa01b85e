/*
 * Checks the details screen for one picture. The server holds one PNG, and the device has free
 * storage so that the viewer can download it. The test goes from the home screen to a month tile,
 * then the grid, then the picture viewer. Once the viewer's title names the picture, it taps the
 * `du` menu item. It expects the next started screen to be `DetailsActivity`, with nothing queued
 * after it. Every text in the details window is then searched for the file's name, its byte count
 * and the date label.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.PictureViewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.filedetails.DetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Details: the picture viewer's details menu shows the file's name, size and date row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class DetailsTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        RestoreTest.deviceWithFreeStorage(); // the viewer downloads the picture, as on a phone with room
        cloud = new SignedInApp();
        CloudScreens.pictures(cloud, "beach.png");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void showsAPicturesNameSizeAndDate() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        // The month tile starts the grid, and `nextStarted` hands that intent to the grid built
        // next.
        CloudScreens.click(CloudScreens.monthTile(home));
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, SignedInApp.nextStarted(home)).setup().get();
        CloudScreens.click(CloudScreens.row(grid, R.id.fP, ""));
        PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, SignedInApp.nextStarted(grid))
                .setup().get();
        // The menu is tapped only after the title shows the file name, so the details act on the
        // picture now shown.
        SignedInApp.waitFor(() -> "beach.png".equals(String.valueOf(view.getSupportActionBar().getTitle())));
        // `clickMenuItem` returns true only when the activity handled the item.
        assertTrue(shadowOf(view).clickMenuItem(R.id.du));
        Intent details = SignedInApp.nextStarted(view);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNull(shadowOf(view).getNextStartedActivity()); // no warning that the picture is still being processed
        DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        // Gathers the text of every view under the window's decor, so the checks below need no
        // view ids.
        String texts = SignedInApp.texts(shown.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("beach.png"));
        // The size must show as the plain byte count of the PNG given to the server. `contains`
        // accepts that digit run anywhere in the window's text.
        assertTrue(texts, texts.contains(String.valueOf(CloudScreens.png().length)));
        // the date row: a date within a day of now counts as undated to the app (DetailFormatter.isUndatedDate)
        assertTrue(texts, texts.contains(shown.getString(R.string.detail_created_date)));
    }
}
