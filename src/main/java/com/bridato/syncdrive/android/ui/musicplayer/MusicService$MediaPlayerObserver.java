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
    private volatile Thread worker;
    final MusicService service;

    MusicService$MediaPlayerObserver(MusicService musicService) {
        this.service = musicService;
    }

    public final void start() {
        // Each call spawns another thread and makes it the only one that keeps looping; stop()
        // clears the shared flag and ends it.
        running.set(true);
        Thread t = new Thread(this);
        worker = t;
        t.start();
    }

    public final void stop() {
        running.set(false);
    }

    // Reports playback progress to the listeners while playing.
    @Override
    public void run() {
        // Polls every 500 ms while Playing, and every 1000 ms otherwise, until stopped.
        while (running.get() && Thread.currentThread() == worker) {
            if (service.state == MusicPlayerListener.State.Playing && service.player != null) {
                synchronized (service.listeners) {
                    Iterator<MusicPlayerListener> iterator = service.listeners.iterator();

                    while (iterator.hasNext()) {
                        MusicPlayerListener listener = iterator.next();
                        // player is read once into a local, because the main thread may null the
                        // field between the outer check and this call.
                        MusicPlayer current = service.player;
                        listener.onProgress(service.nowPlaying, service.getTotalDuration(),
                                current != null ? current.queryPosition() : 0);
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
