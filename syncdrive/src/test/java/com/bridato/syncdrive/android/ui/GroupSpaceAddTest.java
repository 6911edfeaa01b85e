package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * S10: a group space that ann already has on the server is listed after sign-in; its screen's add item, source
 * "Photos & videos", opens the device gallery to upload into the group space's repository.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceAddTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.familyGroupSpace(cloud);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theAddItemOfAListedGroupSpaceOpensTheGalleryForItsRepository() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        // the add item and its first source
        shadowOf(browse).clickMenuItem(R.id.n);
        shadowOf(Looper.getMainLooper()).idle();
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK);
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        Intent gallery = SignedInApp.nextStarted(browse);
        assertEquals(GridActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("MODE", 0));
        assertEquals("Family", ((IPDRepositoryKey) gallery.getSerializableExtra(browse.getString(R.string.hN))).getName());
        assertEquals("Family", gallery.getStringExtra(browse.getString(R.string.hO)));
    }
}
