package com.minonia.thumbnails;

import android.app.Application;
import android.content.Context;

import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.LogImpl;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The value index of the thumbnails on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileIndexerCacheTest {

    @Test
    public void removeOnAClosedCacheDoesNotThrow() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceProperties properties = (DeviceProperties) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceProperties.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == long.class ? 1L << 20 : type == int.class ? (Object) 8
                            : type == float.class ? (Object) 1f : type == boolean.class ? (Object) false : null;
                });
        LogImpl log = new LogImpl();
        FileIndexerCache cache = new FileIndexerCache(properties, log,
                new DataStorage(log, context, null, null, null, null, null, null, null, null));
        cache.putEntry("k", "/a.jpg");
        cache.closeDiskCache();
        cache.removeEntry("k");
    }
}
