/*
 * Builds an ApiConfigManager and an ApiConfigUpdater on one preferences store and one list of
 * Config objects. It feeds a client configuration through parse and apply, then reads settings
 * back from the manager. Values the configuration carries come back as parsed; other settings come
 * from defaults or from the server address string resource.
 */
package com.minonia.cloudsdk.impl.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minonia.configs.Config;
import com.minonia.storage.preferences.PreferencesEndPointImpl;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ApiConfigManagerTest {

    @Test
    public void answersFromTheAppliedConfigurationElseFromDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The updater and the manager share this preferences store.
        PreferencesEndPointImpl preferences = new PreferencesEndPointImpl(context, "sdk_test");
        LogImpl log = new LogImpl();
        // The same list goes to both objects, so the Config the test parses is the one the manager
        // reads.
        List<Config> configs = new ArrayList<Config>();
        configs.add(new Config(log, "client_credentials", 168L, 20480L));
        ApiConfigUpdater updater = new ApiConfigUpdater(log, context, configs, null, null, null, null, null, null,
                null, preferences);
        ApiConfigManager manager = new ApiConfigManager(context, context.getResources(), null, null, preferences,
                log, updater, null, null, configs);

        // what the updater does with a downloaded client configuration: parse it, then apply it
        configs.get(0).parseConfig(new ByteArrayInputStream(("<config><absDvUrl>http://dv.example/dv/</absDvUrl>"
                + "<maxUploadSizeKb>2048</maxUploadSizeKb><httpMaxAttempts>5</httpMaxAttempts></config>").getBytes("UTF-8")));
        // Applying is the step after which the manager answers with the parsed values.
        updater.getSncConfiguration().applyConfigWithWorkspace(configs.get(0), "video/mp4");

        // The retry count stays 3 even though the configuration gives httpMaxAttempts 5, while
        // getSncPriority is expected to return that 5.
        assertEquals(3, manager.getRetryCount());
        assertEquals(5, manager.getSncPriority());
        assertTrue(manager.getRetryDelay() > 0 && manager.getDefaultTimeout() >= 10);
        // getClientId answers with the parsed absDvUrl value.
        assertEquals("http://dv.example/dv/", manager.getClientId());
        // The expected page size is the parsed maxUploadSizeKb, 2048.
        assertEquals(2048, manager.getPageSize());
        // Only bounds are checked for these values, not exact defaults.
        assertTrue(manager.getMaxConcurrency() > 0 && manager.getFileLimit() > 0);
        // a service the configuration leaves out lies below the server address setting
        assertEquals(context.getString(com.minonia.android.cloudsdk.R.string.server_url) + "/cs/", manager.getPassword());
        assertTrue(manager.getBasePath(true).startsWith("http"));
    }
}
