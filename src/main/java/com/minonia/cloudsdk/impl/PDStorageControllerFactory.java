package com.minonia.cloudsdk.impl;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.DvSyncPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController;

/**
 * Lazily built controllers, one per kind, kept in static fields until reset().
 */
public class PDStorageControllerFactory {
    
    /* DV controller */
    private static IPDStorageController dvController = null;
    /* DV sync controller */
    private static IPDStorageController dvSyncController = null;
    /* OSG controller */
    private static IPDStorageController osgController = null;

    /**
     * return the default PDStorageController in function of the OSG
     * optimization
     * 
     * @param context
     * @return PDStorageController
     */
    public static IPDStorageController getController(Context context) {
        // The preference is read on every call, so switching it changes the returned controller
        // without a reset. The context is used only when a controller is first built.
        if (CloudSDK.getInstance().getPreference().getOSGOptimisation()) {
            return getOsgController(context);
        } else {
            if (dvController == null) {
                dvController = new DvPDStorageController(context);
            }
            return dvController;
        }
    }
    
    /**
     * return the DV sync PDStorageController
     * 
     * @param context
     * @return PDStorageController
     */
    public static IPDStorageController getDvSyncController(Context context) {
        if (dvSyncController == null) {
            dvSyncController = new DvSyncPDStorageController(context);
        }
        return dvSyncController;
    }

    /**
     * return the OSG PDStorageController
     * 
     * @param context
     * @return PDStorageController
     */
    public static IPDStorageController getOsgController(Context context) {
        if (osgController == null) {
            osgController = new OsgPDStorageController(context);
        }
        return osgController;
    }

    /**
     * Each built controller is reset and then cleared. The next getter call builds a new
     * controller with the context passed to that call.
     */
    public static void reset() {
        if (dvController != null) {
            dvController.reset();
            dvController = null;
        }
        if (osgController != null) {
            osgController.reset();
            osgController = null;
        }
        if (dvSyncController != null) {
            dvSyncController.reset();
            dvSyncController = null;
        }
    }
}
