/*
 * Drives the receiving side of content transfer under Robolectric, from the Tools screen through
 * the voucher gate, address and port entry, the PIN and the category choice, to the summary and
 * the files in the transfer directory. Each test gets a fresh SignedInApp and binds a
 * TransferService engine before any screen opens, so bindService calls for that component reach it
 * in process. The other phone is a second engine on the same application, fed by the Rows
 * providers from ContentTransferSendTest. Screens are advanced by building each started intent
 * into its activity and idling the main looper between steps.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientContentTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientIpAndPortEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientPinEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientTransferSummaryActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctNfcTargetActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctTargetIntroActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.content.transfer.TransferService;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Content transfer, receiving side: Tools, receive, the voucher check that stops it; behind it (the test's own
 * voucher state) the address and port of the other phone (played by a second transfer stand-in), its PIN, the
 * transfer of its content and the summary; a wrong address first gets the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ContentTransferReceiveTest {

    // Created before and stopped after each test; the screen chain starts from its signed-in home.
    private SignedInApp cloud;
    private Application app;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        app = RuntimeEnvironment.getApplication();
        // onBind(null) on the service Robolectric builds yields the engine; registering it for the
        // TransferService component makes any bindService to that component in this test receive
        // this same object.
        TransferService.Engine engine = (TransferService.Engine) Robolectric.setupService(TransferService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class), engine);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void stopsAtTheVoucherAndBehindItConnectsByAddressPortAndPinAfterAWrongAddress() throws Exception {
        MctTargetIntroActivity intro = openReceive();
        intro.findViewById(R.id.start_button).performClick();
        // Without the voucher preference set, start leads only to voucher entry; behindTheVoucher
        // sets it and clicks again.
        assertEquals(MctVoucherEntryActivity.class.getName(), started(intro).getComponent().getClassName());

        ClientIpAndPortEntryActivity entry = behindTheVoucher(intro);
        // a wrong address first: the app's message
        connect(entry, "127.0.0.2", 4444);
        // Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper so the
        // failed connection's result can post; every other started intent is taken and dropped
        // until one names WarningActivity, and the test fails below if none arrives.
        Intent warning = null;
        for (int i = 0; i < 200 && (warning == null || warning.getComponent() == null
                || !WarningActivity.class.getName().equals(warning.getComponent().getClassName())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            warning = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("Can't connect", warning.getStringExtra("TITLE_FULL"));

        // the other phone: its content scanned (three photos, two songs, two contacts), then listening
        ContentTransferSendTest.Rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000, 2000, 3000);
        ContentTransferSendTest.Rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 400, 600);
        // Contact rows have size 0, so only their count of two matters; photos get ids 1 to 3 and
        // songs ids 1 and 2.
        ContentTransferSendTest.Rows.put(ContactsContract.Contacts.CONTENT_URI, 0, 0);
        // it holds its last photo until the test lets it go, so that the transfer is still running
        CountDownLatch lastPhoto = new CountDownLatch(1);
        // Registered after Rows.put, this supplier takes the place of the plain one for photo 3
        // and blocks its reader until lastPhoto is counted down, then returns 3000 bytes, the size
        // listed for that row.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3), () -> {
                    try {
                        lastPhoto.await();
                    } catch (InterruptedException e) {
                        // The supplier cannot throw a checked exception, so an interrupt becomes
                        // an unchecked one and the read fails.
                        throw new IllegalStateException(e);
                    }
                    return new ByteArrayInputStream(new byte[3000]);
                });
        // One Rows provider per authority; all read the same static tables, so the puts above
        // serve media and contacts, while sms and mms have no tables here.
        for (String authority : new String[] {"media", ContactsContract.AUTHORITY, "sms", "mms"}) {
            Robolectric.setupContentProvider(ContentTransferSendTest.Rows.class, authority);
        }
        // Scans the tables just registered for the other phone's side, with a ContentProgress that
        // overrides nothing, before the second engine is made.
        Mct.getInstance().getContent(app, new LogImpl(), new ContentProgress() {
        });
        // A second engine on the same application plays the other phone; its getCount() value is
        // entered as the port, with the loopback address.
        TransferService.Engine other = new TransferService.Engine(app);
        connect(entry, "127.0.0.1", other.getCount());
        Intent pinEntry = SignedInApp.nextStarted(entry);
        assertEquals(ClientPinEntryActivity.class.getName(), pinEntry.getComponent().getClassName());
        // The PIN is read from the intent the transfer service started for the other phone's side,
        // made explicit by startedBy, not from this phone's screen.
        String pin = ContentTransferSendTest.startedBy(app).getStringExtra("pin");

        ClientPinEntryActivity pinScreen = Robolectric.buildActivity(ClientPinEntryActivity.class, pinEntry).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText pinField = (EditText) pinScreen.findViewById(R.id.ks);
        pinField.setText(pin);
        // The Enter key, not a button, submits the PIN field.
        pinField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent content = SignedInApp.nextStarted(pinScreen);
        assertEquals(ClientContentTransferActivity.class.getName(), content.getComponent().getClassName());

        // the other phone's categories with their counts: the media group lists photos and music; music unchosen
        Activity select = Robolectric.buildActivity(ClientContentTransferActivity.class, content).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = (ListView) select.findViewById(R.id.content_list);
        // Position 1 is the media group; its click opens a dialog whose list holds the
        // sub-categories.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        ListView media = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sub_selection_list);
        // Keyed by each row's title text so rows can be found by name; a repeated title would keep
        // only the last row.
        Map<String, View> rows = new HashMap<String, View>();
        for (int i = 0; i < media.getAdapter().getCount(); i++) {
            View row = media.getAdapter().getView(i, null, media);
            rows.put(((TextView) row.findViewById(R.id.sub_selection_title)).getText().toString(), row);
        }
        // The photos row must show its count of 3 with an estimate of at least a second; the first
        // argument prints the row's text on failure.
        assertTrue(SignedInApp.texts(rows.get("Photos")), SignedInApp.texts(rows.get("Photos")).contains("3 items, 1 second"));
        assertTrue(SignedInApp.texts(rows.get("Music")), SignedInApp.texts(rows.get("Music")).contains("2 items"));
        // the estimates read as durations: the screen's (none yet) and a row's (at least a second)
        assertEquals("0 second", ((TextView) select.findViewById(R.id.detail_text)).getText().toString());
        // Clicking the Music row unchecks it; the dialog's positive button keeps that choice for
        // the transfer.
        rows.get("Music").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        // the chosen content, taken: progress, then the summary
        shadowOf(select).clickMenuItem(R.id.menu_done);
        // The done menu item starts the progress screen, whose intent nextStarted hands back.
        Intent inProgress = SignedInApp.nextStarted(select);
        assertEquals(ClientInProgressActivity.class.getName(), inProgress.getComponent().getClassName());
        Activity progress = Robolectric.buildActivity(ClientInProgressActivity.class, inProgress).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // its warning's only button (OK) lets the transfer run
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        // while it runs, the app recommendation panel's close shows; a tap on it brings the note that closes itself
        TextView title = (TextView) progress.findViewById(R.id.jK);
        // Photo 3's read waits on the latch, so this text can be seen while the transfer is still
        // running.
        SignedInApp.waitFor(() -> title.getText().toString().equals("Receiving Photos: 2 of 3"));
        SignedInApp.tap(SignedInApp.laidOut(progress).findViewById(R.id.ha));
        String note = SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(note, ShadowDialog.getLatestDialog().isShowing()
                && note.startsWith("Transfer in progress Your content is still being received."));
        // Releases photo 3; its 3000 bytes are read and the transfer can finish.
        lastPhoto.countDown();
        // Up to 20 calls to nextStarted, skipping intents for other screens, until the summary's
        // intent turns up.
        Intent summary = null;
        for (int i = 0; i < 20 && (summary == null || summary.getComponent() == null
                || !ClientTransferSummaryActivity.class.getName().equals(summary.getComponent().getClassName())); i++) {
            summary = SignedInApp.nextStarted(progress);
        }
        assertEquals(ClientTransferSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The progress screen's text is checked for the completion line before the summary screen
        // is built.
        assertEquals("All your content is received", ((TextView) progress.findViewById(R.id.jK)).getText().toString());
        Activity summaryScreen = Robolectric.buildActivity(ClientTransferSummaryActivity.class, summary).setup().get();
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(summaryScreen));
        assertTrue(shown, shown.startsWith("Transfer complete Done "));
        // the photos are on this phone, the music isn't
        File received = MobileContentTransferUtils.getTransferDirectory();
        // Photo 3 lands under the app's name for it in the transfer directory; a length of 3000
        // shows its whole stream was read after the latch opened.
        assertEquals(3000, new File(received, "photos.sync-3").length());
        // Music was unchosen in the dialog, so no music file is written.
        assertFalse(new File(received, "music.sync-1").exists());
    }

    /** From the launcher and sign-in: Tools, content transfer, receive. */
    private MctTargetIntroActivity openReceive() throws Exception {
        // Signs in, opens the home screen and follows its Tools row to the intent built here.
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class,
                ContentTransferSendTest.openTools(cloud.signInToHome())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) tools.findViewById(R.id.on);
        // Row 1 of the Tools list is the content transfer entry, whose text the send test checks
        // at the same position.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Activity modes = Robolectric.buildActivity(ModeSelectionActivity.class, started(tools)).setup().get();
        // The target button picks receiving; the send test takes source_button instead.
        modes.findViewById(R.id.target_button).performClick();
        MctTargetIntroActivity intro = Robolectric.buildActivity(MctTargetIntroActivity.class, started(modes)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    /** With a voucher redeemed (the test's own preference): start, then the other phone's address and port. */
    private ClientIpAndPortEntryActivity behindTheVoucher(MctTargetIntroActivity intro) throws Exception {
        // commit() writes synchronously, so the preference is set before the click below reads it.
        app.getSharedPreferences("mct_voucher", Context.MODE_PRIVATE).edit().putBoolean("voucher_redeemed", true).commit();
        intro.findViewById(R.id.start_button).performClick();
        Intent nfc = started(intro);
        assertEquals(MctNfcTargetActivity.class.getName(), nfc.getComponent().getClassName());
        Activity nfcScreen = Robolectric.buildActivity(MctNfcTargetActivity.class, nfc).setup().get();
        // The three ways to connect are checked as one run of the screen's shown text.
        String ways = SignedInApp.shownTexts(SignedInApp.laidOut(nfcScreen));
        assertTrue(ways, ways.contains("Enter the other phone's address and port Wi-Fi options Connect the phones"));
        // no Wi-Fi here: the warning over it ends with its advice
        String warning = SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // No Wi-Fi is set up in this test, so a warning dialog covers the screen; its text must
        // end its advice and must not contain null.
        assertTrue(warning, warning.contains("Wi-Fi network and try again. "));
        assertFalse(warning, warning.contains("null"));
        nfcScreen.findViewById(R.id.ip_and_port_button).performClick();
        ClientIpAndPortEntryActivity entry = Robolectric.buildActivity(ClientIpAndPortEntryActivity.class,
                started(nfcScreen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    // Types ip and port, the port as decimal text (4444 becomes "4444"), into the screen and
    // clicks; the caller picks up the result through started intents.
    private static void connect(ClientIpAndPortEntryActivity entry, String ip, int port) {
        ((EditText) entry.findViewById(R.id.hi)).setText(ip);
        ((EditText) entry.findViewById(R.id.kJ)).setText(String.valueOf(port));
        entry.findViewById(R.id.iZ).performClick();
    }

    // Idles the main looper first so posted startActivity calls run, then takes the activity's
    // next started intent, or null if there is none; taking it removes it from the queue.
    private static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
