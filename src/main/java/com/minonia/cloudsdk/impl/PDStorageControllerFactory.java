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

    /** Storage, transfer and repository calls go to the default controller. */
    public static IPDStorageController getStorageController(Context context) {
        return getController(context);
    }

    public static IPDStorageController getTransferController(Context context) {
        return getController(context);
    }

    public static IPDStorageController getRepositoryController(Context context) {
        return getController(context);
    }

    public static IPDStorageController createController(Context context) {
        return getController(context);
    }

    /** Items known only by their content token are objects of the OSG store. */
    public static IPDStorageController getHiddenController(Context context) {
        return getOsgController(context);
    }

    public static IPDStorageController createThumbController(Context context) {
        return getOsgController(context);
    }

    /** Local queries, browsing and synced state go to the DV sync controller and its database. */
    public static IPDStorageController getSyncController(Context context) {
        return getDvSyncController(context);
    }

    public static IPDStorageController getLocalStorageController(Context context) {
        return getDvSyncController(context);
    }

    public static IPDStorageController getBrowseController(Context context) {
        return getDvSyncController(context);
    }

    public static IPDStorageController create(Context context) {
        return getDvSyncController(context);
    }

    public static void release() {
        reset();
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
