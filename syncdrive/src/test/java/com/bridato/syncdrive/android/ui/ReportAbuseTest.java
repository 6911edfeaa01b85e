package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S15: a file that another user shared with ann is reported as abusive, from the app's list of shares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ReportAbuseTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // bob shares a file with ann, as his own client does
        cloud.server.addUser("bob", "pw");
        String bob = cloud.call("POST", "/atp/oauth2/sessions", null, "grant_type=password&username=bob&password=pw")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        cloud.call("POST", "/cs/user/lcid-bob/shares", bob, "<share xmlns=\"http://cloud.share.bridato.com/ns/1.0\">"
                + "<name>party</name><visibility>private</visibility><notificationMessage>look</notificationMessage>"
                + "<member><email>ann</email></member><resource><name>flyer.jpg</name><type>file</type>"
                + "<mimeType>image/jpeg</mimeType><location>http://127.0.0.1:8080/dv/flyer.jpg</location><size>5</size></resource></share>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void reportsASharedFile() throws Exception {
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == R.string.iP) {
                row = i;
            }
        }
        drawer.performItemClick(null, row, R.string.iP);
        GridListViewPager shares = Robolectric.buildActivity(GridListViewPager.class, SignedInApp.nextStarted(home)).setup().get();
        ((android.support.v4.view.ViewPager) shares.findViewById(R.id.jL)).setCurrentItem(1, false);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        for (Fragment page : shares.getSupportFragmentManager().getFragments()) {
            System.out.println("page " + page + " " + page.getArguments() + " " + page.getUserVisibleHint() + " " + (page.getView() == null ? null : SignedInApp.texts(page.getView())));
        }
    }
}
