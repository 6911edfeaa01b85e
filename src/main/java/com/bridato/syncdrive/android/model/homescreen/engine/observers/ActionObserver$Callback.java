package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Receives the album and playlist requests that ActionObserver gets by broadcast.
 */
public interface ActionObserver$Callback {
    void onAlbumRequested();

    void onPlaylistRequested();
}
