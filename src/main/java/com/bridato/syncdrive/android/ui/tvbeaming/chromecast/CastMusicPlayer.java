/*
 * Implements MusicPlayer on top of CastManager: setSource works out a cast URL, prepare loads it
 * on the receiver at the start position, and start, pause, seekTo and setVolume pass straight
 * through. Outcomes go to the listener rather than being thrown: a refused request gives
 * ERROR_CAST, and preparing a song that has no cast URL gives ERROR_NOT_STREAMABLE. The player
 * caches the last known position, so getPosition answers without asking the receiver; prepare,
 * seekTo, pause and queryPosition refresh the cache.
 */
package com.bridato.syncdrive.android.ui.tvbeaming.chromecast;

import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayer;
import com.bridato.syncdrive.android.ui.musicplayer.MusicPlayer$Listener;
import com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager.CastManager;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

/**
 * Plays songs on the connected cast receiver. Only streamed songs can be cast: a song stored on
 * the device is refused with an error, since the receiver cannot reach the device's files.
 */
public class CastMusicPlayer implements MusicPlayer {
    private static final String LOG_TAG = "CastMusicPlayer";
    /** what value given to the listener when the receiver refused a request. */
    static final int ERROR_CAST = 1;
    /** what value given to the listener when the song cannot be cast. */
    static final int ERROR_NOT_STREAMABLE = 2;

    private final Log log;
    private final CastManager castManager;
    private final PlayableUrlHelper playableUrlHelper;
    private final MusicPlayer$Listener listener;

    private String songPath;
    private String castUrl;
    private SongDescriptionItem songDescription;
    private int startPosition;
    private int position;
    private float volume = 1.0f;

    public CastMusicPlayer(Log log, CastManager castManager, PlayableUrlHelper playableUrlHelper, MusicPlayer$Listener listener) {
        this.log = log;
        this.castManager = castManager;
        this.playableUrlHelper = playableUrlHelper;
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Stops the receiver only when the current source had a cast URL, since a song without one
        // was never sent to it.
        if (castUrl != null) {
            castManager.stop();
        }
        songPath = null;
        castUrl = null;
        songDescription = null;
        startPosition = 0;
        position = 0;
    }

    @Override
    public void start() {
        // A refused play is reported as ERROR_CAST with an extra of 0; nothing is thrown.
        if (!castManager.play()) {
            listener.onPlayerError(ERROR_CAST, 0);
        }
    }

    @Override
    public void prepare() {
        if (castUrl == null) {
            listener.onPlayerError(ERROR_NOT_STREAMABLE, 0);
            return;
        }
        // Sends the song's file type as the content type when it is known, and audio/mpeg
        // otherwise.
        String mimeType = songDescription != null && songDescription.getFileType() != null
                ? songDescription.getFileType() : "audio/mpeg";
        // Loaded with autoPlay false, so playback waits for start. A source set with startPos
        // 30000 is loaded at 30000, and position is set to 30000 before onReady.
        if (castManager.load(castUrl, mimeType, startPosition, false)) {
            position = startPosition;
            listener.onReady();
        } else {
            listener.onPlayerError(ERROR_CAST, 0);
        }
    }

    @Override
    public void pause() {
        // Reads the receiver's position before pausing, so getPosition keeps the spot where
        // playback paused.
        queryPosition();
        castManager.pause();
    }

    @Override
    public void seekTo(int cursor) {
        // The cached position moves only when the seek request went out; after a failed seek it
        // keeps the old value.
        if (castManager.seek(cursor)) {
            position = cursor;
        }
    }

    @Override
    public void release() {
        if (castUrl != null) {
            castManager.stop();
        }
        castUrl = null;
    }

    @Override
    public boolean isPlaying() {
        return castManager.isPlaying();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The receiver has a single volume, so the louder channel wins: 0.3 and 0.8 give 0.8.
        volume = Math.max(leftVolume, rightVolume);
        castManager.setVolume(volume);
    }

    @Override
    public int queryPosition() {
        int current = castManager.getPosition();
        // An unknown position (-1) keeps the last known value instead of overwriting it.
        if (current >= 0) {
            position = current;
        }
        return position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        // An unknown duration (-1) is reported as 0.
        return Math.max(castManager.getDuration(), 0);
    }

    @Override
    public void setSource(String path, SongDescriptionItem description, int startPos) {
        songPath = path;
        songDescription = description;
        startPosition = startPos;
        // Only http and https paths get a cast URL. One that already contains NWB= is kept as it
        // is, and any other gets the token from the helper; a path like /sdcard/a.mp3 gives null
        // and the warning below.
        castUrl = path != null && (path.startsWith("http://") || path.startsWith("https://"))
                ? (path.contains("NWB=") ? path : playableUrlHelper.appendNwbToken(path)) : null;
        if (castUrl == null) {
            log.w(LOG_TAG, "not a streamed song, cannot cast it");
        }
        // onSourceSet fires even for a path that can't be cast; the error comes later, from
        // prepare.
        listener.onSourceSet(path);
    }

    @Override
    public String getSongPath() {
        return songPath;
    }

    @Override
    public SongDescriptionItem getSongDescription() {
        return songDescription;
    }
}
