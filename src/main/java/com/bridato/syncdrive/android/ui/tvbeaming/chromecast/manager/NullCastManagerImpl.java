/*
 * Implements CastManager with fixed answers and no state. Every query reports no support, no
 * connection and no playback, and every command returns false without doing anything. The two
 * screen hooks are empty, so the methods can be called in any order and any number of times.
 */
package com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager;

import android.view.Menu;

/**
 * The cast manager when casting is switched off: never connected, every request refused.
 */
public class NullCastManagerImpl implements CastManager {

    @Override
    public boolean isCastingSupported() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean addCastButton(Menu menu, int menuItemId) {
        return false;
    }

    @Override
    public void onScreenVisible() {
    }

    @Override
    public void onScreenHidden() {
    }

    @Override
    public boolean load(String url, String mimeType, int startPosition, boolean autoPlay) {
        return false;
    }

    @Override
    public boolean play() {
        return false;
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }

    @Override
    public boolean seek(int position) {
        return false;
    }

    @Override
    public boolean setVolume(double volume) {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getPosition() {
        // Both position and duration return -1, a value no real time takes, because nothing is
        // ever loaded.
        return -1;
    }

    @Override
    public int getDuration() {
        return -1;
    }
}
