/*
 * Implements HomeAdapterFactory by combining injected helpers with the caller's context and
 * listener to construct a HomeAdapter. The ShareVisitor is taken from its provider on each
 * createAdapter call rather than held as one instance.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class HomeAdapterFactoryImpl implements HomeAdapterFactory
{

	@Inject
	ShareIconsHelper mShareIconsHelper;

	@Inject
	Log log;

	@Inject
	ApiConfigManager apiConfigManager;

	@Inject
	Provider<ShareVisitor> shareVisitor;

	@Inject
	PlaylistThumbnailHelper mPlaylistThumbnailHelper;

	@Inject
	ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

	/**
	 * The constructor is empty; the injector fills the annotated fields after construction, so
	 * they are still null inside it.
	 */
	@Inject
	public HomeAdapterFactoryImpl()
	{

	}

	@Override
	public final HomeAdapter createAdapter(Context context, int thumbnailWidth, int thumbnailHeight,
										   HomeAdapterClickListener clickListener)
	{
		// Passes 0 for both thumbnail sizes whatever the caller supplies, so
		// isAnimatedAlbumEnabled is false and albums use the plain AlbumView layout.
		HomeAdapter adapter = new HomeAdapter(log, context, mShareIconsHelper, apiConfigManager, thumbnailCacheManagerProvider,
				mPlaylistThumbnailHelper, 0, 0, shareVisitor.get(), clickListener);

		return adapter;
	}
}
