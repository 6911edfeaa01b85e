package com.minonia.thumbnails;

/**
 * Tells the thumbnail loaders whether the app may go to the network.
 */
public interface NetworkStatusProvider {

    boolean isOnline();
}
