/*
 * Injectable singleton implementing the empty local documents factory interface; its constructor
 * only keeps the injected log and local documents handler in final fields.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDocumentsHandler;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocalDocumentsTaskFactoryImpl implements LocalDocumentsTaskFactory {

    /**
     * The constructor can assign these fields here because Java allows field declarations to come
     * after the constructor.
     */
    @Inject
    public LocalDocumentsTaskFactoryImpl(Log log, LocalDocumentsHandler localDocumentsHandler) {
        this.log = log;
        this.localDocumentsHandler = localDocumentsHandler;
    }

    private final Log log;

    private final LocalDocumentsHandler localDocumentsHandler;
}
