/*
 * Wraps one Android MediaPlayer behind the MusicPlayer interface, passing control calls straight
 * through and turning its prepared, completion and error callbacks into MusicPlayer$Listener
 * calls. setSource stores the path, description and start offset, then gives the player either a
 * local file descriptor or a stream URL. prepare() then prepares asynchronously. onPrepared tells
 * the listener and then seeks to the stored offset. queryPosition caches the last position it
 * could read, so getPosition can answer without touching the player.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.minonia.containers.SongDescriptionItem;

import java.io.FileInputStream;
import java.io.IOException;

public class LocalMusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MusicPlayer {

    /**
     * One player for the object's whole life; release() frees it and no replacement is ever
     * created.
     */
    private final MediaPlayer mediaPlayer;

    /**
     * Last value read by queryPosition; getPosition returns this cached value.
     */
    private int position;

    private String songPath;

    private SongDescriptionItem songDescription;

    /**
     * Offset in milliseconds that onPrepared seeks to; 0 or less means play from the start.
     */
    private int startPosition;

    private final MusicPlayer$Listener listener;

    private Context context;

    public LocalMusicPlayer(Context context, MusicPlayer$Listener listener) {
        mediaPlayer = new MediaPlayer();
        this.listener = listener;
        this.context = context;
        // The partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public final void reset() {
        mediaPlayer.reset();
    }

    @Override
    public final void start() {
        mediaPlayer.start();
    }

    @Override
    public final void prepare() {
        // Returns at once; readiness arrives later through onPrepared, so starting or seeking has
        // to wait for that callback.
        mediaPlayer.prepareAsync();
    }

    @Override
    public final void pause() {
        mediaPlayer.pause();
    }

    @Override
    public final void seekTo(int cursor) {
        mediaPlayer.seekTo(cursor);
    }

    @Override
    public final void release() {
        mediaPlayer.release();
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public final int queryPosition() {
        try {
            // getCurrentPosition throws IllegalStateException in some player states, such as after
            // release; the previous cached value is then returned unchanged.
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) { // NOPMD
            // position should be the same
        }

        return position;
    }

    @Override
    public final int getPosition() {
        return position;
    }

    @Override
    public final int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public final void setSource(String s, SongDescriptionItem description, int startPos) throws IOException {
        // The fields are stored even when no data source is set because the path or context is
        // null, so the getters still report them.
        songPath = s;
        songDescription = description;
        startPosition = startPos;

        if ((mediaPlayer != null) && (songPath != null) && (context != null)) {

            // paths with one of the stream prefixes are handed to the player directly, anything else is opened as a file
            boolean isLocalFile = !(songPath.startsWith(context.getString(R.string.stream_url_prefix))
                    || songPath.startsWith(context.getString(R.string.stream_url_prefix_alt)));

            if (isLocalFile) {
                FileInputStream downloadStream = null;

                try {
                    // A missing file throws out of setSource as an IOException. The stream is
                    // closed right after setDataSource returns; the player does not depend on the
                    // caller keeping the descriptor open.
                    downloadStream = new FileInputStream(songPath);
                    mediaPlayer.setDataSource(downloadStream.getFD());
                } finally {
                    try {
                        if (downloadStream != null) {
                            downloadStream.close();
                        }
                    } catch (IOException e) { // NOPMD
                        // ignore failure to close the stream
                    }
                }
            } else {
                // The stream type is set only for stream URLs; local files use the player's
                // default.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(songPath);
            }
        }
    }

    @Override
    public final String getSongPath() {
        return songPath;
    }

    @Override
    public final SongDescriptionItem getSongDescription() {
        return songDescription;
    }

    // OnPreparedListener callback. The mediaPlayer is prepared and can begin playback.
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The listener is notified before the seek. startPosition is not cleared, so preparing
        // again without a new setSource seeks to the same offset again.
        listener.onReady();
        if (startPosition > 0) {
            seekTo(startPosition);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The listener's answer goes back to MediaPlayer: true marks the error as handled, while
        // false makes the player call onCompletion next.
        return listener.onPlayerError(what, extra);
    }
}
