package com.bridato.syncdrive.android.model.util.sync;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.model.application.InjectedParcelable;
import com.bridato.syncdrive.android.model.application.InjectedParcelable$InjectorCreator;

/**
 * Carries one int state through a Parcel; the notify methods here do nothing.
 */
public class ParcelableBackupSession extends InjectedParcelable
        implements BackupSession {

    public static final Parcelable.Creator<ParcelableBackupSession> CREATOR;

    static {
        CREATOR = new InjectedParcelable$InjectorCreator<ParcelableBackupSession>(
                ParcelableBackupSession.class);
    }

    private int state = 0;

    /**
     * Only state is written, in the order the Parcel constructor reads it; subclasses append after
     * it.
     */
    @Override public void writeFields(final Parcel dest, final int flags) {
        dest.writeInt(state);
    }

    public ParcelableBackupSession() {
    }

    public ParcelableBackupSession(Parcel parcel) {
        this(parcel.readInt());
    }

    public ParcelableBackupSession(int state) {
        this.state = state;
    }

    public void notifyStarted() {
        // no-op here; subclasses send the notification
    }

    public void notifyFinished() {
        // no-op here; subclasses send the notification
    }

    /**
     * Ends this session's media part: notifyStarted sends the message that LocalBackupSession
     * reads as the media backup finished.
     */
    public final void finish() {
        notifyStarted();
    }

    /**
     * Always notifies started before finished.
     */
    public final void notifyStartedAndFinished() {
        notifyStarted();
        notifyFinished();
    }

    public final int getState() {
        return state;
    }

}
