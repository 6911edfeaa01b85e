/*
 * A backup session that reports progress to another component over a Messenger: notifyStarted
 * sends a message with what 2 and notifyFinished one with what 3. It is written into a Parcel with
 * both the inherited state and the Messenger and rebuilt from it, so the side that receives it can
 * send the notifications back.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.bridato.syncdrive.android.model.application.InjectedParcelable$InjectorCreator;
import com.minonia.mockable.android.os.MessageUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

@AutoFactory(allowSubclasses = true)
public class RemoteBackupSession extends ParcelableBackupSession {

    public static final Parcelable.Creator<RemoteBackupSession> CREATOR;

    final Messenger messenger;

    @Inject MessageUtils messageUtils;

    @Inject Log log;

    static {
        CREATOR = new InjectedParcelable$InjectorCreator<RemoteBackupSession>(
                RemoteBackupSession.class);
    }

    public RemoteBackupSession(@Provided final MessageUtils messageUtils, @Provided final Log log, final Messenger messenger, int state) {
        super(state);
        this.messageUtils = messageUtils;
        this.log = log;
        this.messenger = messenger;
    }

    /**
     * Reads in the order writeFields writes, the state through super and then the Messenger;
     * changing one side requires the same change to the other.
     */
    public RemoteBackupSession(Parcel parcel) {
        super(parcel);
        messenger = parcel.readParcelable(Messenger.class.getClassLoader());
    }

    @Override public final void notifyStarted() {
        try {
            // Send failures are swallowed, so the caller never learns whether the other side got
            // the message.
            messenger.send(createMessage(messageUtils, 2));
        } catch (RemoteException | IllegalStateException e) {
            // the remote side is gone; the notification is dropped
        }
    }

    @Override public final void notifyFinished() {
        try {
            messenger.send(createMessage(messageUtils, 3));
        } catch (RemoteException | IllegalStateException e) {
            // the remote side is gone; the notification is dropped
        }
    }

    /**
     * Only what is set, so the receiver tells the two notifications apart by that code alone.
     */
    private Message createMessage(MessageUtils messageUtils, int state) {
        final Message message = MessageUtils.obtain();
        message.what = state;
        return message;
    }

    @Override public final void writeFields(Parcel dest, int flags) {
        super.writeFields(dest, flags);
        dest.writeParcelable(messenger, flags);
    }

}
