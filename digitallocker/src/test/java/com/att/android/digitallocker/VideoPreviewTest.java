package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.click;
import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.Screens.rowOf;
import static com.att.android.digitallocker.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.att.android.digitallocker.activities.MediaMultiListActivity;
import com.att.android.digitallocker.activities.MediaViewerActivity;
import com.att.android.digitallocker.activities.PreviewActivity;
import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** All media shows one view of its items at a time. The media viewer's play button on a video opens the preview player on the video's preview; a video with none says so. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the viewer's gallery selects as on a device
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void playButtonOpensThePreview() throws Exception {
        String clip = locker.server.putFile("user@example.com", "clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        String raw = locker.server.putFile("user@example.com", "raw.mov", new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' '});
        // from the launcher: the splash screen takes the service's configuration (the video types it plays)
        Robolectric.buildActivity(SplashActivity.class, locker.app.getPackageManager().getLaunchIntentForPackage(locker.app.getPackageName())).setup();
        locker.signIn();
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        myLocker.findViewById(R.id.media).performClick();
        click(myLocker.findViewById(R.id.listView), 1); // all photos and videos
        MediaMultiListActivity media = next(myLocker, MediaMultiListActivity.class);
        ListView list = media.getListView();
        View grid = media.findViewById(R.id.gridView);
        // All media shows its items in one view, the grid first; the view-type button shows the list instead
        View window = SignedInLocker.laidOut(media);
        assertTrue(grid.isShown() && !list.isShown() && grid.getHeight() > window.getHeight() / 2);
        media.findViewById(R.id.viewTypeButton).performClick();
        SignedInLocker.waitFor(() -> rowOf(list, raw) >= 0 && rowOf(list, clip) >= 0);

        click(list, rowOf(list, clip));
        MediaViewerActivity viewer = next(media, MediaViewerActivity.class);
        pressPlay(viewer);
        Intent preview = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("url"), preview.getStringExtra("url").contains("/content/" + clip + "/clip.mp4"));
        Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        // back from a viewer that changed the items (its result 4), the list reloads and stays the one view
        shadowOf(media).receiveResult(viewer.getIntent(), 4, null);
        SignedInLocker.laidOut(media);
        assertTrue(list.isShown() && !grid.isShown() && list.getHeight() > window.getHeight() / 2);

        click(list, rowOf(list, raw));
        MediaViewerActivity other = next(media, MediaViewerActivity.class);
        pressPlay(other);
        SignedInLocker.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), other.getString(R.string.video_transcoding_not_completed)));
    }

    /** A tap on the play button of the video that the viewer shows. */
    private static void pressPlay(MediaViewerActivity viewer) {
        Gallery gallery = viewer.findViewById(R.id.gallery);
        View item = gallery.getAdapter().getView(gallery.getSelectedItemPosition(), null, gallery);
        long now = SystemClock.uptimeMillis();
        item.findViewById(R.id.imageOverlay).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }
}
