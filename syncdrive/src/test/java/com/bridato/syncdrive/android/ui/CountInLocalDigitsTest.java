package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home on a device whose language writes its own digits: the documents' count card asks for its dates as the server reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar-rEG", shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class CountInLocalDigitsTest {

    // Made anew before each test and stopped after it, so no server state carries over between
    // runs.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.vaultSyncOn();
        CloudScreens.repository(cloud);
        CloudScreens.file(cloud, "/notes.txt", "text/plain", "notes".getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theCountCardAsksForItsDatesInPlainDigits() throws Exception {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class,
                CloudScreens.drawer(CloudScreens.home(cloud), R.string.iJ)).setup().get();
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.gw);
        // A one-slot array, because the lambda below may only capture effectively final locals;
        // the card it finds is written into the slot.
        View[] card = new View[1];
        SignedInApp.waitFor(() -> {
            SignedInApp.laidOut(main);
            // The `card[0] == null` condition ends the scan at the first match, so the first card
            // with that id is the one tapped.
            for (int i = 0; i < cards.getChildCount() && card[0] == null; i++) {
                if (cards.getChildAt(i).getId() == R.id.dL) {
                    card[0] = cards.getChildAt(i);
                }
            }
            return card[0] != null;
        });
        SignedInApp.tap(card[0]);
        // the card's query gives its dates in plain digits, the only ones its date reader takes
        String range = SignedInApp.nextStarted(main).getStringExtra("DATE_RANGE");
        // Java's `\d` matches only ASCII 0 to 9 unless Unicode classes are turned on, so
        // Arabic-Indic digits fail the match. `%5C` is an escaped backslash, `%3A` an escaped
        // colon and `+` an encoded space around `TO`.
        assertTrue(range, range.matches("\\(versionCreated:\\[\\d{4}%5C-\\d\\d%5C-\\d\\dT\\d\\d%5C%3A\\d\\d%5C%3A\\d\\d\\.\\d{3}Z"
                + "\\+TO\\+\\d{4}%5C-\\d\\d%5C-\\d\\dT\\d\\d%5C%3A\\d\\d%5C%3A\\d\\d\\.\\d{3}Z\\]\\)"));
    }
}
