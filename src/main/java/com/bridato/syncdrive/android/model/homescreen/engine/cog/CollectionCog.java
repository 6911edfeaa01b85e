/*
 * Base for loaders that read playlist definitions of one item type and turn them into home screen
 * entries. A load runs one query: it builds parameters from the subclass's item type and the page
 * size, fetches the first page from the definition manager, and hands the definitions to the
 * subclass with the page size as the build limit. Per definition, subclasses use the helpers here
 * to fetch elements and count entries. Exceptions and out of memory errors are swallowed, so
 * callers get a partial or empty result instead of a failure.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract.File;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class CollectionCog extends Cog {

	final static String TAG = "Homescreen." + CollectionCog.class.getSimpleName();

	final PlaylistDefinitionManager playlistDefinitionManager;
	final QueryMapper queryMapper;
	final int pageSize;
	final VaultContract vaultContract;
	protected final RemoteDescriptionFactory remoteDescriptionFactory;
	/**
	 * Not final; only the public constructor sets it, after the private one runs. addElements does
	 * nothing while it is null.
	 */
	protected PlaylistManager playlistManager;
	
	/**
	 * Result when nothing could be loaded; it is a mutable static shared by every subclass.
	 */
	protected static int defaultResult = -1;

	/**
	 * Private, so every instance is built through the public constructor, which also sets the
	 * playlist manager.
	 */
	private CollectionCog(Context context, Log log,
			PlaylistDefinitionManager playlistDefinitionManager,
			QueryMapper queryMapper, VaultContract vaultContract,
			ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, RemoteDescriptionFactory remoteDescriptionFactory,
			int pageSize) {
		super(context, apiConfigManager, thumbnailCacheManagerProvider, log);
		this.playlistDefinitionManager = playlistDefinitionManager;
		this.queryMapper = queryMapper;
		this.vaultContract = vaultContract;
		this.pageSize = pageSize;
		this.remoteDescriptionFactory = remoteDescriptionFactory;
	}

	public CollectionCog(Context context, Log log,
			PlaylistDefinitionManager playlistDefinitionManager,
			QueryMapper queryMapper, VaultContract vaultContract,
			ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, RemoteDescriptionFactory remoteDescriptionFactory,
			int pageSize, PlaylistManager playlistManager) {
		this(context, log, playlistDefinitionManager, queryMapper, vaultContract,
				apiConfigManager, thumbnailCacheManagerProvider, remoteDescriptionFactory,
				pageSize);
		this.playlistManager = playlistManager;
	}

	public final void load(Callback callback) {
		// Fetches one page only; the loaded count is discarded, so callers see progress only
		// through the callback.
		queryDefinitions(pageSize, callback);
	}	

	/**
	 * Queries the playlist definitions and loads them. Returns the number loaded,
	 * or defaultResult if nothing could be queried.
	 */
	private int queryDefinitions(int size, Callback callback) {
		PlaylistDefinitions pd;
		int loaded = defaultResult;
		try { 
			if (playlistDefinitionManager != null) {
				// Always starts at item 1, so at most the first page of definitions is fetched.
				PlaylistDefinitionParameters pdp = buildParameters(1);
				pd = playlistDefinitionManager.getPlaylistDefinitions(pdp);
				if (pd != null) {
					// The page size doubles as the limit on entries built. A null manager or a
					// null response keeps the default result.
					loaded = loadAlbums(pd.getDefinitions(), new File(vaultContract), size, callback);
				}
			}
		} catch (OutOfMemoryError e) {
			// Work that loadAlbums finished before the failure is kept, but the count still
			// reports the default result.
			loaded = defaultResult;
		} catch (Exception e) {
			loaded = defaultResult;
		}
		return loaded;
	}
	

	/**
	 * The argument sets the start item, not a size; the page size always comes from the field, and
	 * expired definitions are hidden.
	 */
	private PlaylistDefinitionParameters buildParameters(int size) {
		ListQueryDto lqd = new ListQueryDto();
		lqd.setTypeOfItem(getTypeOfItem());
		lqd.setStartItem(size);
		lqd.setPageSize(pageSize);
		PlaylistDefinitionParameters pdp = queryMapper.toPlaylistDefinitionParameters(lqd);
		pdp.setHideExpired(true);
		return pdp;

	}	
	
	/**
	 * Item type string that selects which definitions the query returns.
	 */
	protected abstract String getTypeOfItem();
	
	/**
	 * Builds entries from the fetched definitions, stopping once limit entries are built, and
	 * returns how many it built.
	 */
	protected abstract int loadAlbums(final List<PlaylistDefinition> plDefs, final File vaultDirectory
			, final int limit, final Callback callback);
	
	protected final List<Thumbnail> buildThumbnails(final int num, final List<PlaylistElement> playlistElements, List<String> thumbnails
            , final File vaultDirectory) {
        return new ArrayList<Thumbnail>();
    }
	
	/** The definition's element count: its valid path count, else the number of its paths. */
	protected static int countOf(PlaylistDefinition plDef) {
		try {
			// Example: a valid path count of "7" gives 7. Null or non-numeric text such as "n/a"
			// throws, so the path list size is used instead, and a null list gives 0.
			return Integer.parseInt(plDef.getValidPathCount());
		} catch (NumberFormatException e) {
			return plDef.getRepositoryPaths() == null ? 0 : plDef.getRepositoryPaths().size();
		}
	}

	public final void addElements(final PlaylistDefinition plDef, List<PlaylistElement> playlistElements) {
		PlaylistDefinitionParameters pdp = null;
		try {
			if (playlistManager != null) {
				// Start item is always the first element, whatever the element count.
				pdp = buildParameters(1);
				// Restricts the query to this definition's playlist so only its elements come
				// back.
				pdp.setSpecificPlaylistUID(plDef.getPlaylistUid());
				PlaylistNode plNode = playlistManager.getPlaylist(pdp, false);

				// Elements are appended, so anything already in the caller's list stays in front.
				if (plNode != null) {
					List<PlaylistElement> plElements = plNode.getElements();
					for (int i = 0; i < plElements.size(); i++) {
						playlistElements.add(plElements.get(i));
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// failures leave the element list as it is
		} catch (Exception e) { 
		}
	}
}
