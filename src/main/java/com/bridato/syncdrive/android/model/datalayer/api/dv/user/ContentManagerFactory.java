package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;

/**
 * Creates a ContentManager that reports its transfers to the given callback.
 */
public interface ContentManagerFactory {

    ContentManager create(TransportCallback transportCallback);
}
