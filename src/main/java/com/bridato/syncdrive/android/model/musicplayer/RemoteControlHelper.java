/*
 * Static wrappers that register and unregister the player's remote control client with the
 * AudioManager.
 */
package com.bridato.syncdrive.android.model.musicplayer;

import android.media.AudioManager;

/** Registers the player's remote control client with the audio manager. */
public final class RemoteControlHelper {

    private RemoteControlHelper() {
    }

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        // Unwraps the compat object, because the AudioManager takes only the platform
        // RemoteControlClient.
        audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.unregisterRemoteControlClient(client.getActualRemoteControlClient());
    }
}
