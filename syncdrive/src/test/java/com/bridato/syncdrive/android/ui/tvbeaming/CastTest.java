package com.bridato.syncdrive.android.ui.tvbeaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.PlayNowActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.musicplayer.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * TV beaming with the Cast stand-in: the music player screen, opened from the music screen after the user's songs
 * were queued, shows the cast button, and choosing it hands playback over to the music service's TV player, which,
 * with no TV, ends in the app's warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class CastTest {

    private SignedInApp cloud;
    /** The actions that the music service was run on. */
    private final List<String> played = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, "ID3 song")
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>song.mp3</name>"
                + "<parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                + "<systemAttribute name=\"Mime-Type\">audio/mpeg</systemAttribute></file></files>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void thePlayerScreenShowsTheCastButtonWhichEndsInTheWarningWithNoTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        menu.performItemClick(adapter.getView(2, null, menu), 2, adapter.getItemId(2));
        MusicViewPager music = Robolectric.buildActivity(MusicViewPager.class, shadowOf(pager).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "play current list" queues the user's song in the music service
        shadowOf(music).clickMenuItem(R.id.dz);
        ServiceController<MusicService> player = Robolectric.buildService(MusicService.class).create();
        SignedInApp.waitFor(() -> run(app, player).contains("PLAY_SONG_BY_HASHCODE"));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                player.get().onBind(new Intent(app, MusicService.class)));

        // the song is handed to the device's player once its source is looked up
        java.lang.reflect.Field source = MusicService.class.getDeclaredField("player");
        source.setAccessible(true);
        SignedInApp.waitFor(() -> get(source, player.get()) != null);
        shadowOf(music).clickMenuItem(R.id.kD);
        PlayNowActivity playNow = Robolectric.buildActivity(PlayNowActivity.class, shadowOf(music).getNextStartedActivity())
                .setup().get();
        assertEquals("Cast", shadowOf(playNow).getOptionsMenu().findItem(R.id.cast_menu_item).getTitle().toString());
        shadowOf(playNow).clickMenuItem(R.id.cast_menu_item);
        assertEquals(true, run(app, player).contains("ACTION_TOGGLE_MEDIA_PLAYER"));
        // no TV ever connects: the song handed to the cast player ends in the app's warning
        Intent warning = shadowOf(app).getNextStartedActivity();
        while (warning != null && !WarningActivity.class.getName().equals(warning.getComponent().getClassName())) {
            warning = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(app.getString(R.string.vr), warning.getStringExtra("TITLE_FULL"));
    }

    private static Object get(java.lang.reflect.Field field, Object of) {
        try {
            return field.get(of);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the music service on what the app started of it since the last call; all the actions it ran on. */
    private String run(Application app, ServiceController<MusicService> player) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && MusicService.class.getName().equals(started.getComponent().getClassName())
                    && started.getAction() != null) {
                player.withIntent(started).startCommand(0, played.size() + 1);
                played.add(started.getAction().substring(started.getAction().lastIndexOf('.') + 1));
            }
        }
        return played.toString();
    }
}
