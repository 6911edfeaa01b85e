/*
 * Drives one backup run on a looper. start posts message 1 and blocks in the loop. Message 1 hands
 * SyncUtils a remote session with a Messenger wrapping this handler and schedules a timeout.
 * Messages 2 and 3 mark the media and contact backups finished. The looper is quit when both are
 * marked or when timeout message 4 fires, whichever comes first, and all state changes happen in
 * handleMessage on the handler's thread.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.minonia.mockable.android.os.HandlerFactory;
import com.minonia.mockable.android.os.LooperUtils;
import com.minonia.mockable.android.os.MessengerFactory;
import com.minonia.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a backup session and waits for the contact and media backups to finish.
 */
@AutoFactory(allowSubclasses=true)
class LocalBackupSession implements Handler.Callback, BackupSession {

    /**
     * One hour expressed in milliseconds, 3,600,000.
     */
    static final long BACKUP_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    
    private final int flags;
    private final Context context;
    private final Log log;
    private final SyncUtils syncUtils;
    private final RemoteBackupSessionFactory remoteSessionFactory;
    private final MessengerFactory messengerFactory;

    private final Handler handler;
    private final LooperUtils looperUtils;
    
    /**
     * Guards start so that a session runs at most once.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private boolean contactBackupFinished;
    private boolean mediaBackupFinished;
    
    public LocalBackupSession(@Provided Context context,
                              @Provided Log log,
                              @Provided SyncUtils syncUtils,
                              @Provided LooperUtils looperUtils,
                              @Provided HandlerFactory handlerFactory,
                              @Provided RemoteBackupSessionFactory remoteSessionFactory,
                              @Provided MessengerFactory messengerFactory,
                              Looper looper,
                              int flags) {
        this.flags = flags;
        this.context = context;
        this.log = log;
        this.syncUtils = syncUtils;
        // start runs LooperUtils.loop on the calling thread, so this handler's messages are
        // processed only if the supplied looper belongs to that thread; BackupAdapter supplies the
        // syncing thread's own looper.
        this.handler = HandlerFactory.createHandler(looper, this);
        this.looperUtils = looperUtils;
        this.remoteSessionFactory = remoteSessionFactory;
        this.messengerFactory = messengerFactory;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        (new Object[1])[0] = Integer.toString(msg.what);
        switch (msg.what) {
            case 1:
                // The Messenger wraps this handler for the remote session, and the timeout is
                // queued only after the session has been handed over.
                syncUtils.startBackupSession(context, remoteSessionFactory.create(MessengerFactory.createMessenger(handler), flags));
                handler.sendEmptyMessageDelayed(4, BACKUP_TIMEOUT_MS);
                return true;
            case 4:
                // quits even if the backups have already finished
                (new Object[1])[0] = this;
                handler.getLooper().quit();
                return true;
            case 2:
                (new Object[1])[0] = this;
                // Order does not matter: either finish message sets its flag, and the looper quits
                // once both flags are set.
                mediaBackupFinished = true;
                finishIfDone();
                return true;
            case 3:
                (new Object[1])[0] = this;
                contactBackupFinished = true;
                finishIfDone();
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return String.format("{ started: %b, contactBackupFinished: %b, mediaBackupFinished: %b }", started.get(), contactBackupFinished, mediaBackupFinished);
    }

    /**
     * Starts the session and runs the looper until the session ends.
     */
    public final void start() {
        (new Object[1])[0] = this;
        // A second call throws IllegalStateException instead of posting another start message.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("already started");
        }

        handler.sendEmptyMessage(1);
        // Blocks the calling thread until the looper is quit by finishIfDone or by the timeout.
        LooperUtils.loop();
    }
    
    private void finishIfDone() {
        (new Object[1])[0] = this;
        if (contactBackupFinished && mediaBackupFinished) {
            handler.getLooper().quit();
        }
    }
}
