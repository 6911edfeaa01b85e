/*
 * Singleton that builds a FileDetailsListAdapter over a caller-supplied list of IconItem rows. It
 * passes along the application context, log and configuration manager it received by injection.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileDetailsListAdapterFactoryImpl implements FileDetailsListAdapterFactory {
    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public FileDetailsListAdapterFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public FileDetailsListAdapter create(List<IconItem> iconItems) {
        // Each call returns a new adapter over the given list. The three injected services are the
        // same instances for every adapter.
        return new FileDetailsListAdapter(context, log, apiConfigManager, iconItems);
    }
}
