/*
 * Creates BackupAdapter instances for injection, pulling a value from each of the four providers
 * on every create call.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

import com.minonia.mockable.android.os.LooperUtils;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class BackupAdapterFactory {

    private final Provider<Context> contextProvider;
    private final Provider<Log> logProvider;
    private final Provider<LooperUtils> looperUtilsProvider;
    private final Provider<LocalBackupSessionFactory> sessionFactoryProvider;

    @Inject
    public BackupAdapterFactory (
                                 Provider<Context> context,
                                 Provider<Log> log,
                                 Provider<LooperUtils> looperUtils,
                                 Provider<LocalBackupSessionFactory> sessionFactory) {
        this.contextProvider = context;
        this.logProvider = log;
        this.looperUtilsProvider = looperUtils;
        this.sessionFactoryProvider = sessionFactory;
    }

    /**
     * Each call builds a new adapter; whether its dependencies are shared depends on how the
     * providers are bound.
     */
    public final BackupAdapter create() {
        return new BackupAdapter(contextProvider.get(), logProvider.get(), looperUtilsProvider.get(), sessionFactoryProvider.get());
    }

}
