package com.bridato.syncdrive.android.model.musicplayer;

import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;

/** Hears the music player's state, its progress through the current song, and song changes. */
public interface MusicPlayerListener {

    void onStateChanged(State state);

    /** duration and position in milliseconds. */
    void onProgress(PlayNowDescriptionItem item, int duration, int position);

    void onTrackChanged(PlayNowDescriptionItem item);

    /** The player's states, and the two changes of its play mode that are told as states. */
    enum State {
        Stopped,
        Preparing,
        Playing,
        Paused,
        LoopStatusChanged,
        ShuffleStatusChanged
    }
}
