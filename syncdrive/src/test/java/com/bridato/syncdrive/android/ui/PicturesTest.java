package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.PictureViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pictures: the gallery's month tile opens the month's pictures; a picture (a PNG) opens from its long-press
 * menu, whose items each show once, and shows, with no warning, and swipes to the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class PicturesTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.pictures(cloud, "beach.png", "hills.png");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void opensTheMonthThenAPictureAndSwipes() throws Exception {
        RestoreTest.deviceWithFreeStorage();
        GridListViewPager home = CloudScreens.home(cloud);
        CloudScreens.click(CloudScreens.monthTile(home));
        Intent month = SignedInApp.nextStarted(home);
        assertEquals(GridActivity.class.getName(), month.getComponent().getClassName());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, month).setup().get();
        // held down, the picture's menu shows each item once; its Open opens the picture
        CloudScreens.rowMenuItem(grid, grid.getWindow().getDecorView(), R.id.fP, "", R.id.dy);
        Intent picture = SignedInApp.nextStarted(grid);
        assertEquals(PictureViewActivity.class.getName(), picture.getComponent().getClassName());
        PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, picture).setup().get();
        SignedInApp.waitFor(() -> String.valueOf(view.getSupportActionBar().getTitle()).endsWith(".png"));
        String first = String.valueOf(view.getSupportActionBar().getTitle());
        // the picture shows (its loading indicator goes) and no warning of a file still being processed comes
        SignedInApp.waitFor(() -> view.findViewById(R.id.fp).getVisibility() == View.GONE);
        assertNull(shadowOf(view).getNextStartedActivity());
        // a finger swipes from right to left
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        SignedInApp.waitFor(() -> !first.equals(String.valueOf(view.getSupportActionBar().getTitle())));
        assertTrue(String.valueOf(view.getSupportActionBar().getTitle()).matches("(beach|hills)\\.png"));
    }
}
