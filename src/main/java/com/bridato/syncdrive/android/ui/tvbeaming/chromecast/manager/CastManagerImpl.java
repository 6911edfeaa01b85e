/*
 * Implements CastManager with the companion library's VideoCastManager. The control calls (load,
 * play, pause, stop, seek and setVolume) catch any exception from the library and turn it into a
 * logged false, so callers test the return value instead of catching. getPosition and getDuration
 * fall back to -1 on any exception, and isPlaying answers false while no receiver is connected.
 * Screen visibility maps onto the library's UI counter, so each onScreenVisible needs a matching
 * onScreenHidden to keep the count balanced.
 */
package com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.minonia.util.Log;

/**
 * Casting through the Cast companion library's VideoCastManager. Requests made while no
 * receiver is connected are refused and logged.
 */
public class CastManagerImpl implements CastManager {
    private static final String LOG_TAG = "CastManagerImpl";

    private final Log log;
    private final VideoCastManager videoCastManager;

    public CastManagerImpl(Log log, VideoCastManager videoCastManager) {
        this.log = log;
        this.videoCastManager = videoCastManager;
    }

    @Override
    public boolean isCastingSupported() {
        // Always true here, so CastActivity adds the cast button whenever the library returns an
        // item for it.
        return true;
    }

    @Override
    public boolean isConnected() {
        return videoCastManager.isConnected();
    }

    @Override
    public boolean addCastButton(Menu menu, int menuItemId) {
        // False when the library returns no menu item.
        MenuItem item = videoCastManager.addMediaRouterButton(menu, menuItemId);
        return item != null;
    }

    @Override
    public void onScreenVisible() {
        videoCastManager.incrementUiCounter();
    }

    @Override
    public void onScreenHidden() {
        videoCastManager.decrementUiCounter();
    }

    @Override
    public boolean load(String url, String mimeType, int startPosition, boolean autoPlay) {
        try {
            // Built as a buffered stream, the Cast stream type for media of known length, as
            // opposed to a live stream.
            MediaInfo media = new MediaInfo.Builder(url).setContentType(mimeType)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).build();
            // Checked and runtime exceptions from the library alike are caught below and reported
            // as false.
            videoCastManager.loadMedia(media, autoPlay, startPosition);
            return true;
        } catch (Exception e) {
            log.e(LOG_TAG, "load failed", e);
            return false;
        }
    }

    @Override
    public boolean play() {
        try {
            videoCastManager.play();
            return true;
        } catch (Exception e) {
            log.e(LOG_TAG, "play failed", e);
            return false;
        }
    }

    @Override
    public boolean pause() {
        try {
            videoCastManager.pause();
            return true;
        } catch (Exception e) {
            log.e(LOG_TAG, "pause failed", e);
            return false;
        }
    }

    @Override
    public boolean stop() {
        try {
            videoCastManager.stop();
            return true;
        } catch (Exception e) {
            log.e(LOG_TAG, "stop failed", e);
            return false;
        }
    }

    @Override
    public boolean seek(int position) {
        try {
            videoCastManager.seek(position);
            return true;
        } catch (Exception e) {
            log.e(LOG_TAG, "seek failed", e);
            return false;
        }
    }

    @Override
    public boolean setVolume(double volume) {
        try {
            videoCastManager.setVolume(volume);
            return true;
        } catch (Exception e) {
            log.e(LOG_TAG, "setVolume failed", e);
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        // Tests the connection first, so a session without a receiver answers false without asking
        // about remote playback.
        return videoCastManager.isConnected() && videoCastManager.isRemoteMediaPlaying();
    }

    @Override
    public int getPosition() {
        try {
            // The library gives a long; the cast to int holds for positions below
            // Integer.MAX_VALUE (2,147,483,647) milliseconds, about 24.8 days.
            return (int) videoCastManager.getCurrentMediaPosition();
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getDuration() {
        try {
            return (int) videoCastManager.getMediaDuration();
        } catch (Exception e) {
            // -1 keeps the unknown-value rule of CastManager, which CastMusicPlayer turns into a
            // duration of 0.
            return -1;
        }
    }
}
