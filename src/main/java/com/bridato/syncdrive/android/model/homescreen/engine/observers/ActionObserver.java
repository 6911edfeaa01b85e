/*
 * Turns three app-defined broadcast actions into callback calls for the home screen engine.
 * start() runs onRegister, which builds a receiver and registers it for the album, playlist and
 * share actions. Album and playlist broadcasts reach the callback, while a share broadcast leads
 * to no callback call. stop() runs onUnregister, which removes the receiver from the context.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minonia.util.Log;

public class ActionObserver extends Observer {
    public static final String albumAction;
    private static final String packagePrefix;
    public static final String playlistAction;
    public static final String shareAction;
    final ActionObserver.Callback callback;
    BroadcastReceiver receiver;

    static {
        // The prefix is the canonical class name plus a dot, so for a canonical name c the actions
        // are "c.album", "c.playlist" and "c.share". The prefix must be assigned first because the
        // next three lines read it.
        packagePrefix = ActionObserver.class.getCanonicalName() + ".";
        albumAction = ActionObserver.packagePrefix + "album";
        playlistAction = ActionObserver.packagePrefix + "playlist";
        shareAction = ActionObserver.packagePrefix + "share";
    }

    public ActionObserver(Context context, ActionObserver.Callback callback, Log log) {
        super(context, log);
        this.callback = callback;
    }

    @Override
    protected final void onRegister() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null callback turns every delivered broadcast into a no-op. It is checked on
                // each delivery, not at construction.
                if (ActionObserver.this.callback != null) {
                    // The filter built below admits only the three actions, so the action seen
                    // here is always one of them.
                    if (intent.getAction().equals(ActionObserver.albumAction)) {
                        ActionObserver.this.callback.onAlbumRequested();
                    } else if (intent.getAction().equals(ActionObserver.playlistAction)) {
                        ActionObserver.this.callback.onPlaylistRequested();
                    } else {
                        intent.getAction().equals(ActionObserver.shareAction);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionObserver.albumAction);
        filter.addAction(ActionObserver.playlistAction);
        filter.addAction(ActionObserver.shareAction);
        this.context.registerReceiver(this.receiver, filter);
    }

    @Override
    protected final void onUnregister() {
        // unregisterReceiver throws for a receiver the context does not hold, so any exception is
        // swallowed to keep stop() from failing.
        if (this.receiver != null) {
            try {
                this.context.unregisterReceiver(this.receiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Events come through the broadcast receiver, so content-change notifications are ignored.
     */
    @Override
    public void onChange(boolean selfChange) {
    }

    public interface Callback {
        void onAlbumRequested();

        void onPlaylistRequested();
    }
}
