/*
 * Tests LocalCacheValidator with a ThumbnailCacheManager proxy that acts only as a value index.
 * The proxy takes the ValueLoadRequest passed as the first argument, looks up its key in the index
 * map, and answers the request's listener with the stored path or a failure. The validator's
 * listener appends "ok id data path" or "missing data" to answers. A ten-byte file in the cache
 * directory stands for an existing local copy, and results are expected only after the main looper
 * is idled.
 */
package com.bridato.syncdrive.android.model.visitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Finding the local copy of a cloud item through the thumbnail cache's value index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCacheValidatorTest {
    /** Value index of the fake thumbnail cache: content token to local path. */
    private final Map<String, String> index = new HashMap<String, String>();
    private final StringBuilder answers = new StringBuilder();
    private File file;
    private LocalCacheValidator validator;

    @Before
    public void setUp() throws Exception {
        // the mapper the real manager installs when it is made; the proxy below stands in for it
        java.lang.reflect.Field keyMapper = ThumbnailCacheManagerImpl.class.getDeclaredField("keyMapper");
        // Access checks are bypassed to set the static field; as a static field, it stays set for
        // the rest of the class loader's life.
        keyMapper.setAccessible(true);
        keyMapper.set(null, new com.minonia.thumbnails.FileContentMapper());
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[10]);
        out.close();
        // Every call on the proxy, whatever its method, is handled as a value load with args[0]
        // cast to ValueLoadRequest. The listener is answered synchronously, and null is returned.
        final ThumbnailCacheManager manager = (ThumbnailCacheManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ThumbnailCacheManager.class}, (proxy, method, args) -> {
                    ThumbnailCacheManagerImpl.ValueLoadRequest request = (ThumbnailCacheManagerImpl.ValueLoadRequest) args[0];
                    String value = index.get(request.getKey());
                    if (value != null) {
                        request.getListener().onValueLoaded(request, value);
                    } else {
                        request.getListener().onLoadFailed(request, new Exception("none"));
                    }
                    return null;
                });
        ThumbnailCacheManagerProvider provider = () -> manager;
        // The trailing 7 is the id handed back in onValidationCompleted, and setCallbackData("x")
        // supplies the data given to both callbacks. That is why the expected strings read "ok 7
        // x" and "missing x".
        validator = new LocalCacheValidator(provider, null, new LocalCacheValidator.LocalCacheValidatorListener() {
            public void onValidationCompleted(int id, DescriptionItem item, Object data) {
                answers.append("ok ").append(id).append(' ').append(data).append(' ').append(item.getLocalFilePath());
            }

            public void onValidationFailed(DescriptionItem item, Object data) {
                answers.append("missing ").append(data);
            }
        }, 7);
        validator.setCallbackData("x");
    }

    private DescriptionItem item(String token, String localPath) {
        DescriptionItem item = new PictureDescriptionItem();
        item.setContentToken(token);
        item.setLocalFilePath(localPath);
        return item;
    }

    @Test
    public void ownLocalFileAnswersOnTheMainThread() {
        validator.validateItem(item(null, file.getPath()), ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE);
        // Nothing is answered before the looper runs, even though the local file exists, because
        // the result is posted to the main thread.
        assertEquals("", answers.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok 7 x " + file.getPath(), answers.toString());
    }

    @Test
    public void pathFromTheValueIndexIsSetOnTheItem() {
        // The item has only a content token, and "tok" maps to the existing file, so the validator
        // is expected to copy that path onto the item.
        index.put("tok", file.getPath());
        DescriptionItem item = item("tok", null);
        validator.validateItem(item, ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getPath(), item.getLocalFilePath());
    }

    @Test
    public void staleOrUnknownEntriesAreMissing() {
        // The first item's token leads to a file that does not exist, and the second item has
        // neither token nor path. Both end as missing, in call order.
        index.put("old", new File(file.getParent(), "gone.jpg").getPath());
        validator.validateItem(item("old", null), ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE);
        validator.validateItem(item(null, null), ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("missing xmissing x", answers.toString());
    }
}
