package com.bridato.syncdrive.android.ui.util;

import android.content.res.Resources;
import android.util.SparseIntArray;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads dimensions from the resources once and keeps them, since list adapters and visitors ask
 * for the same few values on every row they bind.
 */
@Singleton
public class ResourcesHelper {

    private final Resources resources;
    private final SparseIntArray dimensionPixelSizes = new SparseIntArray();

    @Inject
    public ResourcesHelper(Resources resources) {
        this.resources = resources;
    }

    public synchronized int getDimensionPixelSize(int id) {
        int index = dimensionPixelSizes.indexOfKey(id);
        if (index >= 0) {
            return dimensionPixelSizes.valueAt(index);
        }
        int size = resources.getDimensionPixelSize(id);
        dimensionPixelSizes.put(id, size);
        return size;
    }
}
