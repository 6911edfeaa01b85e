package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;

import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;

import java.time.Instant;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * S6: the drawer's Home shows count cards of the user's pictures and videos, songs, documents, and of the text
 * messages and calls backed up on the server, under their day, week and month headings (the vault sync on).
 */
@RunWith(RobolectricTestRunner.class)
// a phone's screen, the size at which SignedInApp.laidOut lays the window out: what shows is what falls on it
@Config(qualifiers = "w360dp-h640dp", shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class HomeTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.vaultSyncOn();
        CloudScreens.pictures(cloud, "one.png", "two.png");
        CloudScreens.file(cloud, "/clip.mp4", "video/mp4", new byte[64]);
        CloudScreens.file(cloud, "/song.mp3", "audio/mpeg", new byte[64]);
        CloudScreens.file(cloud, "/notes.txt", "text/plain", "notes".getBytes("UTF-8"));
        StringBuilder messages = new StringBuilder("<messages xmlns=\"http://mm.bridato.com/ns/1.0\">");
        for (String type : new String[] {"sms", "sms", "sms", "call", "call"}) {
            messages.append("<message><type>").append(type).append("</type><sent>").append(Instant.now())
                    .append("</sent><sender>+15550001</sender></message>");
        }
        cloud.call("POST", "/mm/messages/import", cloud.token, messages.append("</messages>").toString());
        // a charged battery: the message store's requests need one
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void showsTheCountCardsUnderTheirHeadings() throws Exception {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class,
                CloudScreens.drawer(CloudScreens.home(cloud), R.string.iJ)).setup().get();
        // Home as laid out in its window, scrolled down as a finger does: the texts of the headings and cards that show
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.gw);
        Map<Integer, String> shown = new TreeMap<>();
        SignedInApp.waitFor(() -> {
            SignedInApp.laidOut(main);
            for (int i = 0; i < cards.getChildCount(); i++) {
                String text = SignedInApp.shownTexts(cards.getChildAt(i)).trim();
                if (!text.isEmpty()) {
                    shown.put(cards.getChildAdapterPosition(cards.getChildAt(i)), text);
                }
            }
            cards.scrollBy(0, 100);
            return shown.size() == 18;
        });
        String counts = " 3 photos and videos were uploaded 1 song was backed up 1 document was backed up"
                + " 2 calls were backed up 3 messages were backed up";
        assertEquals("Today" + counts + " This week" + counts + " This month" + counts, String.join(" ", shown.values()));
    }
}
