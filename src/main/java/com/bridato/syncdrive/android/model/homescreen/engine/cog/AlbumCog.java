/*
 * Loads gallery album playlist definitions and turns each one into an Album, grouped by how
 * recently it was modified. CollectionCog drives the load: it queries definitions of type
 * GALLERY_ALBUMS and passes them to loadAlbums here. For each definition, loadAlbums fetches its
 * elements, builds the album and files it under a day, week or month bucket. The buckets live in
 * one map that callers read through getAlbumsByInterval, and each album built fires the callback
 * once.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract.File;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class AlbumCog extends CollectionCog {

	
	final static String TAG2 = "Homescreen." + AlbumCog.class.getSimpleName();
	
	/**
	 * Filled only by loadAlbums and never cleared here, so repeated loads append to the same
	 * lists.
	 */
	final Map<TimeInterval, List<Album>> albumsByInterval = new HashMap<TimeInterval, List<Album>>();

	// the given page size is not used, albums are always queried in pages of 100
	public AlbumCog(Context context, Log log,
			PlaylistDefinitionManager playlistDefinitionManager,
			QueryMapper queryMapper, VaultContract vaultContract,
			ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, RemoteDescriptionFactory remoteDescriptionFactory, int pageSize, PlaylistManager PlayListManager) {
		super(context, log, playlistDefinitionManager, queryMapper,
				vaultContract, apiConfigManager, thumbnailCacheManagerProvider, remoteDescriptionFactory, 100, PlayListManager);
	}

	@Override
	protected final int loadAlbums(final List<PlaylistDefinition> definitions, final File vaultDirectory,
	        final int limit, final Callback callback) {
		// Counts each album built, including albums older than 30 days that get no bucket;
		// definitions that build no album are not counted.
		int processed = 0;
		for (PlaylistDefinition plDef : definitions) {
			Album album = null;
			// Each definition gets a fresh list. If the manager is absent or the fetch fails, the
			// list stays empty and the album is still built.
			ArrayList<PlaylistElement> playlistElements = new ArrayList<PlaylistElement>();
			addElements(plDef, playlistElements);
			album = buildAlbum(plDef, playlistElements, vaultDirectory);
			if (album != null) {
				TimeInterval interval = Utils.intervalOf(album.getDate());
				if (interval != null) {
					if (albumsByInterval.containsKey(interval) == false) {
						albumsByInterval.put(interval, new ArrayList<Album>());
					}
					albumsByInterval.get(interval).add(album);
				}
				processed++;
				if (callback != null) {
					callback.onItemLoaded();
				}
			}
			// A limit of zero or less means no limit. Example: a limit of 100 stops after the
			// hundredth album even when more definitions remain.
			if (limit > 0 && processed == limit) {
				break;
			}
		}
		return processed;
	}

	/**
	 * Returns null unless the definition has paths and a nonzero element count. The factory result is cast to
	 * GroupDescriptionItem, so any other type throws.
	 */
	public final Album buildAlbum(PlaylistDefinition plDef, List<PlaylistElement> playlistElements, File vaultDirectory) {
		Album album = null;
		List<Thumbnail> thumbs = null;
		if (plDef.getRepositoryPaths().isEmpty() == false) {
			// The valid path count takes precedence, so the size can differ from the number of
			// repository paths.
			int size = countOf(plDef);
			if (size != 0) {
				String name = plDef.getName();
                Date date = plDef.getModifiedDate();
                GroupDescriptionItem descriptionItem = (GroupDescriptionItem) remoteDescriptionFactory.createGalleryAlbumItem(plDef);
                String idCode = plDef.getPlaylistUid();
                List<String> thumbnails = plDef.getRepositoryPaths();
                thumbs = buildThumbnails(size, playlistElements, thumbnails, vaultDirectory);
                Map<String, String> source = plDef.getAttributes();
                boolean isSmartAlbum = false;
                // Attributes may be absent. A Category of SmartAlbum or SmartFolder, in any letter
                // case, marks a smart album; any other value, or none, leaves it false.
                if (source != null) {
                    String type = source.get("Category");
                    if ("SmartAlbum".equalsIgnoreCase(type) || "SmartFolder".equalsIgnoreCase(type)) {
                       isSmartAlbum = true;
                    }
                }
                // The album keeps the elements fetched for this definition through the detail
                // object.
                PlaylistDetail playlistDetail = new PlaylistDetail (playlistElements);
				album = new Album(name, size, date, idCode, thumbs, descriptionItem, isSmartAlbum, playlistDetail);
			}
		}
		return album;
	}
	
	@Override
	protected final String getTypeOfItem() {
		// Sent as the item type in the definition query that CollectionCog builds.
		return "GALLERY_ALBUMS";
	}

	public final Map<TimeInterval, List<Album>> getAlbumsByInterval() {
		return albumsByInterval;
	}
}
