package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.ToolsFragment;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S10: from Tools, the invitation by public link and to two friends reaches the sharing service as shares of the referral. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class InviteTest {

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
    public void invitesByLinkAndTwoFriendsAfterASlip() throws Exception {
        NabInviteActivity invite = openInviteFromTools();
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(invite));
        assertTrue(shown, shown.contains("Send invite Share public link Invite friends"));
        // the public link: the app offers the one that the sharing service gave
        invite.findViewById(R.id.share_public_link).performClick();
        Intent chooser = SignedInApp.nextStarted(invite);
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(cloud.server.getAddress() + "/cs/public/"));
        assertTrue(cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null).contains("<href>" + link + "</href>"));

        TextView to = (TextView) invite.findViewById(R.id.free_type_contacts);
        // a typing slip: the app says so and keeps the text for mending
        to.setText("bob@,");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(invite.getString(R.string.invalid_recipient), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.findViewById(R.id.send_invite).isEnabled());
        to.setText("bob@example.com,");
        to.setText("carol@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        invite.findViewById(R.id.send_invite).performClick();
        // the app's confirmation
        SignedInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && SignedInApp.texts(
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(invite.getString(R.string.invite_sent_message)));
        // the sharing service holds the invitation: the referral, shared with the two friends
        String shares = cloud.call("GET", "/cs/shares?filter=outbound", cloud.token, null);
        assertTrue(shares, shares.contains("<type>referral</type>"));
        assertTrue(shares, shares.contains("<email>bob@example.com</email>") && shares.contains("<email>carol@example.com</email>"));
        assertTrue(shares, shares.contains("<totalMemberCount>2</totalMemberCount><notificationMessage>"));
    }

    /** Sign-in, then the drawer's Tools and its Invite friends row. */
    private NabInviteActivity openInviteFromTools() throws Exception {
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == R.string.iQ) {
                row = i;
            }
        }
        drawer.performItemClick(null, row, R.string.iQ);
        FragmentActivity tools = Robolectric.buildActivity(ToolsActivity.class, SignedInApp.nextStarted(home)).setup().get();
        ListView items = null;
        for (Fragment f : tools.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) {
                items = (ListView) f.getView().findViewById(R.id.on);
            }
        }
        row = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (SignedInApp.texts(items.getAdapter().getView(i, null, items)).contains(tools.getResources().getStringArray(R.array.w)[2])) {
                row = i;
            }
        }
        items.performItemClick(null, row, row);
        Intent invite = SignedInApp.nextStarted(tools);
        assertEquals(NabInviteActivity.class.getName(), invite.getComponent().getClassName());
        return Robolectric.buildActivity(NabInviteActivity.class, invite).setup().get();
    }
}
