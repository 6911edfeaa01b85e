/*
 * Singleton that builds an IconControlAdapter over a caller-supplied list of IconItem controls.
 * The context, log, configuration manager, resources helper and activity utilities are injected
 * once and handed to each adapter. The item list is the only input that changes per call.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class IconControlAdapterFactoryImpl implements IconControlAdapterFactory {
    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final ResourcesHelper resourcesHelper;
    private final BaseActivityUtils baseActivityUtils;

    @Inject
    public IconControlAdapterFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager,
            ResourcesHelper resourcesHelper, BaseActivityUtils baseActivityUtils) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.resourcesHelper = resourcesHelper;
        this.baseActivityUtils = baseActivityUtils;
    }

    @Override
    public IconControlAdapter create(List<IconItem> iconItems) {
        // Arguments follow the IconControlAdapter constructor, with the item list last. Every call
        // yields a new adapter, even when the same list is passed again.
        return new IconControlAdapter(context, log, apiConfigManager, resourcesHelper, baseActivityUtils, iconItems);
    }
}
