/*
 * Static wrappers that register and unregister a component as the receiver of media button events
 * with the given AudioManager.
 */
package com.bridato.syncdrive.android.model.musicplayer;

import android.content.ComponentName;
import android.media.AudioManager;

/** Registers the receiver of the headset's media buttons. */
public final class MediaButtonHelper {

    /**
     * No instances; only the static methods are used.
     */
    private MediaButtonHelper() {
    }

    public static void registerMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
