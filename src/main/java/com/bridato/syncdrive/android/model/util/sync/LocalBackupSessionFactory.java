/*
 * Builds LocalBackupSession objects, mixing two values chosen per call with collaborators injected
 * through providers. The constructor only stores the providers and resolves none of them. Each
 * create call resolves all seven and passes them in LocalBackupSession's constructor order,
 * followed by the looper and flags.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.os.Looper;

import com.minonia.mockable.android.os.HandlerFactory;
import com.minonia.mockable.android.os.LooperUtils;
import com.minonia.mockable.android.os.MessengerFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The factory that LocalBackupSession's @AutoFactory names, written out as its siblings
 * RemoteBackupSessionFactory and BackupAdapterFactory are: each create call takes fresh
 * collaborators from the providers.
 */
public class LocalBackupSessionFactory {
    /**
     * Providers rather than instances, so each collaborator is resolved at create time under its
     * own binding scope.
     */
    private final Provider<Context> contextProvider;
    private final Provider<Log> logProvider;
    private final Provider<SyncUtils> syncUtilsProvider;
    private final Provider<LooperUtils> looperUtilsProvider;
    private final Provider<HandlerFactory> handlerFactoryProvider;
    private final Provider<RemoteBackupSessionFactory> remoteSessionFactoryProvider;
    private final Provider<MessengerFactory> messengerFactoryProvider;

    /**
     * Nothing is resolved here, so building the factory does not build any collaborator.
     */
    @Inject
    public LocalBackupSessionFactory(final Provider<Context> contextProvider,
                                     final Provider<Log> logProvider,
                                     final Provider<SyncUtils> syncUtilsProvider,
                                     final Provider<LooperUtils> looperUtilsProvider,
                                     final Provider<HandlerFactory> handlerFactoryProvider,
                                     final Provider<RemoteBackupSessionFactory> remoteSessionFactoryProvider,
                                     final Provider<MessengerFactory> messengerFactoryProvider) {
        this.contextProvider = contextProvider;
        this.logProvider = logProvider;
        this.syncUtilsProvider = syncUtilsProvider;
        this.looperUtilsProvider = looperUtilsProvider;
        this.handlerFactoryProvider = handlerFactoryProvider;
        this.remoteSessionFactoryProvider = remoteSessionFactoryProvider;
        this.messengerFactoryProvider = messengerFactoryProvider;
    }

    /**
     * The looper and flags come from the caller unchanged; the other arguments are fetched from
     * the providers on every call, in the order the session's constructor expects.
     */
    public LocalBackupSession create(final Looper looper, final int flags) {
        return new LocalBackupSession(contextProvider.get(), logProvider.get(), syncUtilsProvider.get(),
                looperUtilsProvider.get(), handlerFactoryProvider.get(), remoteSessionFactoryProvider.get(),
                messengerFactoryProvider.get(), looper, flags);
    }
}
