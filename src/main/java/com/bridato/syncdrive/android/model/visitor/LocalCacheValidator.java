package com.bridato.syncdrive.android.model.visitor;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.minonia.containers.DescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.ValueLoadRequest;

import java.io.File;

/**
 * Looks for a local copy of a cloud item: its own local path first, else the path that the
 * thumbnail cache's value index keeps under the item's content token (downloads save it there).
 * The listener hears, on the main thread, either that the copy is ready (the item's local path is
 * then set) or that there is none. The cache holds its listener weakly, so callers keep the
 * validator until one of the two answers arrives.
 */
public class LocalCacheValidator implements ThumbnailCacheManager.OnLoadResponseListener {

    /** Told whether a local copy of the item was found. */
    public interface LocalCacheValidatorListener {
        void onValidationCompleted(int id, DescriptionItem item, Object callbackData);

        void onValidationFailed(DescriptionItem item, Object callbackData);
    }

    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final TypeRecognizationUtils typeRecognizationUtils;
    private final LocalCacheValidatorListener listener;
    private final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object callbackData;
    private boolean localPathOnly;
    private DescriptionItem item;

    public LocalCacheValidator(ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            TypeRecognizationUtils typeRecognizationUtils, LocalCacheValidatorListener listener, int id) {
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.typeRecognizationUtils = typeRecognizationUtils;
        this.listener = listener;
        this.id = id;
    }

    /** Handed back unchanged with the answer. */
    public final void setCallbackData(Object callbackData) {
        this.callbackData = callbackData;
    }

    /** Images are then looked up only among full downloads, not among previews. */
    public final void setLocalPathOnly(boolean localPathOnly) {
        this.localPathOnly = localPathOnly;
    }

    /** Validates with the value type that the item's extension maps to. */
    public final void validate(DescriptionItem item) {
        validateItem(item, typeRecognizationUtils.getValueType(item.getExtension()));
    }

    public final void validateItem(DescriptionItem item, ValueLoadRequest.ValueType valueType) {
        this.item = item;
        if (fileExists(item.getLocalFilePath())) {
            notifyResult(item.getLocalFilePath());
        } else if (TextUtils.isEmpty(item.getContentToken())) {
            notifyResult(null);
        } else {
            // the cache manager first: a request takes its cache key from the manager's key mapper
            ThumbnailCacheManager cacheManager = thumbnailCacheManagerProvider.getThumbnailCacheManager();
            ValueLoadRequest request = new ValueLoadRequest(item.getContentToken(), valueType,
                    ValueLoadRequest.ValueRequestMode.GET, null, this);
            if (localPathOnly) {
                request.setCheckType(ValueLoadRequest.ImageValueCheckType.LOCAL_PATH_ONLY);
            }
            cacheManager.loadAsync(request);
        }
    }

    private static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    private void notifyResult(final String localPath) {
        final DescriptionItem validated = item;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fileExists(localPath)) {
                    validated.setLocalFilePath(localPath);
                    listener.onValidationCompleted(id, validated, callbackData);
                } else {
                    listener.onValidationFailed(validated, callbackData);
                }
            }
        });
    }

    @Override
    public final void onValueLoaded(ThumbnailCacheManager.LoadRequest request, String value) {
        notifyResult(value);
    }

    @Override
    public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable error) {
        notifyResult(null);
    }

    @Override
    public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
    }

    @Override
    public final Drawable processDrawable(Drawable drawable, ThumbnailCacheManager.LoadRequest request) {
        return drawable;
    }
}
