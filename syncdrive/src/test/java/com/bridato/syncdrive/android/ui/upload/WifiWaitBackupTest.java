/*
 * Uses the settings screen to choose Wi-Fi only as the backup network, then fires the backup alarm
 * on the device's default network, which is not Wi-Fi until wifiComes runs. It checks that the app
 * starts WaitForWifiService rather than SyncService. The test then runs that service, brings up
 * Wi-Fi through wifiComes, runs the sync service and reads the new picture back from the server.
 * Setup leaves two pictures on mounted external storage, and a first backup completes before the
 * network setting changes.
 */
package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.model.util.sync.WaitForWifiService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsNetworkDialog;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Backup on Wi-Fi only: the user picks "Wi-Fi only" as the backup's network; on mobile data the backup that
 * the alarm starts waits for Wi-Fi, and when Wi-Fi comes it puts the new picture on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class WifiWaitBackupTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        UploadScreens.deviceWithTwoPictures();
        // Marks storage as mounted, so the picture files count as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theBackupWaitsForWifi() throws Exception {
        Intent settings = SettingsJobTest.fromDrawer(cloud.signInToHome(), R.string.iO);
        // The first backup completes under the default network setting, before Wi-Fi only is
        // chosen.
        ScheduledBackupTest.firstBackupDone(cloud);

        // settings, network for backup: Wi-Fi only
        NabSettingsActivity screen = Robolectric.buildActivity(NabSettingsActivity.class, settings).setup().get();
        // Lets the settings list fill before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        // Every row is checked and the loop never breaks, so any row with that title is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Network for backup".equals(((SettingsRow) rows.getAdapter().getItem(i)).mTitle)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its tag, which is its own class name.
        SettingsNetworkDialog network = (SettingsNetworkDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(SettingsNetworkDialog.class.getName());
        // Takes the first radio button of the first child of the dialog's view; the next line
        // checks that it really is the Wi-Fi only choice, so a reordering fails there.
        RadioButton wifiOnly = (RadioButton) ((RadioGroup) ((ViewGroup) network.getView()).getChildAt(0)).getChildAt(0);
        assertEquals("Wi-Fi only", wifiOnly.getText().toString());
        wifiOnly.performClick();
        // In Android, button1 is a dialog's positive button.
        network.getDialog().findViewById(android.R.id.button1).performClick();
        // Runs the work the confirmation posted before the alarm fires.
        shadowOf(Looper.getMainLooper()).idle();

        // on mobile data the alarm's backup starts the service that waits for Wi-Fi, not the sync service
        ScheduledBackupTest.newPicture("three.jpg");
        ScheduledBackupTest.alarmGoesOff();
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand the intent back.
        Intent[] started = new Intent[1];
        SignedInApp.waitFor(() -> {
            // Each poll takes the next started service off the queue. A service that is neither of
            // the two is dropped, and a null intent or one with no component counts as the empty
            // name.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            String name = next == null || next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (name.equals(SyncService.class.getName()) || name.equals(WaitForWifiService.class.getName())) {
                started[0] = next;
            }
            // Polling stops at the first of the two services, so the next assertion sees which one
            // the alarm chose.
            return started[0] != null;
        });
        assertEquals(WaitForWifiService.class.getName(), started[0].getComponent().getClassName());
        // Creates the waiting service and delivers the intent once, with flags 0 and start id 1.
        Robolectric.buildService(WaitForWifiService.class, started[0]).create().startCommand(0, 1);

        // Wi-Fi comes
        wifiComes();
        // Runs the sync now that Wi-Fi is the active network.
        UploadScreens.runSyncService();
        // The file the server holds under three.jpg must read back as this text.
        assertEquals("picture three.jpg", UploadScreens.uploaded(cloud, "three.jpg"));
    }

    /** The device joins a Wi-Fi network (with an address of its own), which becomes its active network. */
    private static void wifiComes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Connection info with a network name and an address of its own, as a joined network
        // reports.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 2}));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available Wi-Fi NetworkInfo with subtype 0.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name as well, for code that checks getTypeName() rather than the type
        // number.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Registers the network under id 2 with that info.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(2), wifi);
        // Making this the active network is what a connectivity check reads as Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The broadcast carries the same info, so receivers of connectivity changes hear of the
        // switch.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Delivers the broadcast, and any work it posted to the main looper, before the sync runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
