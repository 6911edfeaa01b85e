package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A file's download action (S8): a document held down in the documents list and downloaded lands on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class FileDownloadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud, "/Work");
        CloudScreens.file(cloud, "/Work/report.pdf", "application/pdf", "%PDF-1.4 the report".getBytes("UTF-8"));
        RestoreTest.deviceWithFreeStorage();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void downloadActionPutsTheDocumentOnTheDevice() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        Intent documents = CloudScreens.drawer(home, R.string.iH);
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, documents).setup().get();
        pager.findViewById(R.id.jL).requestLayout();
        View row = CloudScreens.row(pager, R.id.iL, "report.pdf");
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        DataViewFragment page = null;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataViewFragment && f.getView() != null && f.getView().findViewById(R.id.iL) == list) {
                page = (DataViewFragment) f;
            }
        }
        // the selection's action mode, and its download item as a finger taps it
        ActionMode mode = ReflectionHelpers.getField(page, "actionMode");
        MenuItem download = mode.getMenu().findItem(R.id.ds);
        assertTrue(download.isVisible());
        ((ActionMode.Callback) ReflectionHelpers.getField(page, "modeCallback")).onActionItemClicked(mode, download);
        File downloads = new File(Environment.getExternalStorageDirectory(), "CloudDownloads");
        RestoreTest.waitForDownload(cloud, new File(downloads, "report.pdf"), "%PDF-1.4 the report".getBytes("UTF-8"));
    }
}
