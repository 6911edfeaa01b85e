package com.att.android.digitallocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;

import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.model.StreamItem;
import com.att.android.digitallocker.views.PageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An item deleted from the middle of the Home tab's latest uploads: the page dots stay on the item that now shows there. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeleteKeepsPageTest {
    private SignedInLocker locker;

    @Before
    public void start() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the gallery selects as on a device
        locker = new SignedInLocker();
    }

    @After
    public void stop() {
        locker.stop();
    }

    @Test
    public void deletingAMiddleItemKeepsThePageOnTheItemShown() throws Exception {
        locker.server.putFile("user@example.com", "first.png", TestFiles.png(0x3366cc));
        locker.server.putFile("user@example.com", "second.png", TestFiles.png(0x33cc66));
        locker.server.putFile("user@example.com", "third.png", TestFiles.png(0xcc6633));
        locker.signIn();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(locker.app, HomeActivity.class)).setup().get();
        Gallery gallery = home.getWindow().getDecorView().findViewById(R.id.gallery);
        SignedInLocker.waitFor(() -> gallery.getAdapter().getCount() == 3);
        SignedInLocker.laidOut(home);
        gallery.setSelection(1);
        SignedInLocker.laidOut(home);
        shadowOf(Looper.getMainLooper()).idle();
        String middle = ((StreamItem) gallery.getSelectedItem()).getBscaFile().getName();
        PageView pages = home.findViewById(R.id.pageView);
        assertEquals(1, pages.getCurrentPage());

        // a long press on the item, the menu's delete, then the confirmation's yes
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(), 1, 1);
        home.findViewById(R.id.contextualMenuDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        SignedInLocker.waitFor(() -> !locker.server.fileNames("user@example.com").contains(middle) && pages.getPageCount() == 2);
        SignedInLocker.laidOut(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, locker.server.fileNames("user@example.com").size());
        // the gallery stays on the second place, where the third item now shows, and so do the dots
        assertEquals(Arrays.asList(1, 1), Arrays.asList(gallery.getSelectedItemPosition(), pages.getCurrentPage()));
    }
}
