/*
 * Loading happens on a private handler thread. The scan task runs there, and so do the content
 * observers, which call onTableChanged. The loader gets this object as its insert listener and
 * reports back through onMediaInserted, onMediaItemInserted and onMediaItemsInserted.
 * pendingCounts is shared with callers of getMediaCounts and onItemStored, which may run on other
 * threads, so every access to it holds this object's monitor. Observers are registered at most
 * once, lazily, by the first scan or addListener.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.minonia.containers.DescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Watches the media store on a thread of its own. A change of a media table makes the loader
 * look for a newer item (told as MEDIA_INSERTED) or a lower count (MEDIA_DELETED); scan makes it
 * collect every pending item of each type (told through onMediaLoaded).
 */
@Singleton
public class LocalMediaScannerImpl implements LocalMediaScanner, MediaTableObserver.OnMediaInsertListener {

    /**
     * The order of the enum sets the order of the scan and the numbers in its progress reports.
     */
    private static final LatestMediaLoader.MediaType[] TYPES = LatestMediaLoader.MediaType.values();

    private final Context context;
    private final Log log;
    private final Handler handler;
    private final LatestMediaLoader loader;
    /**
     * Listeners are notified from the handler thread while other threads may add or remove them.
     * Iteration works on a snapshot, so a listener removed during a round of calls may still get
     * that round.
     */
    private final List<OnLocalMediaListener> listeners = new CopyOnWriteArrayList<OnLocalMediaListener>();
    /**
     * This holds one pending count per type and is read and written only under this object's
     * monitor. A type with no entry counts as zero.
     */
    private final Map<LatestMediaLoader.MediaType, Integer> pendingCounts =
            new EnumMap<LatestMediaLoader.MediaType, Integer>(LatestMediaLoader.MediaType.class);
    private boolean observing;

    @Inject
    public LocalMediaScannerImpl(Context context, Log log, LocalDescriptionFactory descriptionFactory,
            ExcludePathsHelper excludePathsHelper, LocalDescriptionHelper descriptionHelper, PathsConfig pathsConfig,
            FileFactory fileFactory) {
        this.context = context;
        this.log = log;
        // The thread is started here, and its looper backs the handler that the scan task, the
        // loader and every content observer use.
        HandlerThread thread = new HandlerThread("LocalMediaScanner");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.loader = new LatestMediaLoader(context, handler, descriptionFactory, excludePathsHelper,
                descriptionHelper, log, this, pathsConfig, fileFactory);
    }

