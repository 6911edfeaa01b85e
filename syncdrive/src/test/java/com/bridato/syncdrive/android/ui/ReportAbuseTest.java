/*
 * A second user is registered and signed in through the server's password grant, then shares two
 * PDF documents with the signed-in user. The test goes from the drawer's shares page to that
 * share, long-presses one document and picks the selection's report item. The report screen first
 * gets "Other" with no reason and must show a toast and send nothing. Then the reason and
 * description are filled in, and exactly one report with those fields must reach the server. A
 * report screen opened without a shared item must send nothing more. The actionMode helper reaches
 * the list fragment's open selection by reflection.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ReportAbusiveContentScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A document that another user shared with ann, reported as abuse from the share's own list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ReportAbuseTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // bob shares two documents with ann, as his own client would
        cloud.server.addUser("bob", "secret");
        // Pulls the access_token value out of the JSON sign-in reply with a regex.
        String bob = cloud.call("POST", "/atp/oauth2/sessions", null, "grant_type=password&username=bob&password=secret")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        StringBuilder resources = new StringBuilder();
        for (String name : new String[] {"flyer.pdf", "notes.pdf"}) {
            // Each resource's location points into the second user's repository on this server,
            // one entry per file name.
            resources.append("<resource><name>").append(name).append("</name><type>file</type><subType>document</subType>")
                    .append("<mimeType>application/pdf</mimeType><location>").append(cloud.server.getAddress())
                    .append("/dv/user/lcid-bob/repository/SyncDrive/file?path=/").append(name).append("</location></resource>");
        }
        // Names the signed-in user as the share's only member, so it shows in that user's shares.
        cloud.call("POST", "/cs/user/lcid-bob/shares", bob, "<share xmlns=\"http://cloud.share.bridato.com/ns/1.0\">"
                + "<name>Club</name><visibility>private</visibility><member><email>ann</email></member>" + resources + "</share>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void reportsASharedDocumentAfterAnEmptyReason() throws Exception {
        // the drawer's shares, the page of shares (the second, after the group spaces), bob's share
        GridListViewPager home = CloudScreens.home(cloud);
        GridListViewPager shares = Robolectric.buildActivity(GridListViewPager.class, CloudScreens.drawer(home, R.string.iP)).setup().get();
        ((ViewPager) shares.findViewById(R.id.jL)).setCurrentItem(1, false);
        // Runs the posted page change so the shares fragment exists before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the R.id.lr list of the last CursorDataViewFragment found.
        RecyclerView list = null;
        for (Fragment page : shares.getSupportFragmentManager().getFragments()) {
            if (page instanceof CursorDataViewFragment) {
                list = (RecyclerView) page.getView().findViewById(R.id.lr);
            }
        }
        // An effectively final copy, so the lambda below can use it.
        RecyclerView rows = list;
        SignedInApp.waitFor(() -> SignedInApp.texts(rows).contains("flyer.pdf"));
        // The first row is the share itself; tapping it starts ShareActivity.
        rows.getChildAt(0).performClick();
        Intent shareIntent = SignedInApp.nextStarted(shares);
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();

        // the share's documents: one selected by a long press, then the selection's report item
        View flyer = CloudScreens.row(share, R.id.iL, "flyer.pdf");
        AbsListView files = (AbsListView) flyer.getParent();
        // The adapter position comes from the row's view, so the listener gets the same position
        // and id a real long press would.
        int at = files.getPositionForView(flyer);
        files.getOnItemLongClickListener().onItemLongClick(files, flyer, at, files.getItemIdAtPosition(at));
        shadowOf(Looper.getMainLooper()).idle();
        // The report item is fired through the open selection's menu, which actionMode finds on
        // the list fragment.
        actionMode(share.getSupportFragmentManager().getFragments()).getMenu().performIdentifierAction(R.id.dE, 0);
        Intent reportIntent = SignedInApp.nextStarted(share);
        assertEquals(ReportAbusiveContentScreenActivity.class.getName(), reportIntent.getComponent().getClassName());
        ReportAbusiveContentScreenActivity report = Robolectric.buildActivity(ReportAbusiveContentScreenActivity.class, reportIntent).setup().get();

        // "Other" with no reason typed: the app's own message, nothing sent
        ((Spinner) report.findViewById(R.id.nq)).setSelection(4);
        // Lets the spinner's selection reach its listener before submit.
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.bQ).performClick();
        // The toast text must be the app's own R.string.oj message.
        assertEquals(report.getString(R.string.oj), ShadowToast.getTextOfLatestToast());
        // The empty reason is caught before any request reaches the server.
        assertTrue(cloud.server.abuseReports().isEmpty());
        // the reason typed: the report reaches the sharing service
        ((TextView) report.findViewById(R.id.lj)).setText("fake offer");
        ((TextView) report.findViewById(R.id.iq)).setText("asks for card numbers");
        report.findViewById(R.id.bQ).performClick();
        // The screen finishes only after the report is sent.
        SignedInApp.waitFor(report::isFinishing);
        assertEquals(1, cloud.server.abuseReports().size());
        String sent = cloud.server.abuseReports().get(0);
        // The JSON report names the document and carries the "other" reason with both typed texts.
        assertTrue(sent, sent.contains("\"name\":\"flyer.pdf\"") && sent.contains("\"reason\":\"other\"")
                && sent.contains("\"otherReason\":\"fake offer\"") && sent.contains("\"description\":\"asks for card numbers\""));

        // the screen opened with no shared item: submit leaves it standing; the service takes no report without a share
        ReportAbusiveContentScreenActivity bare = Robolectric.buildActivity(ReportAbusiveContentScreenActivity.class,
                new Intent(share, ReportAbusiveContentScreenActivity.class)).setup().get();
        ((Spinner) bare.findViewById(R.id.nq)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        bare.findViewById(R.id.bQ).performClick();
        // Still one report: submit with no shared item adds none.
        assertEquals(1, cloud.server.abuseReports().size());
    }

    /** The open selection of the screen's list. */
    private static ActionMode actionMode(List<Fragment> fragments) throws Exception {
        // The selection lives in AbstractDataFragment's private actionMode field, read here by
        // reflection.
        java.lang.reflect.Field field = AbstractDataFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        for (Fragment f : fragments) {
            // Returns the first fragment's selection that is open; fragments of other types are
            // skipped.
            if (f instanceof AbstractDataFragment && field.get(f) != null) {
                return (ActionMode) field.get(f);
            }
        }
        // No fragment has an open selection, so the long press selected nothing.
        throw new AssertionError("no selection");
    }
}
