/*
 * Builds RemoteBackupSession instances, taking a fresh MessageUtils and Log from their providers
 * on each create call and passing the Messenger and state through unchanged.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.os.Messenger;

import com.minonia.mockable.android.os.MessageUtils;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class RemoteBackupSessionFactory {
    private final Provider<MessageUtils> messageUtilsProvider;

    private final Provider<Log> logProvider;

    @Inject
    public RemoteBackupSessionFactory(final Provider<MessageUtils> messageUtilsProvider,
                                      final Provider<Log> logProvider) {
        this.messageUtilsProvider = messageUtilsProvider;
        this.logProvider = logProvider;
    }

    public final RemoteBackupSession create(final Messenger messenger, final int state) {
        return new RemoteBackupSession(messageUtilsProvider.get(), logProvider.get(), messenger,
                state);
    }
}
