package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.widget.DrawerLayout;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.vallevel.service.DeviceService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * For the contacts jobs: the stand-ins (SignedInApp), a device with two contacts in its contacts provider
 * (DeviceContacts), on Wi-Fi and charged; the commands that the app sends to the sync layer's service run as the
 * system would run them; the way from sign-in to the contacts backup screen.
 */
final class ContactsApp {
    final SignedInApp cloud;
    /** Contacts backups that have ended (the app's own broadcast, sent on success and on failure). */
    private int backupsEnded;

    /** The stand-ins, and a device on Wi-Fi, charged, with two contacts. */
    ContactsApp() throws Exception {
        cloud = new SignedInApp();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                backupsEnded++;
            }
        }, new IntentFilter("com.bridato.syncdrive.intent.action.contacts.sync.success"));
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // a charged battery, a device on Wi-Fi, its mobile data off
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("plugged", 0));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network("MOBILE", ConnectivityManager.TYPE_MOBILE, false));
        network.setActiveNetworkInfo(network("WIFI", ConnectivityManager.TYPE_WIFI, true));
        addContact("Ada Lovelace", "+44 20 7946 0001");
        addContact("Alan Turing", "+44 20 7946 0002");
    }

    /** The device loses its network: Wi-Fi and mobile data both off. */
    void offline() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network("WIFI", ConnectivityManager.TYPE_WIFI, false));
        network.setActiveNetworkInfo(null);
    }

    void stop() {
        cloud.stop();
    }

    static NetworkInfo network(String name, int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    static void addContact(String name, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        v.clear();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, number);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Runs the commands that the app sent to the sync layer's service, as the system would. */
    void runStartedServices() {
        cloud.runStartedServices(DeviceService.class);
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        SignedInApp.waitFor(() -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /** From the home screen's drawer, the contacts row: the backup screen in contacts mode. */
    ItemsBackupScreenActivity openContacts() throws Exception {
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        // the backup that the data classes screen started has ended: a "back up now" while it runs is passed over
        waitFor(() -> backupsEnded > 0);
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) home.getWindow().getDecorView()).getChildAt(0);
        ListView menu = (ListView) drawer.findViewById(android.R.id.list);
        String label = home.getString(R.string.iG);
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (SignedInApp.texts(menu.getAdapter().getView(i, null, menu)).contains(label)) {
                row = i;
            }
        }
        assertTrue("no contacts row in the drawer", row >= 0);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, menu.getAdapter().getItemId(row));
        Intent contacts = SignedInApp.nextStarted(home);
        assertEquals(ItemsBackupScreenActivity.class.getName(), contacts.getComponent().getClassName());
        return Robolectric.buildActivity(ItemsBackupScreenActivity.class, contacts).setup().get();
    }

    /** "Back up now" on the contacts backup screen, until the sync has ended and the screen shows the count. */
    void backUpNow(ItemsBackupScreenActivity screen, int count) throws InterruptedException {
        int ended = backupsEnded;
        shadowOf(screen).clickMenuItem(R.id.sync_all_now);
        TextView shown = (TextView) screen.findViewById(R.id.items_count);
        waitFor(() -> backupsEnded > ended && String.valueOf(count).equals(shown.getText().toString()));
    }

    /** The names of the device's contacts. */
    static String deviceNames() {
        StringBuilder names = new StringBuilder();
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {StructuredName.DISPLAY_NAME}, ContactsContract.Data.MIMETYPE + "=?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE}, null);
        while (c.moveToNext()) {
            names.append(c.getString(0)).append(';');
        }
        c.close();
        return names.toString();
    }
}
