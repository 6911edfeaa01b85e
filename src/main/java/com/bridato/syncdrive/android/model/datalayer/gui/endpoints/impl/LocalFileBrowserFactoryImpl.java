/*
 * Builds LocalFileBrowser instances that share the injected context, log and type recogniser, and
 * draws the HandsetFileBrowser from the provider anew on each call.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Each browser gets its own HandsetFileBrowser, since that one keeps the files it found.
 */
public class LocalFileBrowserFactoryImpl implements LocalFileBrowserFactory {

    private final Context context;
    private final Log log;
    private final Provider<HandsetFileBrowser> browserProvider;
    private final TypeRecognized typeRecognized;

    @Inject
    public LocalFileBrowserFactoryImpl(Context context, Log log, Provider<HandsetFileBrowser> browserProvider,
            TypeRecognized typeRecognized) {
        this.context = context;
        this.log = log;
        this.browserProvider = browserProvider;
        this.typeRecognized = typeRecognized;
    }

    @Override
    public final LocalFileBrowser create(boolean withDocuments) {
        // The provider is asked inside create rather than once in the constructor, so every
        // browser made here gets whatever the provider yields at that moment; withDocuments is
        // passed through unchanged.
        return new LocalFileBrowser(context, log, withDocuments, browserProvider.get(), typeRecognized);
    }
}
