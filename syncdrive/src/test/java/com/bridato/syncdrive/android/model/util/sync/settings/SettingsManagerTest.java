/*
 * Builds a SettingsManager over a Robolectric context, a real ApiConfigManager and an
 * AuthenticationManager proxy that answers every call with "token". One test checks that the URL
 * built for a settings file contains the token followed by the configured repository path, default
 * repository name and file path. The other checks the listener calls that startDownload makes when
 * there is nothing to fetch.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.LogImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings manager: the address of a settings file, and the restore's hand-over once its content is down. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsManagerTest {

    private ApiConfigManager config;
    private SettingsManager manager;

    @Before
    public void makeManager() {
        Context context = RuntimeEnvironment.getApplication();
        config = new ApiConfigManager(context,
                new ApiConfigUpdater(null, context, null, null, null, null, null, null, null), null, null);
        // Every interface method answers the string "token", so whichever getter the manager
        // calls, the value is known; a method declared with a non-String return type would throw
        // ClassCastException.
        AuthenticationManager auth = (AuthenticationManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AuthenticationManager.class}, (proxy, method, args) -> "token");
        manager = new SettingsManager(null, new LogImpl(), context, null, config, auth,
                new Converter(context, new LogImpl()));
    }

    @Test
    public void aSettingsFileIsAddressedInTheDefaultRepository() {
        String url = manager.buildUrl("/tone.mp3");

        // Passing url as the message prints the actual URL on failure. The expected substring is
        // built from the same config, so it follows any change to those values.
        assertTrue(url, url.contains("token" + config.getRepositoryPath() + config.getDefaultRepositoryName()
                + config.getFilePath()));
    }

    @Test
    public void aRestoreWithNoContentLeftHandsOverToTheSettingsRestore() {
        List<String> heard = new ArrayList<>();
        manager.startDownload(new SettingsContentDownloadManager.IRestoreSettingsActionListener() {
            public void onRestoreStarted() { heard.add("started"); }
            public void onRestoreFailed() { heard.add("failed"); }
            public void onRestoreCompleted() { heard.add("completed"); }
            public void onApplicationRestored() { heard.add("application"); }
            public void setRestoreInProgress(boolean inProgress) { heard.add("in progress " + inProgress); }
        });

        // In-progress true is expected twice, and no completed, failed, application or false
        // in-progress call is expected.
        assertEquals(Arrays.asList("started", "in progress true", "in progress true"), heard);
    }
}
