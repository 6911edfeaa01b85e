// Stand-in for the Cast companion library (not served): only what the app calls. No receiver is
// ever found, so it never connects; playback calls fail as they would without a connection.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;

/** Stand-in: the cast session manager of the companion library. */
public class VideoCastManager {
    public static final int FEATURE_DEBUGGING = 1;
    private static VideoCastManager instance;

    private final Context context;
    private final String applicationId;
    private double volumeStep = 0.05;
    private int features;
    private int uiCounter;

    private VideoCastManager(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        if (instance == null) {
            instance = new VideoCastManager(context.getApplicationContext(), applicationId);
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    public VideoCastManager setVolumeStep(double step) {
        volumeStep = step;
        return this;
    }

    public VideoCastManager enableFeatures(int capabilities) {
        features = capabilities;
        return this;
    }

    /**
     * Always false in this stub, unlike the library, which reports whether a cast session is
     * connected; so every method here that checks connectivity throws NoConnectionException.
     */
    public boolean isConnected() {
        return false;
    }

    /**
     * This only looks up the menu item. The library also binds that item to a media route
     * selector, which makes the cast button work.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    public synchronized void incrementUiCounter() {
        uiCounter++;
    }

    public synchronized void decrementUiCounter() {
        uiCounter--;
    }

    private void checkConnectivity() throws NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws NoConnectionException {
        checkConnectivity();
    }

    public void play() throws NoConnectionException {
        checkConnectivity();
    }

    public void pause() throws NoConnectionException {
        checkConnectivity();
    }

    public void stop() throws NoConnectionException {
        checkConnectivity();
    }

    public void seek(int position) throws NoConnectionException {
        checkConnectivity();
    }

    public void setVolume(double volume) throws NoConnectionException {
        checkConnectivity();
    }

    public boolean isRemoteMediaPlaying() {
        return false;
    }

    public long getCurrentMediaPosition() throws NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public long getMediaDuration() throws NoConnectionException {
        checkConnectivity();
        return 0;
    }

    /** Stand-in of the library's exception for calls made while not connected. */
    public static class NoConnectionException extends Exception {
        public NoConnectionException() {
            super("Not connected to a cast device");
        }
    }
}
