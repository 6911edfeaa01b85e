package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.homescreen.views.CountView;
import com.bridato.syncdrive.android.ui.homescreen.views.HeadingView;

import java.time.Instant;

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
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.gw);
        StringBuilder shown = new StringBuilder();
        SignedInApp.waitFor(() -> {
            cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 480, 4000);
            shown.setLength(0);
            for (int i = 0; i < cards.getChildCount(); i++) {
                RecyclerView.ViewHolder card = cards.getChildViewHolder(cards.getChildAt(i));
                if (card instanceof HeadingView) {
                    shown.append(shown.length() > 0 ? " " : "").append(((HeadingView) card).getHeading().getTimeInterval()).append(':');
                } else if (card instanceof CountView) {
                    Count count = ((CountView) card).getCount();
                    shown.append(' ').append(count.getContainerType()).append(' ').append(count.getCount());
                }
            }
            return shown.toString().contains("month:");
        });
        String counts = " images 3 music 1 documents 1 calls 2 messages 3";
        assertEquals("day:" + counts + " week:" + counts + " month:" + counts, shown.toString());
        assertEquals("3 photos and videos were uploaded", ((android.widget.TextView) cards.getChildAt(1).findViewById(R.id.ag)).getText().toString());
    }
}
