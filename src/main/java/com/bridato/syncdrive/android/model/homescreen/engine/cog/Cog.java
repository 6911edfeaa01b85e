/*
 * Base for home screen loaders. It holds the context, configuration, thumbnail cache provider and
 * log that subclasses share, plus a callback a loader fires per item. A static helper turns a
 * container type into a numeric file type code.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.Constants;
import com.minonia.util.Log;

public abstract class Cog implements Constants {
	/**
	 * Notified each time a loader finishes one item, so a caller can follow progress.
	 */
	public static interface Callback {
		public void onItemLoaded();
	}
	
	protected final Log log;
	final Context context; 
	protected final ApiConfigManager apiConfigManager;
	final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
	
	public Cog(Context context, ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, Log log) {
		this.context = context;
		this.apiConfigManager = apiConfigManager;
		this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
		this.log = log;
	}
	
	protected static int getContainerTypeCode(ContainerType type) {
        int fileType = 0;
        // Container types without a case here yield 0 rather than a file type code.
        switch (type) {
            case videos:
                fileType = 3;
                break;
            case documents:
                fileType = 4;
                break;
            case images:
                fileType = 1;
                break;
            case music:
                fileType = 2;
                break;
            default:
                break;
        }
        return fileType;
    }
	
}
