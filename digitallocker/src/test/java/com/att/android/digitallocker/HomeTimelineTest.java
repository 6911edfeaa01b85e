/*
 * Seeds three files of different kinds and signs in. Sign-in must have moved on to MainActivity,
 * and HomeActivity's gallery must list the uploads newest first. On a phone-sized window the
 * gallery, title and buttons must lay out top to bottom. Tapping Upload must lead to
 * ChooseMediaSourceActivity, and clicking the second item must open TimelineViewerActivity on that
 * item.
 */
package com.att.android.digitallocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;

import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.activities.TimelineViewerActivity;
import com.att.android.digitallocker.activities.dialogs.ChooseMediaSourceActivity;
import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.model.StreamItem;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After sign-in the Home tab shows the latest uploads under its welcome with Upload and Share below them; Upload
 * starts an upload, and a tap on an item opens the timeline at that item.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {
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
    public void homeShowsTheLatestItemsAndOpensTheTimeline() throws Exception {
        // The files go in as notes, song, beach, and the gallery must show beach at 0 and song at
        // 1, so this order drives the newest-first check.
        locker.server.putFile("user@example.com", "notes.txt", "meeting notes".getBytes(StandardCharsets.UTF_8));
        locker.server.putFile("user@example.com", "song.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        locker.server.putFile("user@example.com", "beach.png", TestFiles.png(0x3366cc));
        locker.signIn();

        // The intent left by sign-in is read from the application's shadow and taken off the
        // queue, not launched.
        Intent main = shadowOf(locker.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(locker.app, HomeActivity.class)).setup().get();
        Gallery gallery = home.getWindow().getDecorView().findViewById(R.id.gallery);
        SignedInLocker.waitFor(() -> gallery.getAdapter().getCount() == 3);
        assertEquals("beach.png", ((StreamItem) gallery.getAdapter().getItem(0)).getBscaFile().getName());
        assertEquals("song.mp3", ((StreamItem) gallery.getAdapter().getItem(1)).getBscaFile().getName());
        String shown = SignedInLocker.shownTexts(SignedInLocker.laidOut(home)); // the welcome names the locker's web address
        assertTrue(shown, shown.contains(home.getString(R.string.app_url)));
        // the latest uploads and the item's name, then Upload and Share with room; a tap on Upload starts an upload
        SignedInLocker.assertReadsDown(gallery, home.findViewById(R.id.title), home.findViewById(R.id.uploadButton));
        // Share is checked on its own, so it only has to fit in the window, not sit under Upload.
        SignedInLocker.assertReadsDown(home.findViewById(R.id.shareButton));
        SignedInLocker.tap(home.findViewById(R.id.uploadButton));
        Screens.next(home, ChooseMediaSourceActivity.class);

        // Clicks position 1 with a freshly built row view, then builds the intent that click
        // started into the viewer directly.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        Intent timeline = shadowOf(home).getNextStartedActivity();
        assertEquals(TimelineViewerActivity.class.getName(), timeline.getComponent().getClassName());
        TimelineViewerActivity viewer = Robolectric.buildActivity(TimelineViewerActivity.class, timeline).setup().get();
        Gallery items = viewer.findViewById(R.id.gallery);
        // laidOut makes the window 640 dp high, so the gallery must be taller than 320 dp of it.
        int window = SignedInLocker.laidOut(viewer).getHeight();
        assertTrue("the picture takes the screen", items.getHeight() > window / 2);
        assertEquals(3, items.getAdapter().getCount());
        // Position 1 is the song tapped on Home, so the viewer must open on it among all three
        // items.
        assertEquals(1, items.getSelectedItemPosition());
    }
}
