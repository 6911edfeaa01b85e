package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Documents (S6): from the drawer, the user's documents by name, and no pictures among them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class DocumentsTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/report.pdf", "application/pdf", "%PDF-1.4".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/beach.png", "image/png", CloudScreens.png());
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void listsTheDocuments() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Intent documents = CloudScreens.drawer(home, R.string.iH);
        assertEquals("DOCUMENT", documents.getStringExtra("adapter_type"));
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, documents).setup().get();
        pager.findViewById(R.id.jL).requestLayout();
        CloudScreens.row(pager, R.id.iL, "report.pdf");
        assertFalse(SignedInApp.texts(pager.findViewById(R.id.iL)).contains("beach.png"));
    }
}
