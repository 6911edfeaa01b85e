package com.bridato.syncdrive.android.ui.musicplayer;

import com.minonia.containers.SongDescriptionItem;

import java.io.IOException;

/**
 * A player of one song at a time, on this device (LocalMusicPlayer) or on a cast receiver
 * (CastMusicPlayer). It reports through MusicPlayer$Listener.
 */
public interface MusicPlayer {

    void reset();

    void start();

    /** Prepares the source set last; the listener's onReady follows. */
    void prepare();

    void pause();

    void seekTo(int cursor);

    void release();

    boolean isPlaying();

    void setVolume(float leftVolume, float rightVolume);

    /** Reads the position from the player now, in milliseconds. */
    int queryPosition();

    /** The position last read. */
    int getPosition();

    int getDuration();

    void setSource(String songPath, SongDescriptionItem description, int startPosition) throws IOException;

    String getSongPath();

    SongDescriptionItem getSongDescription();
}
