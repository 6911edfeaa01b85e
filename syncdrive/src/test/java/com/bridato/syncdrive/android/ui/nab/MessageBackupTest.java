/*
 * Drives a full message backup. Text messages and a call are placed in in-memory telephony
 * providers, and sign-in starts the first backup. The test then reads the server's message list
 * until it holds all three. Next it adds one more text message, waits for the home screen's
 * back-up-now menu item to become visible and selects it. Finally it checks that the list grows to
 * four and holds the new text once. Robolectric does not run started services by itself, so every
 * wait loop runs them before looking at the result.
 */
package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.vallevel.service.DeviceService;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Text messages and the call log backed up to the stand-in message store by the backup that sign-in starts; the
 * home screen's "back up now" then sends only what the message state store has not yet seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class MessageBackupTest {

    /** The device's text messages and call log, as the telephony providers keep them, in memory. */
    public static class DeviceLogs extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER,"
                    + " date_sent INTEGER, type INTEGER, read INTEGER, body TEXT)");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, new INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            // The table follows the URI's authority: the call log authority selects calls and any
            // other, such as sms, selects sms. This lets one class serve both registrations in the
            // test.
            return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "sms";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; db.insert returns -1 when the insert
            // fails, and that value then ends up in the returned URI.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ContactsApp device;

    @Before
    public void startServer() throws Exception {
        device = new ContactsApp();
    }

    @After
    public void stopServer() {
        device.stop();
    }

    // Type 1 is a received message and 2 a sent one, as in the platform's SMS provider. The date
    // is in epoch milliseconds and doubles as the sent date, and every message is marked read.
    private static void sms(ContentResolver resolver, String address, long date, int type, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", date);
        values.put("date_sent", date);
        values.put("type", type);
        values.put("read", 1);
        values.put("body", body);
        resolver.insert(Uri.parse("content://sms"), values);
    }

    @Test
    public void backsUpMessagesAndCallsThenOnlyWhatIsNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a Wi-Fi network with an address, two text messages and a call
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifiManager).setConnectionInfo(wifi);
        wifiManager.setWifiEnabled(true);
        Robolectric.setupContentProvider(DeviceLogs.class, "sms");
        Robolectric.setupContentProvider(DeviceLogs.class, CallLog.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        sms(resolver, "+15550001", 1700000000000L, 1, "see you at noon");
        sms(resolver, "+15550002", 1700000100000L, 2, "on my way");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15550003");
        call.put(CallLog.Calls.DATE, 1700000200000L);
        call.put(CallLog.Calls.DURATION, 42);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        // NEW set to 0 marks the call as already seen in the call log.
        call.put(CallLog.Calls.NEW, 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);

        // the first backup after sign-in starts by itself
        MainMenuActivity main = openHome(device.cloud.signInToHome());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on, connectivity reports a connected Wi-Fi network as the active one, before
        // the waits below run any started service.
        NetworkInfo wifiNetwork = ContactsApp.network("WIFI", ConnectivityManager.TYPE_WIFI, true);
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(2), wifiNetwork);
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        // Three items: the two text messages and the call.
        String stored = backedUp(3);
        assertTrue(stored, stored.contains("<sender>+15550001</sender>") && stored.contains("see you at noon"));
        assertTrue(stored, stored.contains("<recipient>+15550002</recipient>") && stored.contains("on my way"));
        assertTrue(stored, stored.contains("+15550003") && stored.contains("<duration>42</duration>"));
        // The first message's epoch-millisecond date must come back as an ISO-8601 timestamp
        // inside its sent element.
        assertTrue(stored, stored.contains("<sent>2023-11-14T22:13:20"));

        // a new message since: "back up now" sends that one only
        sms(resolver, "+15550004", 1700000300000L, 1, "thanks");
        // A PopupMenu supplies an empty Menu object, which the activity's own onCreateOptionsMenu
        // then fills.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        MenuItem backUp = menu.findItem(R.id.sync_all_now);
        // Each round first runs the started services and then prepares the menu again. It stops
        // only once onPrepareOptionsMenu leaves the back-up-now item visible.
        SignedInApp.waitFor(() -> {
            runBackups();
            main.onPrepareOptionsMenu(menu);
            return backUp.isVisible();
        });
        main.onOptionsItemSelected(backUp);
        stored = backedUp(4);
        // Split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences. One thanks gives two parts; a resent message would give three.
        assertEquals(stored, 1, stored.split("thanks", -1).length - 1);
    }

    /** The drawer's Home row. */
    private static MainMenuActivity openHome(Intent home) {
        // The main looper is idled after setup so that work posted during setup has run before the
        // drawer list is read.
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        // Row 0 is clicked with a view made by the adapter for that position and with its item id,
        // as a touch on the row would pass them.
        menu.performItemClick(adapter.getView(0, null, menu), 0, adapter.getItemId(0));
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    /** Runs the backup and the contacts sync that the app started, as the system would. */
    private void runBackups() {
        device.cloud.runStartedServices(SyncService.class, DeviceService.class);
    }

    /** The user's messages on the stand-in once it holds that many, the backup services run as the system would. */
    private String backedUp(int count) throws Exception {
        // A one-element array holds the response because a lambda can only capture effectively
        // final locals.
        String[] stored = {""};
        SignedInApp.waitFor(() -> {
            runBackups();
            try {
                stored[0] = device.cloud.call("GET", "/mm/messages?limit=50", device.cloud.token, null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The message count is the number of <message> tags, found with split and limit -1 so
            // that a tag at the very end still counts. The wait ends only on an exact match, so
            // more items than expected keep it waiting.
            return stored[0].split("<message>", -1).length - 1 == count;
        });
        return stored[0];
    }
}
