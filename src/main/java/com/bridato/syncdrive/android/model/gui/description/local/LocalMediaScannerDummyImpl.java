/*
 * Every method here does nothing except getMediaCounts, which reports zero for both values.
 * Registered listeners are therefore never called, and no media tables are watched.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.minonia.containers.DescriptionItem;

import javax.inject.Inject;

/** For the stand-alone content transfer build, which backs nothing up: nothing is ever pending. */
public class LocalMediaScannerDummyImpl implements LocalMediaScanner {

    @Inject
    public LocalMediaScannerDummyImpl() {
    }

    @Override
    public void scan() {
    }

    @Override
    public int[] getMediaCounts(LatestMediaLoader.MediaType mediaType) {
        // A new array is built on each call in the order {pending, on device}. A caller that
        // changes it affects no one else.
        return new int[]{0, 0};
    }

    @Override
    public void addListener(OnLocalMediaListener listener) {
    }

    @Override
    public void removeListener(OnLocalMediaListener listener) {
    }

    @Override
    public void registerListener(OnLocalMediaListener listener) {
    }

    @Override
    public void unregisterListener(OnLocalMediaListener listener) {
    }

    @Override
    public void onItemStored(DescriptionItem item, boolean newPath) {
    }
}
