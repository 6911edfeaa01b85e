/*
 * Bridges the local media scanner's listener events to a single onMediaChanged callback. start()
 * adds this object to the scanner's listeners and stop() removes it. Scan progress reports are the
 * only events forwarded; modified and loaded notifications and onChange do nothing.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader;
import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner.MediaModifiedState;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner.OnLocalMediaListener;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

public class MediaScannerObserver extends Observer implements LocalMediaScanner.OnLocalMediaListener {
    final MediaScannerObserver.Callback callback;
    final LocalMediaScanner mediaScanner;
    static final String tag;

    static {
        tag = MediaScannerObserver.class.getSimpleName();
    }

    public MediaScannerObserver(Context context, LocalMediaScanner localMediaScanner, MediaScannerObserver.Callback callback, Log log) {
        super(context, log);
        this.mediaScanner = localMediaScanner;
        this.callback = callback;
    }

    @Override
    protected final void onRegister() {
        this.mediaScanner.addListener(this);
    }

    /**
     * removeListener pairs with addListener in onRegister. The base onUnregister would call
     * unregisterContentObserver, which this observer is never registered with.
     */
    @Override
    protected final void onUnregister() {
        this.mediaScanner.removeListener(this);
    }

    @Override
    public final void onMediaScanProgress(LatestMediaLoader.MediaType mediaType, int current, int total) {
        // Every progress report triggers one callback call, whatever the media type or the current
        // and total counts. For example, a scan reporting each of 50 items yields 50
        // onMediaChanged calls.
        MediaScannerObserver.Callback callback = this.callback;
        Utils.containerTypeFor(mediaType);
        callback.onMediaChanged();
    }

    @Override
    public final void onMediaModified(LatestMediaLoader.MediaType mediaType, DescriptionItem descriptionItem, LocalMediaScanner.MediaModifiedState state) {
    }

    @Override
    public final void onMediaLoaded(LatestMediaLoader.MediaType mediaType, List<DescriptionItem> list) {
    }

    @Override
    public void onChange(boolean selfChange) {
    }

    public interface Callback {
        void onMediaChanged();
    }
}
