package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.os.BatteryManager;
import android.os.Looper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Text messages and the call log backed up from the home screen's "back up now" to the stand-in message store;
 * a second backup sends only what the message state store has not yet seen.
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
            return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "sms";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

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
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // the device is on a Wi-Fi network with an address
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifiManager).setConnectionInfo(wifi);
        wifiManager.setWifiEnabled(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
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
        call.put(CallLog.Calls.NEW, 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);

        // the first backup after sign-in starts by itself
        MainMenuActivity main = openHome(cloud.signInToHome());
        // on Wi-Fi too, and each network the device reports has its type name (Robolectric leaves some nameless)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(2), wifiNetwork);
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            if (network.getTypeName() == null) {
                ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
        }
        runStartedBackup();
        String stored = waitForMessages(3);
        assertTrue(stored, stored.contains("+15550001") && stored.contains("see you at noon"));
        assertTrue(stored, stored.contains("+15550002") && stored.contains("on my way"));
        assertTrue(stored, stored.contains("+15550003") && stored.contains("<duration>42</duration>"));

        // a new message since: the second backup sends that one only
        sms(resolver, "+15550004", 1700000300000L, 1, "thanks");
        backUpNow(main);
        stored = waitForMessages(4);
        assertTrue(stored, stored.contains("thanks"));
    }

    /** The drawer's Home row. */
    private static MainMenuActivity openHome(Intent home) {
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        menu.performItemClick(adapter.getView(0, null, menu), 0, adapter.getItemId(0));
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    /** The home screen menu's "back up now"; runs the backup service that it starts. */
    private static void backUpNow(MainMenuActivity main) throws Exception {
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        MenuItem backUp = menu.findItem(R.id.sync_all_now);
        assertTrue(backUp.isVisible());
        main.onOptionsItemSelected(backUp);
        runStartedBackup();
    }

    /** Runs the backup service that the app started (Robolectric only records the start). */
    private static void runStartedBackup() throws Exception {
        Intent service = null;
        for (int i = 0; i < 200 && (service == null || service.getComponent() == null
                || !SyncService.class.getName().equals(service.getComponent().getClassName())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(SyncService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
    }

    /** The user's messages on the stand-in once it holds that many (30 s at most). */
    private String waitForMessages(int count) throws Exception {
        String stored = "";
        for (int i = 0; i < 300 && stored.split("<message>", -1).length - 1 != count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            stored = cloud.call("GET", "/mm/messages?limit=50", cloud.token, null);
        }
        assertEquals(stored, count, stored.split("<message>", -1).length - 1);
        return stored;
    }
}
