/*
 * Singleton factory that keeps the shared dependencies and builds a Files view helper for a given
 * PagingActivity. The caller supplies only the activity; every other argument comes from the
 * injected set, and each call gets its context menu from a provider.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Because the factory is a singleton, every Files it creates gets the same dialog, toast, type,
 * download, offline and warning collaborators.
 */
@Singleton
public class FilesFactoryImpl implements FilesFactory {

	private final DialogFactory dialogFactory;
	private final Log log;
	private final ToastFactory toastFactory;
	private final TypeRecognized typeRecognized;
	private final TypeRecognizationUtils typeRecognizationUtils;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
	private final AdHocDownloader adHocDownloader;
    /**
     * Held as a Provider so each createFiles call asks it for a DynamicContextMenu instead of
     * reusing one stored here.
     */
    private final Provider<DynamicContextMenu> dynamicContextMenuProvider;
    private final ApiConfigManager apiConfigManager;
    private final Converter converter;
    private final FileFactory fileFactory;
    private final OfflineAccessManager offlineAccessManager;
    private final WarningFactory warningFactory;


	/**
	 * Only stores the injected collaborators; the parameter order differs from the Files
	 * constructor order, so any change must follow the argument list at the call site.
	 */
	@Inject
	public FilesFactoryImpl(Log log,
                            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
                            TypeRecognized typeRecognized,
                            TypeRecognizationUtils typeRecognizationUtils,
                            AdHocDownloader adHocDownloader,
                            DialogFactory dialogFactory,
                            ToastFactory toastFactory,
                            Provider<DynamicContextMenu> dynamicContextMenuProvider,
                            ApiConfigManager apiConfigManager,
                            Converter converter,
                            FileFactory fileFactory,
                            OfflineAccessManager offlineAccessManager,
                            WarningFactory warningFactory) {
		this.log = log;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
		this.typeRecognized = typeRecognized;
		this.typeRecognizationUtils = typeRecognizationUtils;
		this.adHocDownloader = adHocDownloader;
        this.dynamicContextMenuProvider = dynamicContextMenuProvider;
		this.dialogFactory = dialogFactory;
		this.toastFactory = toastFactory;
        this.apiConfigManager = apiConfigManager;
        this.converter = converter;
        this.fileFactory = fileFactory;
        this.offlineAccessManager = offlineAccessManager;
        this.warningFactory = warningFactory;
	}

	/**
	 * The thumbnail cache provider is passed on as a provider, not resolved. The context menu is
	 * fetched from its provider at this point.
	 */
	@Override
	public final Files createFiles(PagingActivity activity) {
		return new Files(log, thumbnailCacheManagerProvider, typeRecognized, typeRecognizationUtils,
                adHocDownloader, dynamicContextMenuProvider.get(), dialogFactory, toastFactory,
                activity, converter, fileFactory, offlineAccessManager, warningFactory);
	}
}
