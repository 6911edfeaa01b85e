package com.bridato.syncdrive.android.ui.musicplayer;

import android.os.Binder;

/**
 * What MusicService hands to the screens of this process that bind to it: the service itself.
 */
public class MusicService$LocalBinder extends Binder {

    public final MusicService service;

    MusicService$LocalBinder(MusicService service) {
        this.service = service;
    }
}
