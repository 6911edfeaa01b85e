package com.bridato.syncdrive.android.ui.tvbeaming.chromecast.manager;

import android.view.Menu;

/**
 * Playing media on a TV receiver. Screens count themselves visible so the session can be kept
 * only while the app is seen; a player loads and controls one media item at a time.
 */
public interface CastManager {

    boolean isCastingSupported();

    boolean isConnected();

    /** Puts the cast button into the menu item with this id; false when there is none. */
    boolean addCastButton(Menu menu, int menuItemId);

    void onScreenVisible();

    void onScreenHidden();

    /** Starts the media at url on the receiver; false when that could not be asked. */
    boolean load(String url, String mimeType, int startPosition, boolean autoPlay);

    boolean play();

    boolean pause();

    boolean stop();

    boolean seek(int position);

    boolean setVolume(double volume);

    boolean isPlaying();

    /** Position on the receiver in milliseconds, -1 when unknown. */
    int getPosition();

    /** Duration on the receiver in milliseconds, -1 when unknown. */
    int getDuration();
}
