/*
 * Walks from My Locker through the media list and viewer to the share method list, then signs in
 * to a network not yet linked and shares to it. Every screen is built from the intent its
 * predecessor recorded, and each login result is handed back to the method list by hand, which
 * then leads to the share screen. The server's link and share lists build up over the test: the
 * second share expects both the TW and the FB entries, in that order. A second test removes the
 * email address after sign-in, so the refusal comes at share time.
 */
package com.att.android.digitallocker;

import static com.att.android.digitallocker.Screens.click;
import static com.att.android.digitallocker.Screens.next;
import static com.att.android.digitallocker.Screens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.digitallocker.activities.MediaMultiListActivity;
import com.att.android.digitallocker.activities.MediaViewerActivity;
import com.att.android.digitallocker.activities.account.FacebookLoginActivity;
import com.att.android.digitallocker.activities.account.SocialNetworkLoginActivity;
import com.att.android.digitallocker.activities.sharing.SelectShareMethodActivity;
import com.att.android.digitallocker.activities.sharing.ShareViaSnsActivity;
import com.att.android.digitallocker.activities.tabs.MyLockerActivity;
import com.att.eds.digitallocker.bsca.model.Recipient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a picture from the media viewer to a social network not yet linked: the network's sign-in screen
 * (user name and password, the service's message on a missing password) links it and the share is recorded; a
 * network that signs in by OAuth links through its page in the web view; with no email address on file, the user is
 * told to verify one.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialNetworkShareTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the viewer's gallery selects as on a device
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void linkAnAccountAndShareToIt() throws Exception {
        // putFile returns the file's id, which openShareMethods uses to find the picture's row.
        String picture = locker.server.putFile("user@example.com", "beach.png", TestFiles.png(0x3366cc));
        locker.signIn();
        SelectShareMethodActivity methods = openShareMethods(picture);

        // a network signed in with user name and password
        click(methods.getListView(), methodRow(methods.getListView(), Recipient.Type.TW));
        SocialNetworkLoginActivity login = next(methods, SocialNetworkLoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("beachfan");
        SignedInLocker.laidOut(login); // the network's name and fields, then Continue
        SignedInLocker.assertReadsDown(login.findViewById(R.id.title), login.findViewById(R.id.username),
                login.findViewById(R.id.password), login.findViewById(R.id.continueButton));
        // A first Continue with only the user name entered must bring up the error text.
        login.findViewById(R.id.continueButton).performClick();
        TextView error = login.findViewById(R.id.error);
        // The error may appear only after background work, so the test waits for it rather than
        // reading it at once.
        SignedInLocker.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("User id and password are required", error.getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("tweet");
        login.findViewById(R.id.continueButton).performClick();
        // With both fields filled, the login activity finishes once the link succeeds.
        SignedInLocker.waitFor(login::isFinishing);
        // Handing the login result back to the method list is what leads it on to the share screen
        // taken next.
        shadowOf(methods).receiveResult(shadowOf(methods).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ShareViaSnsActivity tweet = next(methods, ShareViaSnsActivity.class);
        assertTrue(SignedInLocker.shownTexts(SignedInLocker.laidOut(tweet)).contains(" 65 ")); // the characters a tweet has left
        share(tweet);
        assertEquals(Arrays.asList("TW:beachfan"), locker.server.snsLinks("user@example.com"));
        assertEquals(Arrays.asList("TW"), locker.server.shareTypes("user@example.com"));

        // a network signed in on its own page: the stand-in's page, used here as the web view's user would
        SelectShareMethodActivity again = openShareMethods(picture);
        click(again.getListView(), methodRow(again.getListView(), Recipient.Type.FB));
        FacebookLoginActivity facebook = next(again, FacebookLoginActivity.class);
        WebView web = facebook.findViewById(R.id.webView);
        // The web view loads its page asynchronously, so the test waits until a URL has been
        // loaded.
        SignedInLocker.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = get(shadowOf(web).getLastLoadedUrl());
        // Captures the form's action, its snsAppId and its state; by default, the dots do not
        // cross line breaks, so the three must be on one line of the page and in this order.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"snsAppId\" value=\"([^\"]+)\".*name=\"state\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        // Keeps only the http scheme and host, with any port, of the loaded URL, so the form's
        // relative action can be appended to it.
        Matcher base = Pattern.compile("(http://[^/]+)").matcher(shadowOf(web).getLastLoadedUrl());
        base.find();
        // Submits the form as a GET with the user name sandy, as a user filling in the page would,
        // and expects the page that ends the sign-in.
        assertTrue(get(base.group(1) + form.group(1) + "?snsAppId=" + form.group(2) + "&state=" + form.group(3) + "&user=sandy").contains("Press Back"));
        // Back ends the login activity, whose result is then handed to the method list as in the
        // first share.
        facebook.onBackPressed();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
                shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        share(next(again, ShareViaSnsActivity.class));
        assertEquals(Arrays.asList("TW:beachfan", "FB:sandy"), locker.server.snsLinks("user@example.com"));
        assertEquals(Arrays.asList("TW", "FB"), locker.server.shareTypes("user@example.com"));
    }

    @Test
    public void sharingWithNoEmailAddressOnFileSaysToVerifyIt() throws Exception {
        String picture = locker.server.putFile("user@example.com", "beach.png", TestFiles.png(0x3366cc));
        locker.signIn();
        locker.server.removeEmail("user@example.com");
        SelectShareMethodActivity methods = openShareMethods(picture);
        click(methods.getListView(), methodRow(methods.getListView(), Recipient.Type.TW));
        // The check waits for a dialog that holds a message view, not just any dialog.
        SignedInLocker.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageText) != null);
        assertEquals(methods.getString(R.string.your_email_address_still_must_be_validated),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
    }

    /** My Locker, photos, the picture, then the viewer's share. */
    private SelectShareMethodActivity openShareMethods(String picture) {
        // A fresh My Locker is built on each call, so the second share starts from the top again.
        MyLockerActivity myLocker = Robolectric.buildActivity(MyLockerActivity.class, new Intent(locker.app, MyLockerActivity.class)).setup().get();
        myLocker.findViewById(R.id.media).performClick();
        click(myLocker.findViewById(R.id.listView), 1); // all photos and videos
        MediaMultiListActivity media = next(myLocker, MediaMultiListActivity.class);
        ListView list = media.getListView();
        // Rows load asynchronously; clicking before the picture's row exists would pick a wrong
        // row.
        SignedInLocker.waitFor(() -> rowOf(list, picture) >= 0);
        click(list, rowOf(list, picture));
        MediaViewerActivity viewer = next(media, MediaViewerActivity.class);
        long now = android.os.SystemClock.uptimeMillis(); // a tap on the action bar's share button
        // A single ACTION_UP at (1, 1), with equal down and event times, is dispatched to the
        // share button.
        viewer.findViewById(R.id.itemview_actionbar_share).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        SelectShareMethodActivity methods = next(viewer, SelectShareMethodActivity.class);
        // Waiting for the TW row as well lets both tests click it at once.
        SignedInLocker.waitFor(() -> methods.getListView().getAdapter() != null
                && methodRow(methods.getListView(), Recipient.Type.TW) >= 0);
        return methods;
    }

    private static void share(ShareViaSnsActivity share) {
        ((EditText) share.findViewById(R.id.message)).setText("At the beach");
        share.findViewById(R.id.shareButton).performClick();
        // A RESULT_OK result marks the share as sent.
        SignedInLocker.waitFor(() -> shadowOf(share).getResultCode() == Activity.RESULT_OK);
    }

    private static String get(String url) throws Exception {
        // Spaces are replaced by %20 because URL does not encode them; try-with-resources closes
        // the stream even when reading fails.
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads byte by byte until -1 and decodes the whole page as UTF-8.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The position of the share method row of the recipient type, or -1. */
    private static int methodRow(ListView list, Recipient.Type type) {
        // The adapter is checked on each pass, so a list without one gives -1 rather than a
        // NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is a Map whose "type" entry holds the recipient type; calling equals on the
            // given type copes with a row lacking that entry.
            if (type.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("type"))) return i;
        }
        return -1;
    }
}
