/*
 * Checks the storage usage text on two screens against what a local server reports. Setup creates
 * a repository, uploads one content blob and files it as notes.bin. The test then signs in, reads
 * the home screen's meter and the settings screen's line, and compares each to a fixed string.
 * Each test gets a fresh SignedInApp, which is stopped afterwards.
 */
package com.bridato.syncdrive.android.ui.storage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen's storage meter and the settings screen's storage line: what the user keeps on the server against
 * the storage the server allows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class StorageMeterTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // 3 MB of ann's in the cloud, put there as any client does
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // 3 * 1024 * 1024 = 3,145,728 NUL characters make up the upload. On a one-line response,
        // the regex keeps only the text between <contentToken> and the next '<', which the file
        // entry below needs to point at the uploaded content.
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, new String(new char[3 * 1024 * 1024]))
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>notes.bin</name>"
                + "<parentPath>/</parentPath><contentToken>" + content + "</contentToken></file></files>");
    }

    @After
    public void stopServer() {
        // Stops the server built in startServer so the next test can start its own.
        cloud.stop();
    }

    @Test
    public void showsUsedAndTotalFromTheServer() throws Exception {
        Intent signedIn = cloud.signInToHome();
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, signedIn).setup().get();
        TextView meter = (TextView) home.findViewById(R.id.storage_meter_container).findViewById(R.id.ny);
        // The meter fills in after a server round trip, so the test waits until it has any text
        // rather than reading it right after setup.
        SignedInApp.waitFor(() -> meter.getText().length() > 0);
        // 3 MB of 5 GB is 3 / 5120 ≈ 0.06%, which shows as 0%; the home meter writes the used size
        // with one decimal.
        assertEquals("3.0 MB of 5 GB used (0%)", meter.getText().toString());

        // the settings screen's storage line, from the drawer
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class,
                SettingsJobTest.fromDrawer(signedIn, R.string.iO)).setup().get();
        TextView line = (TextView) settings.findViewById(R.id.ny);
        SignedInApp.waitFor(() -> line.isShown() && line.getText().length() > 0);
        // Same usage as above, but this line writes the used size without a decimal ("3 MB"
        // against "3.0 MB").
        assertEquals("3 MB of 5 GB used (0%)", line.getText().toString());
    }
}
