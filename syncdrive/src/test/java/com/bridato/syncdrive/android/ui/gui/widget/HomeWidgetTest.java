package com.bridato.syncdrive.android.ui.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncService;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: after sign-in the app's home screen tells it the user's counts, and its buttons, labelled
 * with what they open, open those screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class, HomeWidgetTest.WidgetHost.class})
public class HomeWidgetTest {

    /** As the system does: an update for the widget's provider goes to each of its instances. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passes the update to the id-based overload with every id placed for the provider, so
            // the view from getViewFor shows updates the app sends by provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The repository is named SyncDrive, the name that the file calls below post into.
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // One image/png file and one audio/mpeg file give the 1 and 1 that the counts check
        // expects.
        for (String[] file : new String[][] {{"beach.png", "image/png"}, {"song.mp3", "audio/mpeg"}}) {
            // The upload's reply is cut down to the text of its contentToken element, which the
            // file record then points at.
            String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, file[0])
                    .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
            cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>" + file[0]
                    + "</name><parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                    + "<systemAttribute name=\"Mime-Type\">" + file[1] + "</systemAttribute></file></files>");
        }
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsAndItsButtonsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placed before sign-in, so the instance exists when the app sends its update.
        int id = widgets.createWidget(HomeWidget.class, R.layout.bI);
        Intent home = cloud.signInToHome();
        // the system syncs the app's account: its sync service fills the vault that the home screen counts
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        // The sync adapter is read from SyncService's private field, and its onPerformSync is
        // called directly with the authority formed from the package name plus
        // .cloudsdk.vault.sync.
        Field syncAdapter = SyncService.class.getDeclaredField("syncAdapter");
        syncAdapter.setAccessible(true);
        ((AbstractThreadedSyncAdapter) syncAdapter.get(Robolectric.setupService(SyncService.class))).onPerformSync(account,
                new Bundle(), app.getPackageName() + ".cloudsdk.vault.sync", null, new SyncResult());
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        // Clicks row 0 of the list; the Activity it starts is then built as MainMenuActivity.
        menu.performItemClick(adapter.getView(0, null, menu), 0, adapter.getItemId(0));
        Intent main = shadowOf(pager).getNextStartedActivity();
        Robolectric.buildActivity(MainMenuActivity.class, main).setup();
        View widget = widgets.getViewFor(id);
        // The counts are read only once pQ shows, the sign that the update has reached the widget.
        SignedInApp.waitFor(() -> widget.findViewById(R.id.pQ).getVisibility() == View.VISIBLE);
        // the picture and the song on the server, no documents, no contacts backed up
        assertEquals("1 1 0 0", text(widget, R.id.nN) + " " + text(widget, R.id.nM) + " " + text(widget, R.id.nL) + " "
                + text(widget, R.id.nK));

        String[] labels = new String[5];
        String[] screens = new String[5];
        // The order here fixes the order of the two expected lists below.
        int[] buttons = {R.id.pT, R.id.pS, R.id.pP, R.id.pO, R.id.pU};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = (TextView) widget.findViewById(buttons[i]);
            labels[i] = button.getText().toString();
            button.performClick();
            // Idles the main looper so the click's work finishes before the started Activity is
            // read from the application's queue.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Keeps the text after the last dot of the class name, plus the adapter_type extra. A
            // start of GridListViewPager with GALLERY gives "GridListViewPager GALLERY", and a
            // missing extra shows as null.
            screens[i] = next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("adapter_type");
        }
        assertEquals(Arrays.asList("Photos & videos", "Music", "Documents", "Contacts", "Shared"), Arrays.asList(labels));
        assertEquals(Arrays.asList("GridListViewPager GALLERY", "MusicViewPager SONG", "GridListViewPager DOCUMENT",
                "ItemsBackupScreenActivity CONTACTS", "GridListViewPager SHARE"), Arrays.asList(screens));
    }
}
