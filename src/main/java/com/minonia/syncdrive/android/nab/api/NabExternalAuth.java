package com.minonia.syncdrive.android.nab.api;

/**
 * The app's sign-in, as the contacts backup sees it.
 */
public interface NabExternalAuth {

    String getUserId();

    /** @return the token that signs in to the contacts backup. */
    String getAuthToken();
}
