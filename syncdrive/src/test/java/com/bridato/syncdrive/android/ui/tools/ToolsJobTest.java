/*
 * Opens the tools screen from the signed-in home screen's drawer and checks its list: three rows
 * with fixed labels, each of which starts a different activity when clicked. A fresh server is
 * created before the test and stopped after it.
 */
package com.bridato.syncdrive.android.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tools, from the drawer of the home screen: each row says what it opens and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ToolsJobTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // fromDrawer gives the intent that the drawer row for R.string.iQ starts, so the next line
        // can check where it leads.
        Intent tools = SettingsJobTest.fromDrawer(cloud.signInToHome(), R.string.iQ);
        assertEquals(ToolsActivity.class.getName(), tools.getComponent().getClassName());
        ToolsActivity screen = Robolectric.buildActivity(ToolsActivity.class, tools).setup().get();
        // Runs the main looper's queued work so the list is filled before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) screen.findViewById(R.id.on);
        assertEquals(3, rows.getAdapter().getCount());
        // getView with a null convertView builds each row fresh; labels are compared exactly as
        // SignedInApp.texts returns them, trailing space included.
        assertEquals("Restore content to this device ", SignedInApp.texts(rows.getAdapter().getView(0, null, rows)));
        assertEquals("Transfer content to a new device ", SignedInApp.texts(rows.getAdapter().getView(1, null, rows)));
        assertEquals("Invite friends ", SignedInApp.texts(rows.getAdapter().getView(2, null, rows)));

        // Robolectric queues started activities and getNextStartedActivity removes the oldest.
        // Each click is therefore checked right after it, before the next click adds another
        // intent; rows 0, 1 and 2 lead to restore, mode selection and invite.
        rows.performItemClick(null, 0, 0);
        assertEquals(RestoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 1, 1);
        assertEquals(ModeSelectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 2, 2);
        assertEquals(NabInviteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
