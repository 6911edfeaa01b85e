/*
 * Builds RetrieveDetailsAction instances from a singleton that keeps the log, detail formatter,
 * both endpoint providers and dialog factory injected once. Each create call passes these and the
 * caller's context into a new action. The factory stores no context, so one instance serves
 * callers with or without an Activity.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.containers.DetailFormatter;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Injected as a single shared instance, so the providers and dependencies below are set once and
 * reused by every action it builds.
 */
@Singleton
public class RetrieveDetailsActionFactoryImpl implements RetrieveDetailsActionFactory {
    private final Log log;
    private final DetailFormatter detailFormatter;
    /**
     * Providers are kept instead of endpoints; the action asks only the one that matches the mode
     * on each execute.
     */
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final DialogFactory dialogFactory;

    @Inject
    public RetrieveDetailsActionFactoryImpl(Log log, DetailFormatter detailFormatter,
            Provider<LocalDataEndPoint> localEndPointProvider, Provider<RemoteDataEndPoint> remoteEndPointProvider,
            DialogFactory dialogFactory) {
        this.log = log;
        this.detailFormatter = detailFormatter;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.dialogFactory = dialogFactory;
    }

    /**
     * The context may be an Activity or not, and the action built here decides from that whether
     * to show a dialog and the details screen.
     */
    @Override
    public final RetrieveDetailsAction create(Context context) {
        return new RetrieveDetailsAction(log, detailFormatter, localEndPointProvider, remoteEndPointProvider, dialogFactory, context);
    }
}
