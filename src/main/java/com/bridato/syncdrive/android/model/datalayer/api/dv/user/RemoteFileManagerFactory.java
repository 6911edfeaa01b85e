package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;

/**
 * Creates a RemoteFileManager that reports its transfers to the given callback.
 */
public interface RemoteFileManagerFactory {

    RemoteFileManager create(TransportCallback transportCallback, boolean syncEnabled, boolean backupEnabled,
                             boolean cacheEnabled);

    /** The same as create. */
    RemoteFileManager createRemoteFileManager(TransportCallback transportCallback, boolean syncEnabled,
                                              boolean backupEnabled, boolean cacheEnabled);
}
