/*
 * Opens usage details from the Account tab, waits until the plan layout shows, backs out of that
 * screen and destroys it, then runs a two-letter search. The test expects the message of every
 * shown dialog, taken together, to be exactly My Locker's search error. A new signed-in locker is
 * built before each test and stopped after it.
 */
package com.att.android.digitallocker.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.SignedInLocker;
import com.att.android.digitallocker.activities.tabs.AccountActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Usage details opened from the Account tab and left again; a search too short from My Locker still says so. */
@RunWith(RobolectricTestRunner.class)
public class ShortSearchAfterUsageDetailsTest {
    /**
     * Built anew in start for each test and stopped in stop, so no server state carries over
     * between tests.
     */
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
    public void aShortSearchAfterUsageDetailsShowsMyLockersMessage() {
        AccountActivity account = AccountInfoTest.accountTab(locker);
        // My Locker is set up before the usage details flow, and its string resources give the
        // expected message at the end.
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        // Row position 1 of the Account list is the one that opens usage details, as in
        // SubscriptionTest.usageDetails.
        shadowOf(account.getListView()).performItemClick(1);
        // The started intent may not be recorded right after the click, so the test polls for it
        // before taking it.
        SignedInLocker.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the recorded intent, and the real UsageDetailsActivity is
        // then built from it.
        ActivityController<UsageDetailsActivity> usage = Robolectric.buildActivity(UsageDetailsActivity.class, shadowOf(account).getNextStartedActivity()).setup();
        // The plan layout turns visible only once the usage answer has been applied, so the screen
        // has done its loading by this point.
        SignedInLocker.waitFor(() -> usage.get().findViewById(R.id.billing_plan_layout).getVisibility() == View.VISIBLE);
        usage.get().onBackPressed();
        // The lifecycle is driven to destroy, so the screen is fully gone before the search
        // starts.
        usage.pause().stop().destroy();

        // the search key on My Locker: the system's search hands the query to the list that My Locker names
        Robolectric.buildActivity(MediaMultiListActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ab")).setup();
        List<String> shown = new ArrayList<>();
        // getShownDialogs lists every dialog shown during the test, not only the latest; dialogs
        // without a messageText view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.messageText);
            if (message != null) shown.add(message.getText().toString());
        }
        // Comparing whole lists means one matching message and nothing else: any other dialog
        // message, such as one left over from usage details, fails the test.
        assertEquals(Arrays.asList(myLocker.getString(R.string.search_error_message)), shown);
    }
}
