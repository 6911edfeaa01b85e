package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.minonia.auth.sng.SnsAuthToken;

/**
 * Signs the user in and reads the user's details, in the background, for the screens.
 */
public interface UserEndPoint {

    /** Gets an auth token (a new one when forceRefresh is set) and hands it to the callback. */
    void authenticate(GuiCallback<SnsAuthToken> callback, boolean forceRefresh);

    /** Stops a running authenticate; its callback is not called. */
    void cancelAuthentication();

    /** Signs in silently and hands the user id to the callback. */
    void requestUserDetails(GuiCallback<String> callback);

    /** Stops every running request of this end point. */
    void cancel();
}
