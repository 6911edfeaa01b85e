/*
 * Creates UpdateItemInfoAction instances, holding the injected logger, type recogniser, API
 * configuration, end point providers and dialog factory once and passing them, together with the
 * per-call context, item and index, into each new action.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * A single injected instance serves every caller; all its fields are final and set once here, so
 * it keeps no per-request state.
 */
@Singleton
public class UpdateItemInfoActionFactoryImpl implements UpdateItemInfoActionFactory {
    private final Log log;
    private final TypeRecognized typeRecognized;
    private final ApiConfigManager apiConfigManager;
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final DialogFactory dialogFactory;

    @Inject
    public UpdateItemInfoActionFactoryImpl(Log log, TypeRecognized typeRecognized,
            ApiConfigManager apiConfigManager, Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider, DialogFactory dialogFactory) {
        this.log = log;
        this.typeRecognized = typeRecognized;
        this.apiConfigManager = apiConfigManager;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.dialogFactory = dialogFactory;
    }

    /**
     * Returns a new action on each call; the providers are passed through rather than resolved
     * here, so each action picks its end point later, when execute reads MODE.
     */
    @Override
    public final UpdateItemInfoAction create(Context context, DescriptionItem descriptionItem, int index) {
        return new UpdateItemInfoAction(log, typeRecognized, apiConfigManager, localEndPointProvider, remoteEndPointProvider, dialogFactory, context, descriptionItem, index);
    }
}
