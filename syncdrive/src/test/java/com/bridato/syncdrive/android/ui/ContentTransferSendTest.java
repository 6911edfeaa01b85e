/*
 * Drives the sending side of content transfer under Robolectric: Tools, mode choice, the scan of
 * fake content providers, the address and port screen on a simulated Wi-Fi network, the PIN, and
 * the transfer through to its end screen. The Rows provider serves fixed tables of ids and sizes
 * and also feeds the receive test, which reuses openTools and startedBy too. A second
 * TransferService engine on the same application plays the other phone; after its calls, startedBy
 * picks up the screens the transfer service starts by action. Long steps are watched by running
 * the main looper one task at a time and sleeping briefly when it is idle.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerEnd;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerPinActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ContentTransferServerTransferActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctNfcSourceActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctSourceIntroActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ModeSelectionActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ServerIpAndPortDisplayActivity;
import com.minonia.mct.sdk.content.transfer.TransferService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Content transfer, sending side: Tools, send, the scan of the phone's content with its counts, the address, port
 * and PIN for the other phone (played by a second transfer stand-in), and the transfer through to its end screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ContentTransferSendTest {

    // Created fresh for each test and stopped after it.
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
    public void scansShowsAddressAndPinAndSendsToTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each put gives a table rows with ids from 1 and these byte sizes: three photos, one
        // video, two songs, two contacts and four text messages.
        Rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000, 2000, 3000);
        Rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 50000);
        Rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 400, 600);
        Rows.put(ContactsContract.Contacts.CONTENT_URI, 0, 0);
        Rows.put(Telephony.Sms.CONTENT_URI, 0, 0, 0, 0);
        // With no sizes the MMS table exists but yields an empty cursor, unlike an unregistered
        // table, for which query returns null.
        Rows.put(Telephony.Mms.CONTENT_URI);
        // Each authority gets its own Rows instance, all reading the shared static tables.
        for (String authority : new String[] {"media", ContactsContract.AUTHORITY, "sms", "mms"}) {
            Robolectric.setupContentProvider(Rows.class, authority);
        }
        // Bound before any screen opens, so bindService to TransferService in this test returns
        // this engine.
        TransferService.Engine engine = (TransferService.Engine) Robolectric.setupService(TransferService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class), engine);

        Intent tools = openTools(cloud.signInToHome());
        ToolsActivity toolsScreen = Robolectric.buildActivity(ToolsActivity.class, tools).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) toolsScreen.findViewById(R.id.on);
        // Row 1 of the Tools list is the transfer entry; openReceive in the receive test relies on
        // the same position.
        assertEquals("Transfer content to a new device", SignedInApp.texts(rows.getAdapter().getView(1, null, rows)).trim());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent modes = shadowOf(toolsScreen).getNextStartedActivity();
        assertEquals(ModeSelectionActivity.class.getName(), modes.getComponent().getClassName());

        Activity modeScreen = Robolectric.buildActivity(ModeSelectionActivity.class, modes).setup().get();
        String choice = SignedInApp.shownTexts(SignedInApp.laidOut(modeScreen));
        assertTrue(choice, choice.contains("Send content from this phone Receive content on this phone Send or receive"));
        modeScreen.findViewById(R.id.source_button).performClick();
        Activity intro = Robolectric.buildActivity(MctSourceIntroActivity.class,
                shadowOf(modeScreen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.start_button).performClick();
        // the scan's progress, message by message, until the next screen opens
        Set<String> messages = new LinkedHashSet<String>();
        Intent next = null;
        // Runs one main-looper task per step so each dialog message is read before the next
        // replaces it; when idle it sleeps 5 ms for background work to post more, for up to 3000
        // steps.
        for (int i = 0; i < 3000 && next == null; i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
            if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
                messages.add(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
            }
            next = shadowOf(intro).getNextStartedActivity();
        }
        // The counts follow the tables: 3 photos, 1 video, 2 songs, 2 contacts and 4 SMS rows; the
        // collected messages print on failure.
        assertTrue(messages.toString(), messages.containsAll(java.util.Arrays.asList("Scanning Photos: 3 of 3",
                "Scanning Videos: 1 of 1", "Scanning Music: 2 of 2", "Scanning Contacts: 2 of 2",
                "Scanning Text messages: 4 of 4")));
        assertEquals(MctNfcSourceActivity.class.getName(), next.getComponent().getClassName());

        Activity nfc = Robolectric.buildActivity(MctNfcSourceActivity.class, next).setup().get();
        // Set before the click so the address screen finds a connected Wi-Fi network named home.
        onWifi("home");
        nfc.findViewById(R.id.ip_and_port_button).performClick();
        Activity address = Robolectric.buildActivity(ServerIpAndPortDisplayActivity.class,
                shadowOf(nfc).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String port = ((TextView) address.findViewById(R.id.kJ)).getText().toString();
        // The port shown is the bound engine's getCount() value as text.
        assertEquals(String.valueOf(engine.getCount()), port);
        // on Wi-Fi each value under its label: the address (none on a machine with loopback only), port, network
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(address)).replaceAll(" +", " ");
        // Runs of spaces are squeezed first; the address with its trailing space is optional, so
        // "IP address Port 5000 Wi-Fi network "home" " also matches.
        assertTrue(shown, shown.matches(".*IP address ([0-9.]+ )?Port " + port + " Wi-Fi network \"home\" .*"));

        // the other phone connects to the port shown and asks for a PIN, which this phone shows
        TransferService.Engine other = new TransferService.Engine(app);
        // Uses the loopback address and the shown port, parsed back to an int.
        other.addItem("p2p", "127.0.0.1", Integer.parseInt(port), true);
        other.setEntry(4, "someText", "test.PIN_CREATED");
        // startedBy waits for the intent the transfer service starts by action and makes it
        // explicit so it can be built into the PIN screen.
        Intent pinIntent = startedBy(app);
        Activity pinScreen = Robolectric.buildActivity(ContentTransferServerPinActivity.class, pinIntent).setup().get();
        String pin = ((TextView) pinScreen.findViewById(R.id.pin_text)).getText().toString();
        // Only the length is checked; the PIN is passed on as read.
        assertEquals(4, pin.length());

        // the PIN typed on the other phone opens the transfer here; the other phone takes everything
        other.setLabel(10000, pin);
        assertTrue(other.isReady());
        Intent progressIntent = startedBy(app);
        ContentTransferServerTransferActivity progress = Robolectric.buildActivity(
                ContentTransferServerTransferActivity.class, progressIntent).setup().get();
        // Each distinct text the progress title shows, in first-seen order.
        List<String> titles = new ArrayList<String>();
        TextView title = (TextView) progress.findViewById(R.id.source_transfer_title);
        other.setRunning(true);
        // Up to 600 steps; after each main-looper task the title is recorded, and peek leaves the
        // end screen's intent in the queue so it can still be taken once the loop breaks.
        for (int i = 0; i < 600 && shadowOf(progress).getNextStartedActivity() == null; i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (!titles.contains(title.getText().toString())) {
                    titles.add(title.getText().toString());
                }
            } else {
                Thread.sleep(5);
            }
            Intent end = shadowOf(progress).peekNextStartedActivity();
            if (end != null) {
                assertEquals(ContentTransferServerEnd.class.getName(), end.getComponent().getClassName());
                break;
            }
        }
        assertTrue(titles.toString(), titles.contains("Sending Photos: 3 of 3"));
        // A midway count of messages must have been seen during the run, while the final text must
        // be the completion line.
        assertTrue(titles.toString(), titles.contains("Sending Messages: 3 of 4"));
        assertEquals("All your content is sent", title.getText().toString());
        Activity end = Robolectric.buildActivity(ContentTransferServerEnd.class,
                shadowOf(progress).getNextStartedActivity()).setup().get();
        assertEquals("Transfer complete The content you chose is on the new phone. Done Other ways to transfer Reset this phone",
                SignedInApp.shownTexts(SignedInApp.laidOut(end)).trim());
    }

    /** From the home screen, the drawer's Tools row. */
    static Intent openTools(Intent home) {
        // Scans the pager's list for any row whose text is exactly Tools and clicks each such row;
        // the resulting intent is taken from the pager.
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (SignedInApp.texts(menu.getAdapter().getView(i, null, menu)).trim().equals("Tools")) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
            }
        }
        return shadowOf(pager).getNextStartedActivity();
    }

    /** The phone on a Wi-Fi network of that name. */
    static void onWifi(String ssid) {
        // The SSID goes on the WifiManager's connection info, and a connected Wi-Fi NetworkInfo is
        // added under network id 2 and made active, so Wi-Fi and connectivity queries agree.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(2), wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /** The next screen that the transfer service started by its action, made explicit as the system resolves it. */
    static Intent startedBy(Application app) throws InterruptedException {
        Intent started = null;
        // Loops up to 600 times until the next started intent has no component, meaning it was
        // started by action; explicit intents met on the way are dropped, and it sleeps 10 ms only
        // while nothing has been started.
        for (int i = 0; i < 600 && (started == null || started.getComponent() != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(started == null ? 10 : 0);
        }
        // Copies the intent and sets the component the package manager resolves for it, as the
        // system would on a real start.
        Intent explicit = new Intent(started);
        explicit.setComponent(new ComponentName(app,
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name));
        return explicit;
    }

    /**
     * The phone's content providers as far as the scan and the transfer read them: rows with an id and a size, by
     * table; a row's content is as many bytes as its size.
     */
    public static class Rows extends QueryOnlyProvider {
        /**
         * Keyed by table URI string and static, so every provider instance, and the receive test,
         * read the same rows.
         */
        static final Map<String, long[]> TABLES = new HashMap<String, long[]>();

        /**
         * Also registers one stream supplier per row under the table URI with id i+1, giving as
         * many zero bytes as the size, cast to int.
         */
        static void put(Uri table, long... sizes) {
            TABLES.put(table.toString(), sizes);
            for (int i = 0; i < sizes.length; i++) {
                final int size = (int) sizes[i];
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                        ContentUris.withAppendedId(table, i + 1), () -> new ByteArrayInputStream(new byte[size]));
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            long[] sizes = TABLES.get(uri.toString());
            if (sizes == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", MediaStore.MediaColumns.SIZE});
            for (int i = 0; i < sizes.length; i++) {
                cursor.addRow(new Object[] {i + 1, sizes[i]});
            }
            return cursor;
        }
    }
}
