package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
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
 * The drawer's Home shows count cards of the user's pictures and videos, songs, documents, and of the text
 * messages and calls backed up on the server, under their day, week and month headings (the vault sync on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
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
                if (cards.getChildAt(i).getId() == R.id.dL) {
                    assertReadable((TextView) cards.getChildAt(i).findViewById(R.id.ag),
                            ((ColorDrawable) cards.getChildAt(i).getBackground()).getColor());
                }
            }
            cards.scrollBy(0, 100);
            return shown.size() == 18;
        });
        String counts = " 3 photos and videos were uploaded 1 song was backed up 1 document was backed up"
                + " 2 calls were backed up 3 messages were backed up";
        assertEquals("Today" + counts + " This week" + counts + " This month" + counts, String.join(" ", shown.values()));

        // the user's first tap on a card reaches it (nothing lies over Home) and opens the documents that it counts
        cards.scrollToPosition(0);
        SignedInApp.laidOut(main);
        View card = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (SignedInApp.texts(cards.getChildAt(i)).contains("1 document")) {
                card = cards.getChildAt(i);
            }
        }
        shadowOf(main).clearNextStartedActivities();
        SignedInApp.tap(card);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("DOCUMENT", opened == null ? null : opened.getStringExtra("adapter_type"));
    }

    /** Each colour of a card's count, its own and its end's, on the card's colour: a contrast of 4.5 or more. */
    private static void assertReadable(TextView count, int background) {
        Spanned text = (Spanned) count.getText();
        List<Integer> colours = new ArrayList<>(List.of(count.getCurrentTextColor()));
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            colours.add(span.getForegroundColor());
        }
        for (int colour : colours) {
            SettingsJobTest.assertReadable(text, colour, background);
        }
    }
}
