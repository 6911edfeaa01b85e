/*
 * Wraps AudioManager focus calls for the music stream and turns focus changes into MusicFocusable
 * calls. The same instance is passed as the listener to both the request and the abandon call, so
 * focus must be given up through the helper that requested it.
 */
package com.bridato.syncdrive.android.model.musicplayer;

import android.content.Context;
import android.media.AudioManager;

/** Requests and gives up the audio focus for music, and passes focus changes to the player. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final MusicFocusable focusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    public boolean requestFocus() {
        // True only when the system grants a lasting gain of focus for the music stream.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusable == null) {
            return;
        }
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            focusable.onGainedAudioFocus();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
        // A permanent and a transient loss both give canDuck false; any focus value not listed
        // here is ignored.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            focusable.onLostAudioFocus(false);
            break;
        // The only case that lets the player keep playing at a lower volume.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            focusable.onLostAudioFocus(true);
            break;
        default:
            break;
        }
    }
}
