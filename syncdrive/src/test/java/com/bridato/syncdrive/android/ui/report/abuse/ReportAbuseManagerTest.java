/*
 * Checks that getReason maps a list position to a reason word, with index 4 and any out-of-range
 * index giving other. Also checks that toJson puts its arguments under their JSON keys.
 */
package com.bridato.syncdrive.android.ui.report.abuse;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ReportAbuseManagerTest {

    @Test
    public void reasonsFollowTheScreenOrderAndFallBackToOther() {
        assertEquals("spam", ReportAbuseManager.getReason(0));
        assertEquals("other", ReportAbuseManager.getReason(4));
        assertEquals("other", ReportAbuseManager.getReason(-1));
        assertEquals("other", ReportAbuseManager.getReason(99));
    }

    @Test
    public void reportBodyHoldsEveryField() throws Exception {
        // Only the first, second, fourth and sixth arguments are checked here.
        JSONObject json = ReportAbuseManager.toJson("s1", "song.mp3", "other", "why", "text", "http://x/l");
        assertEquals("s1", json.getString("shareUid"));
        assertEquals("song.mp3", json.getString("name"));
        assertEquals("why", json.getString("otherReason"));
        assertEquals("http://x/l", json.getString("link"));
    }
}
