/*
 * Holds the collaborators injected once for the whole app and builds a new DeleteFileAction for
 * each activity from them. Each delete flow therefore gets its own state while sharing these
 * dependencies.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeleteFileActionFactoryImpl implements DeleteFileActionFactory
{
    private final StorageMeterTaskFactory storageMeterTaskFactory;
    private final RemoteDataEndPoint remoteDataEndPoint;
    private final DialogFactory dialogFactory;
    private final ToastFactory toastFactory;
    private final InstrumentationManager instrumentationManager;
    private final Log log;

    @Inject
    public DeleteFileActionFactoryImpl(Log log,
                                       StorageMeterTaskFactory storageMeterTaskFactory,
                                       ToastFactory toastFactory,
                                       RemoteDataEndPoint remoteDataEndPoint,
                                       DialogFactory dialogFactory,
                                       InstrumentationManager instrumentationManager) {
        this.log = log;
        this.storageMeterTaskFactory = storageMeterTaskFactory;
        this.toastFactory = toastFactory;
        this.remoteDataEndPoint = remoteDataEndPoint;
        this.dialogFactory = dialogFactory;
        this.instrumentationManager = instrumentationManager;
    }

    /**
     * Returns a fresh instance on every call; the activity is the only input that changes per
     * call, and the other collaborators are passed through unchanged.
     */
    @Override
    public final DeleteFileAction create(Activity activity)
    {
        return new DeleteFileAction(log, storageMeterTaskFactory, toastFactory, remoteDataEndPoint, dialogFactory, activity, instrumentationManager);
    }
}
