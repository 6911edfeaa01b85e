/*
 * Seeds one song, signs in, opens My Locker and taps its Music tab with real touch events through
 * SignedInLocker.tap. It then checks the promotion strip's visible text and that tapping the strip
 * starts MusicPromotionPrmoptActivity. That screen's shown texts must mention music and not the
 * app name, and its OK button must finish it.
 */
package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.SignedInLocker.laidOut;
import static com.att.android.digitallocker.SignedInLocker.shownTexts;
import static com.att.android.digitallocker.SignedInLocker.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.att.android.digitallocker.activities.MusicPromotionPrmoptActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Locker, Music, with songs: the promotion strip over the songs shows, and a tap on it opens its prompt, whose OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPromotionTest {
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
    public void promotionStripOpensItsPrompt() throws Exception {
        locker.server.putFile("user@example.com", "track01.mp3", TestFiles.mp3("Blue Sky", "The Testers", "Weather"));
        locker.signIn();

        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        SignedInLocker.waitFor(() -> myLocker.findViewById(R.id.empty_listView).isShown());
        tap(laidOut(myLocker).findViewById(R.id.music));
        View strip = myLocker.findViewById(R.id.music_promotion);
        // The test waits for the strip and lays the window out again, since shownTexts needs
        // current positions and sizes.
        SignedInLocker.waitFor(strip::isShown);
        laidOut(myLocker);
        // shownTexts ends each text with a space, so a single text view reading Music in your
        // locker gives this trailing space.
        assertEquals("Music in your locker ", shownTexts(strip));

        tap(strip);
        MusicPromotionPrmoptActivity prompt = next(myLocker, MusicPromotionPrmoptActivity.class);
        String says = shownTexts(laidOut(prompt));
        // The app name is read from resources, so the check follows whatever app_name holds.
        assertTrue(says, says.contains("Music in your locker") && !says.contains(locker.app.getString(R.string.app_name)));
        tap(prompt.findViewById(R.id.music_promotion_ok_button));
        assertTrue(prompt.isFinishing());
    }
}
