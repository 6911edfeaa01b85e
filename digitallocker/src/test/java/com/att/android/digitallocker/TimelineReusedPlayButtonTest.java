/*
 * Checks that a song's play button starts the music preview even when the song's row view is a
 * view the timeline's gallery first made for a video. The test reaches the timeline from the home
 * gallery, then builds the song's view by passing the video's view as the view to reuse. It
 * attaches that view to the window, taps its play overlay, and runs the main looper so the click
 * is handled.
 */
package com.att.android.digitallocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;

import com.att.android.digitallocker.activities.MusicPreviewActivity;
import com.att.android.digitallocker.activities.TimelineViewerActivity;
import com.att.android.digitallocker.activities.tabs.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The timeline's play button on a song plays that song, also in a view that the gallery reuses from a video. */
@RunWith(RobolectricTestRunner.class)
public class TimelineReusedPlayButtonTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void songPlayButtonInAReusedVideoViewPlaysTheSong() throws Exception {
        locker.server.putFile("user@example.com", "clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        locker.server.putFile("user@example.com", "song.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        locker.signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(locker.app, HomeActivity.class)).setup().get();
        Gallery gallery = home.getWindow().getDecorView().findViewById(R.id.gallery);
        // Both files must be listed before an item is clicked.
        SignedInLocker.waitFor(() -> gallery.getAdapter().getCount() == 2);
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Intent[] timeline = new Intent[1]; // the video's preview may still be missing: the timeline is refreshed first
        SignedInLocker.waitFor(() -> {
            // Drains started activities until the timeline viewer is found, skipping any other
            // screen started before it.
            for (Intent i; timeline[0] == null && (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (TimelineViewerActivity.class.getName().equals(i.getComponent().getClassName())) timeline[0] = i;
            }
            return timeline[0] != null;
        });
        TimelineViewerActivity viewer = Robolectric.buildActivity(TimelineViewerActivity.class, timeline[0]).setup().get();
        Gallery items = viewer.findViewById(R.id.gallery);
        Adapter adapter = items.getAdapter();
        int clip = positionOf(adapter, "clip.mp4"), song = positionOf(adapter, "song.mp3");

        // Handing the video's view as the view to reuse makes the adapter rebind it for the song,
        // which is the case under test.
        View reused = adapter.getView(song, adapter.getView(clip, null, items), items);
        // Adding the view to the window lets it receive the dispatched touch events.
        viewer.addContentView(reused, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View play = reused.findViewById(R.id.imageOverlay);
        long now = SystemClock.uptimeMillis();
        play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A DOWN, then an UP 50 ms later at the same point (5, 5), makes a click on the overlay.
        play.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper runs the click that the touch handling posts, before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(viewer).getNextStartedActivity();
        // Comparing against null when nothing started makes the test fail on the assertion rather
        // than with a NullPointerException.
        assertEquals(MusicPreviewActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    private static int positionOf(Adapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            // Each item is a cursor row; a file is matched by its FILE_NAME column.
            if (name.equals(row.getString(row.getColumnIndex("FILE_NAME")))) return i;
        }
        // A missing file fails the test with its name as the message.
        throw new AssertionError(name);
    }
}
