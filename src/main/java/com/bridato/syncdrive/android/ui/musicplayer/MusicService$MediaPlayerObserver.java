package com.bridato.syncdrive.android.ui.musicplayer;

import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener;
import com.bridato.syncdrive.android.model.musicplayer.MusicPlayerListener.State;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

class MusicService$MediaPlayerObserver implements Runnable {

    /**
     * Starts as true so the first start() and run() loop at once.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    final MusicService service;

    MusicService$MediaPlayerObserver(MusicService musicService) {
        this.service = musicService;
    }

    public final void start() {
        // Each call spawns another thread. All of them share this one flag, so a single stop()
        // ends every running thread.
        running.set(true);
        (new Thread(this)).start();
    }

    public final void stop() {
        running.set(false);
    }

    // Reports playback progress to the listeners while playing.
    @Override
    public void run() {
        // Polls every 500 ms while Playing, and every 1000 ms otherwise, until stopped.
        while (running.get()) {
            if (service.state == MusicPlayerListener.State.Playing && service.player != null) {
                synchronized (service.listeners) {
                    Iterator<MusicPlayerListener> iterator = service.listeners.iterator();

                    while (iterator.hasNext()) {
                        MusicPlayerListener l = iterator.next();
                        // player is checked again because the main thread may null it between the
                        // outer check and this call.
                        l.onProgress(service.nowPlaying, service.getTotalDuration(),
                                service.player != null ? service.player.queryPosition() : 0);
                    }
                }

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }

            Thread.yield();
        }

    }
}
