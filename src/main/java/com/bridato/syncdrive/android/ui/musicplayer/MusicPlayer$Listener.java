package com.bridato.syncdrive.android.ui.musicplayer;

/**
 * Callbacks a music player uses to report readiness, completion, errors and source changes.
 */
public interface MusicPlayer$Listener {

    void onReady();

    void onPlaybackCompleted();

    boolean onPlayerError(int what, int extra);

    void onSourceSet(String songPath);

}