    @Override
    public void scan() {
        // The observers are registered before the scan is posted, so changes made while it runs
        // are still heard.
        startObserving();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < TYPES.length; i++) {
                    // The true flag asks for the full load used by a scan. onTableChanged passes
                    // false.
                    loader.loadLatestId(TYPES[i], true);
                    for (OnLocalMediaListener listener : listeners) {
                        // Progress is one-based. After the first type it reports 1 of
                        // TYPES.length, and after the last type current equals total.
                        listener.onMediaScanProgress(TYPES[i], i + 1, TYPES.length);
                    }
                }
            }
        });
    }

    @Override
    public synchronized int[] getMediaCounts(LatestMediaLoader.MediaType mediaType) {
        Integer pending = pendingCounts.get(mediaType);
        // A negative stored count is clamped to zero, so -1 reports 0. The long count is cast to
        // int.
        return new int[]{pending == null ? 0 : pending, (int) Math.max(0, LatestMediaLoader.getLastCount(mediaType))};
    }

    @Override
    public void addListener(OnLocalMediaListener listener) {
        // Null listeners and duplicates are skipped, but observing still starts below.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        startObserving();
    }

    @Override
    public void removeListener(OnLocalMediaListener listener) {
        // Removing even the last listener leaves the observers registered.
        listeners.remove(listener);
    }

    @Override
    public void registerListener(OnLocalMediaListener listener) {
        addListener(listener);
    }

    @Override
    public void unregisterListener(OnLocalMediaListener listener) {
        removeListener(listener);
    }

    /** An uploaded item no longer waits. */
    @Override
    public void onItemStored(DescriptionItem item, boolean newPath) {
        // Items that are not pictures, movies or songs are ignored.
        LatestMediaLoader.MediaType type = typeOf(item);
        if (type != null) {
            addPending(type, -1);
            notifyModified(type, item, MediaModifiedState.MEDIA_UPLOADED);
        }
    }

    @Override
    public void onMediaInserted(LatestMediaLoader.MediaType type, DescriptionItem item, int count) {
        // The count argument is not used. Each inserted item raises the pending count by exactly
        // one.
        addPending(type, 1);
        notifyModified(type, item, MediaModifiedState.MEDIA_INSERTED);
    }

    @Override
    public void onMediaItemInserted(LatestMediaLoader.MediaType type, DescriptionItem item) {
        onMediaInserted(type, item, 0);
    }

    @Override
    public void onMediaItemsInserted(LatestMediaLoader.MediaType type, List<DescriptionItem> items) {
        synchronized (this) {
            // The count from a scan replaces the running total rather than adding to it. For
            // example, a pending count of 7 becomes 5 when the scan returns five items.
            pendingCounts.put(type, items.size());
        }
        // Every listener gets the same copy, so later changes to the loader's list do not reach
        // them.
        List<DescriptionItem> copy = new ArrayList<DescriptionItem>(items);
        for (OnLocalMediaListener listener : listeners) {
            listener.onMediaLoaded(type, copy);
        }
    }

    private synchronized void addPending(LatestMediaLoader.MediaType type, int delta) {
        Integer pending = pendingCounts.get(type);
        // The count never drops below zero. Pending 0 with a delta of -1 stays at 0.
        pendingCounts.put(type, Math.max(0, (pending == null ? 0 : pending) + delta));
    }

    private void notifyModified(LatestMediaLoader.MediaType type, DescriptionItem item, MediaModifiedState state) {
        for (OnLocalMediaListener listener : listeners) {
            listener.onMediaModified(type, item, state);
        }
    }

    /** Checks the type's table after a change: a newer item was inserted, or the count fell. */
    final void onTableChanged(LatestMediaLoader.MediaType type) {
        // A result of zero or more means a newer item was found, and -1 means the count fell. Any
        // other negative value changes nothing.
        long id = loader.loadLatestId(type, false);
        if (id >= 0) {
            DescriptionItem item = loader.getLatestItem(type);
            if (item != null) {
                // onMediaInserted ignores the count passed here. A null latest item produces no
                // notice.
                onMediaInserted(type, item, (int) LatestMediaLoader.getLastCount(type));
            }
        } else if (id == -1L) {
            notifyModified(type, null, MediaModifiedState.MEDIA_DELETED);
        }
    }

    /**
     * Together, the synchronized method and the flag ensure that concurrent calls to scan and
     * addListener register the three observers only once.
     */
    private synchronized void startObserving() {
        if (observing) {
            return;
        }
        observing = true;
        observe(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LatestMediaLoader.MediaType.PICTURE);
        observe(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LatestMediaLoader.MediaType.VIDEO);
        observe(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, LatestMediaLoader.MediaType.AUDIO);
    }

    private void observe(Uri uri, final LatestMediaLoader.MediaType type) {
        // The true flag also reports changes to URIs below the table's own URI. Because the
        // observer is built with the handler, onChange runs on the scanner thread.
        context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                onTableChanged(type);
            }
        });
    }

    private static LatestMediaLoader.MediaType typeOf(DescriptionItem item) {
        if (item instanceof PictureDescriptionItem) {
            return LatestMediaLoader.MediaType.PICTURE;
        } else if (item instanceof MovieDescriptionItem) {
            return LatestMediaLoader.MediaType.VIDEO;
        } else if (item instanceof SongDescriptionItem) {
            return LatestMediaLoader.MediaType.AUDIO;
        }
        // Callers treat null as an item type that is not tracked.
        return null;
    }
}
