package com.bridato.syncdrive.android.model.musicplayer;

/** A player that is told when it gains or loses the audio focus. */
public interface MusicFocusable {

    void onGainedAudioFocus();

    /** canDuck: whether it may keep playing at a low volume. */
    void onLostAudioFocus(boolean canDuck);
}
