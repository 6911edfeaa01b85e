package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

/**
 * Common ground of the endpoints that the screens ask for data.
 */
public interface EndPoint {

    /** Whether a query may be answered from the list cache. */
    enum CacheMode {
        DEFAULT
    }

    /** The caller no longer needs the answers it asked for. */
    void release();
}
