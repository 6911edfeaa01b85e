/*
 * Builds and keeps up to date the home-screen Matrix of counts, albums, playlists, shares and
 * groupspaces, and reports its ordered intervals to registered EngineListeners. start2 creates a
 * "HomeEngine" HandlerThread and starts the observers; their callbacks post numbered messages that
 * handleEngineMessage runs one at a time on that thread. Each refresh fills a partial Matrix from
 * cogs, often on extra worker threads, and then merges it into the shared matrix field, notifying
 * listeners when the merge reports a change. refreshAsync, onMediaChanged and the groupspace
 * receiver work outside the handler thread on the same matrix. stop posts message 2, which stops
 * the observers and quits the thread.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;
import com.bridato.syncdrive.android.model.homescreen.containers.Matrix;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.AlbumCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.Cog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.ContactsCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.CountCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.GroupspaceCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistCog;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.SharesCog;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.ActionObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.BackupObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.ConnectivityObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.ContactsObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.MediaScannerObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.SharesObserver;
import com.bridato.syncdrive.android.model.homescreen.engine.observers.VaultObserver;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@Singleton
public class Engine implements HomeScreenConstants, MediaScannerObserver.Callback, ActionObserver.Callback,
		SharesObserver.Callback, ContactsObserver.Callback, BackupObserver.Callback, VaultObserver.Callback,
		ConnectivityObserver.Callback {

	protected final ApiConfigManager apiConfigManager;

	protected final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

	/**
	 * Flags that decide which cogs and observers run; applyClassSettings can change them when this
	 * is a DefaultDataSet.
	 */
	final DataSet dataSet;

	final PackageNameHelper packageNameHelper;

	final Context context;

	final Log log;

	final PlaylistDefinitionManager playlistDefinitionManager;

	final QueryMapper queryMapper;

	final VaultContract vaultContract;

	final ShareDataEndPoint shareDataEndPoint;

	final VaultSyncManager vaultSyncManager;

	final ServerMessageStore serverMessageStore;

	final RemoteDescriptionFactory remoteDescriptionFactory;

	final OfflineModeManager offlineModeManager;

	final LocalMediaScanner localMediaScanner;

	final PlaylistManager playlistManager;

	final ContactsObserver contactsObserver;

	final BackupObserver backupObserver;

	final VaultObserver vaultObserver;

	final ConnectivityObserver connectivityObserver;

	final MediaScannerObserver mediaScannerObserver;

	final SharesObserver sharesObserver;

	final ActionObserver actionObserver;

	/**
	 * Long-lived across refreshes: message 3 clears and reloads its counts, and message 4 adds
	 * contact counts to it.
	 */
	final CountCog countCog;

	// Reference of the UI matrix
	final Matrix matrix;

	/**
	 * Volatile because it may be set and read from different threads; this class only stores and
	 * returns it.
	 */
	private volatile String userId;

	/**
	 * Only stored by setPendingSource and returned by getPendingSource; nothing else here reads
	 * it.
	 */
	private String pendingSource;

	/**
	 * The interval buckets in use; the same list is handed to CountCog.
	 */
	final List<TimeInterval> timeIntervals;

	// HandlerThread

	HandlerThread handlerThread;

	/**
	 * Bound to the handlerThread looper and created in startHandlerThread; null until the first
	 * start, so earlier messages are dropped by sendMessage.
	 */
	Handler handler;

	// UI event listeners

	final List<EngineListener> listeners = new CopyOnWriteArrayList<>();

	static final String TAG = "Homescreen." + Engine.class.getSimpleName();

	/**
	 * Observers receive this engine as their callback but are not started here; registerObservers
	 * starts them. The matrix starts empty.
	 */
	private Engine(DataSet dataSet, List<TimeInterval> refreshOnComplete, Context cont, Log log,
			PlaylistDefinitionManager playlistDefinitionManager, QueryMapper queryMapper,
			VaultContract vaultContract, ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, ShareDataEndPoint shareDataEndPoint,
			VaultSyncManager vaultSyncManager, NabManager nabManager, SyncConfigurationPrefHelper syncConfigPrefHelper,
			ServerMessageStore serverMessageStore, RemoteDescriptionFactory remoteDescriptionFactory,
			OfflineModeManager offlineModeManager, LocalMediaScanner localMediaScanner,
			PlaylistManager playlistManager, PackageNameHelper packageNameHelper,
			PermissionManager permissionManager) {
		// configs
		this.dataSet = dataSet;
		this.timeIntervals = refreshOnComplete;
		this.context = cont;
		this.log = log;
		this.playlistDefinitionManager = playlistDefinitionManager;
		this.queryMapper = queryMapper;
		this.vaultContract = vaultContract;
		this.apiConfigManager = apiConfigManager;
		this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
		Utils.logIntervals(log, TAG, refreshOnComplete);
		this.shareDataEndPoint = shareDataEndPoint;
		this.vaultSyncManager = vaultSyncManager;
		matrix = new Matrix(log);
		this.serverMessageStore = serverMessageStore;
		this.remoteDescriptionFactory = remoteDescriptionFactory;
		this.offlineModeManager = offlineModeManager;
		this.localMediaScanner = localMediaScanner;
		this.playlistManager = playlistManager;
		contactsObserver = new ContactsObserver(cont, log, this);
		backupObserver = new BackupObserver(cont, log, vaultContract, this);
		vaultObserver = new VaultObserver(vaultSyncManager, log, this);
		connectivityObserver = new ConnectivityObserver(context, offlineModeManager, this, log);
		actionObserver = new ActionObserver(context, this, log);
		mediaScannerObserver = new MediaScannerObserver(context, localMediaScanner, this, log);
		sharesObserver = new SharesObserver(context, this, log, packageNameHelper);
		// CountCog receives the same interval list, so its counts are grouped into the buckets the
		// engine uses.
		countCog = new CountCog(context, dataSet, refreshOnComplete, vaultContract, nabManager, syncConfigPrefHelper,
				serverMessageStore, log, permissionManager);
		this.packageNameHelper = packageNameHelper;
	}

	/**
	 * Uses the default buckets day, week and month, in that order.
	 */
	public Engine(DataSet dataSet, Context cont, Log log, PlaylistDefinitionManager playlistDefinitionManager,
			QueryMapper queryMapper, VaultContract vaultContract, ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, ShareDataEndPoint shareDataEndPoint,
			VaultSyncManager vaultSyncManager, NabManager nabManager, SyncConfigurationPrefHelper syncConfigPrefHelper,
			ServerMessageStore serverMessageStore, RemoteDescriptionFactory remoteDescriptionFactory,
			OfflineModeManager offlineModeManager, LocalMediaScanner localMediaScanner,
			PlaylistManager playlistManager, PackageNameHelper packageNameHelper,
			PermissionManager permissionManager) {
		// An anonymous ArrayList subclass whose instance initializer adds the three intervals.
		this(dataSet, new ArrayList<TimeInterval>() {
			{
				add(TimeInterval.day);
				add(TimeInterval.week);
				add(TimeInterval.month);
			}
		}, cont, log, playlistDefinitionManager, queryMapper, vaultContract, apiConfigManager,
				thumbnailCacheManagerProvider, shareDataEndPoint, vaultSyncManager, nabManager, syncConfigPrefHelper,
				serverMessageStore, remoteDescriptionFactory, offlineModeManager, localMediaScanner, playlistManager,
				packageNameHelper, permissionManager);
	}

	// state

	boolean refreshing = false;

	/**
	 * Synchronized test-and-set: only the caller that moves the flag from false to true gets true,
	 * so at most one holder at a time.
	 */
	synchronized final boolean tryAcquireRefresh() {
		if (!refreshing) {
			refreshing = true;
			return true;
		}
		return false;
	}

	synchronized final void releaseRefresh() {
		if (refreshing) {
			refreshing = false;
		}
	}

	/**
	 * Posts message 3, the full local refresh.
	 */
	public final void refresh() {
		postMessage(3);
	}

	/**
	 * Runs the album cog and then the playlist cog on the calling thread, each writing its result
	 * into partialMatrix.
	 */
	final void loadCogs(Matrix partialMatrix, Cog.Callback callback) {
		if (dataSet.isAlbumsEnabled()) {
			loadAlbums(partialMatrix, callback);
		}
		if (dataSet.isPlaylistsEnabled()) {
			loadPlaylists(partialMatrix, callback);
		}
	}

	/**
	 * The parameter matrix shadows the field; inside the callback Engine.this.matrix is the shared
	 * matrix and matrix is this partial one.
	 */
	final void loadShares(final Matrix matrix) {
		if (dataSet.isSharesEnabled()) {
			SharesCog sharesCog = new SharesCog(context, apiConfigManager, shareDataEndPoint,
					thumbnailCacheManagerProvider, 50, 30, log);
			sharesCog.loadShares(new Cog.Callback() {

				@Override
				public void onItemLoaded() {
					// Each loaded share item merges the partial shares into the shared matrix at
					// once, so listeners see shares appear before the cog finishes.
					if (Engine.this.matrix.mergeShares(matrix)) {
						notifyIntervals(Engine.this.matrix);
					}
				}
			});

			// On failure the partial matrix keeps the shares it already had, which callers copied
			// from the shared matrix.
			if (!sharesCog.hasFailed()) {
				matrix.setShares(sharesCog.getSharesByInterval());
			}
		}
	}

	/**
	 * Reads the albums grouped by interval as soon as load returns and stores them in the given
	 * matrix; a null callback is passed through as is.
	 */
	private void loadAlbums(Matrix matrix, Cog.Callback callback) {

		AlbumCog albumCog = new AlbumCog(context, log, playlistDefinitionManager, queryMapper, vaultContract,
				apiConfigManager, thumbnailCacheManagerProvider, remoteDescriptionFactory,
				100, playlistManager);
		albumCog.load(callback);
		matrix.setAlbums(albumCog.getAlbumsByInterval());
	}

	private void loadPlaylists(Matrix matrix, Cog.Callback callback) {

		PlaylistCog playlistCog = new PlaylistCog(context, log, playlistDefinitionManager, queryMapper, vaultContract,
				apiConfigManager, thumbnailCacheManagerProvider, remoteDescriptionFactory, 100,
				playlistManager);
		playlistCog.load(callback);
		matrix.setPlaylists(playlistCog.getPlaylistsByInterval());
	}

	/**
	 * allowOverwrite is passed straight to Matrix.merge; listeners hear nothing when merge reports
	 * no change.
	 */
	private void updateMatrix(final Matrix newMatrix, boolean allowOverwrite) {
		if (matrix.merge(newMatrix, allowOverwrite)) {
			notifyIntervals(matrix);
		}
	}

	/**
	 * Started means a handler thread exists; message 2 sets it back to null.
	 */
	private boolean isStarted() {
		return handlerThread != null;
	}

	/**
	 * Repeat calls do nothing. Observers are registered and onLoadStarted is sent only when the
	 * thread is first created.
	 */
	public final boolean start2() {
		if (!isStarted()) {
			startHandlerThread();
			registerObservers();
			for (EngineListener engineListener : listeners) {
				engineListener.onLoadStarted();
			}
		}
		return isStarted();
	}

	/**
	 * Only posts the request; observers are stopped and the thread quit later, on the handler
	 * thread.
	 */
	public final void stop() {
		if (isStarted()) {
			postMessage(2);
		}
	}

	/**
	 * Stops all seven observers. Any exception from removing the groupspace receiver is ignored,
	 * so a receiver that was never registered does not break the stop.
	 */
	private void unregisterObservers() {

		contactsObserver.stop();
		backupObserver.stop();
		vaultObserver.stop();
		connectivityObserver.stop();
		mediaScannerObserver.stop();
		actionObserver.stop();
		sharesObserver.stop();

		try {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(groupspaceReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Contact changes run the full refresh (message 3).
	 */
	@Override
	public final void onContactsChanged() {
		postMessage(3);

	}

	@Override
	public final void onBackupChanged() {
		postMessage(3);
	}

	/**
	 * Refreshes only when files arrived or the sync was forced; numFiles 0 with forced false does
	 * nothing.
	 */
	@Override
	public final void onVaultSynced(long numFiles, boolean forced) {
		if (numFiles > 0 || forced) {
			postMessage(3);
		}
	}

	/**
	 * Refreshes only when a sync starts, not when it ends.
	 */
	@Override
	public final void onVaultSyncProgress(boolean inProgress) {
		if (inProgress) {
			postMessage(3);
		}
	}

	// Listeners -----------------

	/**
	 * Adds a new listener if not already added
	 */
	public final void addListener(EngineListener listener) {
		// contains uses equals, so an equal listener is not added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener
	 */
	public final void removeListener(EngineListener listener) {
		// Removes the first element equal to listener by index; a null listener throws
		// NullPointerException at equals.
		for (int i = 0; i < listeners.size(); i++) {
			if (listener.equals(listeners.get(i))) {
				listeners.remove(i);
				break;
			}
		}
	}

	/**
	 * Despite the name, this only sends onLoadStarted to every listener.
	 */
	private void pollListeners() {
		for (EngineListener listener : listeners) {
			listener.onLoadStarted();
		}
	}

	/**
	 * Always reports the shared matrix, not a partial one.
	 */
	private void notifyListenersUpdated() {
		for (EngineListener listener : listeners) {
			listener.onLoadFinished(matrix.getOrderedIntervals());
		}
	}

	/**
	 * Reports the intervals of whichever matrix is passed; the callers here pass the shared
	 * matrix.
	 */
	final void notifyIntervals(Matrix matrix) {
		OrderedIntervals orderedIntervals = matrix.getOrderedIntervals();
		new StringBuilder("OrderedIntervals :").append(orderedIntervals.toString());
		for (EngineListener listener : listeners) {
			listener.onLoadFinished(orderedIntervals);
		}
	}

	// Online / offline

	@Override
	public final void onOnline() {
		postMessage(3);
	}

	// Albums

	/**
	 * Called when some media has changed; handled at most once every 10
	 * seconds.
	 */
	@Override
	public final void onMediaChanged() {
		// Throttles to one run per 10 seconds: a call at 1,000,000 ms runs, one at 1,005,000 ms is
		// skipped, one at 1,010,001 ms runs again.
		long now = System.currentTimeMillis();
		if (now - lastRefreshTime > 10000L) {
			lastRefreshTime = now;
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (tryAcquireRefresh()) {
						releaseRefresh();
					}
				}

			}).start();

		}
	}

	/**
	 * Starts at 0, so the first onMediaChanged call passes the 10-second check.
	 */
	long lastRefreshTime = 0;

	// Handler thread

	private void startHandlerThread() {
		// getLooper waits until the started thread has prepared its looper, so the Handler is
		// bound to a live looper.
		handlerThread = new HandlerThread("HomeEngine");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				handleEngineMessage(message);
			}
		};
	}

	/**
	 * Drops any still-queued messages with the same code first, so a burst of identical requests
	 * runs once; three queued 3s produce one refresh.
	 */
	final void handleEngineMessage(Message msg) {

		handler.removeMessages(msg.what);
		new StringBuilder("handleMsg -> ").append(String.valueOf(msg.what));
		switch (msg.what) {
		case 1: // start
			registerObservers();
			break;

		// quit stops the looper; if it returns false the thread is interrupted instead.
		// handlerThread is nulled even when not started, so start2 can create a new thread
		// afterwards.
		case 2: // stop
			if (isStarted()) {
				unregisterObservers();
				try {
					if (!handlerThread.quit()) {
						handlerThread.interrupt();
					}
				} catch (Exception e) {
					// Ignored.
				}
			}
			handlerThread = null;
			break;
		// Order matters: listeners get onLoadStarted, counts are cleared and reloaded on this
		// thread and merged without overwrite, groupspaces reload in two-pane layout, and reload
		// then fetches contacts, albums and shares in parallel before the final notification.
		case 3: // general local refresh (events)
		{
			pollListeners();

			Matrix partialMatrix = new Matrix(log);

			// copyMatrix does not copy groupspaces, so in two-pane layout they are carried over
			// explicitly.
			if (isTwoPane()) {
				partialMatrix.setGroupspaces(matrix.getGroupspaces());
			}
			countCog.clearCounts();

			// The handler is passed on to the count cog.
			countCog.loadCounts(null, handler);
			partialMatrix.setCounts(countCog.getCountsByInterval());
			updateMatrix(partialMatrix, false);
			if (isTwoPane()) {
				loadGroupspaces();
			}
			reload(true);

			notifyListenersUpdated();

			break;
		}
		// Adds contact counts to a copy of the current matrix and merges with overwrite allowed,
		// so these counts replace the existing ones.
		case 4: // contacts db changed
		{
			ContactsCog contactsCog = countCog.getContactsCog();
			if (contactsCog != null) {
				countCog.addContactCounts(contactsCog);
				Matrix cpy = copyMatrix();

				if (isTwoPane()) {
					cpy.setGroupspaces(matrix.getGroupspaces());
				}

				if (isTwoPane()) {
					cpy.setGroupspaces(matrix.getGroupspaces());
				}
				cpy.setCounts(countCog.getCountsByInterval());
				updateMatrix(cpy, true);
			}
			break;
		}
		// Message 5 runs only the parallel contacts/albums/shares reload.
		case 5: { // media refresh
			reload(true);
			break;
		}
		// Message 6 reloads groupspaces, and only in two-pane layout.
		case 6: { // groupspace refresh
			if (isTwoPane()) {
				loadGroupspaces();
			}
			break;
		}
		// loadShares already merges per loaded item through its callback; this final merge applies
		// the complete result once more.
		case 7: { // shares refresh
			Matrix cpy = copyMatrix();
			this.loadShares(cpy);
			if (matrix.mergeShares(cpy)) {
				notifyIntervals(matrix);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Two separate messages; both run on the handler thread in the order posted.
	 */
	public final void refreshAll() {
		postMessage(5);
		postMessage(6);

	}

	/*
	 * Messages
	 */
	private void postMessage(int what) {
		// If sending throws IllegalStateException, a new handler thread is created and the send is
		// tried once more.
		try {
			sendMessage(what);
		} catch (IllegalStateException e) {
			// If the engine is not started we should start it and send
			// the message.
			startHandlerThread();
			sendMessage(what);
		}
	}

	/**
	 * With no handler yet, the message is silently dropped.
	 */
	private void sendMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/*
	 * Observers
	 */
	public final void registerObservers() {

		// The contacts observer starts only when contacts are enabled; the other six observers and
		// the groupspace receiver always start.
		if (dataSet.isContactsEnabled()) {
			contactsObserver.start();
		}
		backupObserver.start();
		vaultObserver.start();
		connectivityObserver.start();
		mediaScannerObserver.start();
		actionObserver.start();
		sharesObserver.start();
		LocalBroadcastManager.getInstance(context).registerReceiver(groupspaceReceiver,
				new IntentFilter("com.bridato.syncdrive.android.groupspace.ACTION_GS_CHANGED"));
	}

	/**
	 * Asynchronously re-loads a given source
	 *
	 * @param source
	 *            playlist UID to reload, or null to reload albums and playlists
	 * @param allowDuplicates
	 */

	public final void refreshAsync(final String source, final boolean allowDuplicates) {

		// The shallow copy is taken on the calling thread; later merges pass allowDuplicates as
		// merge's allowOverwrite argument.
		final Matrix partialMatrix = copyMatrix();

		final Cog.Callback finalCallback = new Cog.Callback() {

			@Override
			public void onItemLoaded() {
				if (Engine.this.matrix.merge(partialMatrix, allowDuplicates)) {
					notifyIntervals(matrix);
				}
			}

		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null source reloads albums and playlists; otherwise only the definition with
				// that playlist UID is fetched, and just the first returned one is used.
				if (source == null) {
					loadCogs(partialMatrix, finalCallback);
				} else {
					try {
						PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
						parameters.setSpecificPlaylistUID(source);
						List<PlaylistDefinition> definitionsList = playlistDefinitionManager
								.getPlaylistDefinitions(parameters).getDefinitions();
						if ((definitionsList != null) && (definitionsList.size() > 0)) {
							PlaylistDefinition definition = definitionsList.get(0);
							// With allowDuplicates the definition is treated as a playlist and
							// rebuilt; without it the album with that name is rebuilt instead.
							if (allowDuplicates) {

								// new content for an existing playlist
								String defname = definition.getName();

								// find playlist in main matrix
								boolean removed = false;

								Map<TimeInterval, List<Playlist>> matrixContainers = Engine.this.matrix
										.getPlaylists();

								for (List<Playlist> oldAlbums : matrixContainers.values()) {
									for (Playlist album : oldAlbums) {
										if (album.getName().equals(defname)) {
											// Removes from the shared matrix's own list, because
											// copyMatrix shares the lists; the immediate break
											// keeps the for-each from throwing
											// ConcurrentModificationException.
											oldAlbums.remove(album);
											removed = true;
											break;
										}
									}
									if (removed) {
										break;
									}
								}

								// With no playlist of that name in the matrix, nothing is added
								// and listeners are not notified.
								if (!removed) {
									return;
								}

								Matrix newPartialMatrix = copyMatrix();
								// This is the shared matrix's playlists map itself, so the add
								// below changes the shared matrix directly.
								Map<TimeInterval, List<Playlist>> partialMatrixPlaylist = Engine.this.matrix
										.getPlaylists();

								PlaylistCog playlistCog = new PlaylistCog(context, log, playlistDefinitionManager,
										queryMapper, vaultContract, apiConfigManager, thumbnailCacheManagerProvider,
										remoteDescriptionFactory, 100, playlistManager);

								List<PlaylistElement> playlistElementList = new ArrayList<PlaylistElement>();

								playlistCog.addElements(definition, playlistElementList);

								VaultContract.File vaultFile = new VaultContract.File(vaultContract);

								Playlist newPlaylist = playlistCog.createPlaylist(definition, playlistElementList,
										vaultFile);

								// The playlist goes into the bucket that matches its date, and a
								// missing bucket gets a new list.
								TimeInterval key = Utils.intervalOf(newPlaylist.getDate());
								if (!partialMatrixPlaylist.containsKey(key)) {
									partialMatrixPlaylist.put(key, new ArrayList<Playlist>());
								}
								partialMatrixPlaylist.get(key).add(newPlaylist);
								newPartialMatrix.setPlaylists(partialMatrixPlaylist);
								if (Engine.this.matrix.merge(newPartialMatrix, false)) {
									notifyIntervals(matrix);
								}

							} else {
								updateAlbumFromDefinition(definition);
							}
						}
					} catch (Exception e) {
						notifyIntervals(Engine.this.matrix);
					}
				}
			}

		}).start();
	}

	/**
	 * Album counterpart of the playlist path in refreshAsync: removes the first album named like
	 * the definition, rebuilds it, adds it to the shared albums map and notifies even when merge
	 * reports no change; runs on the refreshAsync thread.
	 */
	private void updateAlbumFromDefinition(PlaylistDefinition playlistDefinition) {
		String defname = playlistDefinition.getName();
		// Find the album in the main matrix and replace it
		boolean removed = false;

		Map<TimeInterval, List<Album>> matrixContainers = matrix.getAlbums();

		for (List<Album> oldAlbums : matrixContainers.values()) {
			for (Album album : oldAlbums) {
				if (album.getName().equals(defname)) {
					oldAlbums.remove(album);
					removed = true;
					break;
				}
			}
			if (removed) {
				break;
			}
		}

		// An album not already in the matrix is not added.
		if (!removed) {
			return;
		}

		Matrix partialMatrix = copyMatrix();
		Map<TimeInterval, List<Album>> partialMatrixAlbum = Engine.this.matrix.getAlbums();

		AlbumCog albumCog = new AlbumCog(context, log, playlistDefinitionManager, queryMapper, vaultContract,
				apiConfigManager, thumbnailCacheManagerProvider, remoteDescriptionFactory, 100,
				playlistManager);

		List<PlaylistElement> playlistElementList = new ArrayList<PlaylistElement>();

		albumCog.addElements(playlistDefinition, playlistElementList);

		VaultContract.File vaultFile = new VaultContract.File(vaultContract);

		Album newAlbum = albumCog.buildAlbum(playlistDefinition, playlistElementList, vaultFile);

		TimeInterval key = Utils.intervalOf(newAlbum.getDate());
		if (!partialMatrixAlbum.containsKey(key)) {
			partialMatrixAlbum.put(key, new ArrayList<Album>());
		}
		partialMatrixAlbum.get(key).add(newAlbum);
		partialMatrix.setAlbums(partialMatrixAlbum);
		matrix.merge(partialMatrix, false);
		notifyIntervals(matrix);

	}

	/**
	 * Returns a shallow copy of the matrix
	 */
	final Matrix copyMatrix() {
		// Shallow: the copy shares the maps and lists of the shared matrix, and groupspaces are
		// not copied.
		Matrix copyMatrix = new Matrix(log);
		copyMatrix.setCounts(matrix.getCounts());
		copyMatrix.setAlbums(matrix.getAlbums());
		copyMatrix.setPlaylists(matrix.getPlaylists());
		copyMatrix.setShares(matrix.getShares());
		return copyMatrix;
	}

	/**
	 * Loads contacts, albums and shares in parallel and merges them into the
	 * matrix
	 */

	private void reload(boolean force) {
		// Runs on the handler thread and blocks it until all worker threads have finished.
		pollListeners();

		Matrix partialMatrix = copyMatrix();

		// Empty callback: partial results are merged only once, after the joins below.
		Cog.Callback cogCallback = new Cog.Callback() {
			@Override
			public void onItemLoaded() {

			}
		};

		partialMatrix.setCounts(matrix.getCounts());

		// Contact counts load only when contacts are enabled; the handler field is read from this
		// worker thread.
		Thread contactsThead = new Thread(new Runnable() {
			@Override
			public void run() {
				// Load contacts
				if (dataSet.isContactsEnabled()) {
					countCog.loadContacts(null, handler);
					partialMatrix.setCounts(countCog.getCountsByInterval());
					cogCallback.onItemLoaded();
				}
			}
		});

		if (isTwoPane()) {
			partialMatrix.setGroupspaces(matrix.getGroupspaces());
		}

		partialMatrix.setAlbums(matrix.getAlbums());
		partialMatrix.setPlaylists(matrix.getPlaylists());
		Thread albumsThread = null;

		try {
			List<Album> dayAlbums = partialMatrix.getAlbums().get(TimeInterval.day);
			List<Album> monthAlbums = partialMatrix.getAlbums().get(TimeInterval.month);
			List<Album> weekAlbums = partialMatrix.getAlbums().get(TimeInterval.week);

			boolean shareInProgress = false;

			// shareInProgress here is true when any of the three interval lists is missing, or
			// when all three are empty; with, say, 2 day albums it stays false, no album thread
			// runs and the current albums and playlists are kept.
			if (dayAlbums != null && monthAlbums != null && weekAlbums != null) {
				shareInProgress = dayAlbums.isEmpty() && monthAlbums.isEmpty() && weekAlbums.isEmpty();
			} else {

				shareInProgress = true;

			}
			if (shareInProgress) {
				albumsThread = new Thread(new Runnable() {
					@Override
					public void run() {
						loadCogs(partialMatrix, cogCallback);
					}
				});
			}

		} catch (Exception e) {

		}

		// Shares are fetched on every reload.
		Thread sharesThread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadShares(partialMatrix);
			}

		});

		contactsThead.start();
		if (albumsThread != null) {
			albumsThread.start();
		}
		sharesThread.start();
		// An interrupt while waiting is swallowed and the merge below still runs with whatever has
		// loaded.
		try {
			contactsThead.join();
			if (albumsThread != null) {
				albumsThread.join();
			}
			sharesThread.join();

		} catch (InterruptedException e) {
		}
		// Merge without overwrite, then a final notification in any case.
		if (matrix.merge(partialMatrix, false)) {
			notifyIntervals(matrix);
		}
		notifyListenersUpdated();
	}

	/*
	 * Loads the groupspaces
	 */

	private void loadGroupspaces() {
		// Nothing happens, not even onLoadStarted, when groupspaces are disabled.
		if (dataSet.isGroupspacesEnabled()) {
			pollListeners();
			Matrix partialMatrix = copyMatrix();

			// copy Matrix in order to ensure that non-addressed intervals will
			// be preserved. Attention: _lists_ are NOT deep copied.
			partialMatrix.setCounts(matrix.getCounts());
			partialMatrix.setAlbums(matrix.getAlbums());
			partialMatrix.setPlaylists(matrix.getPlaylists());
			partialMatrix.setShares(matrix.getShares());

			GroupspaceCog groupspaceCog = new GroupspaceCog(context, log, apiConfigManager, thumbnailCacheManagerProvider,
					30);
			groupspaceCog.refresh();

			// On timeout the previous groupspaces are kept instead of an empty result.
			if (!groupspaceCog.isTimedOut()) {
				partialMatrix.setGroupspaces(groupspaceCog.getGroupspaces());
			} else if (matrix.getGroupspaces() != null) {
				partialMatrix.setGroupspaces(matrix.getGroupspaces());
			}
			if (matrix.merge(partialMatrix, false)) {
				notifyIntervals(matrix);
			}
			notifyListenersUpdated();
		}
	}

	/**
	 * Registered by registerObservers for the groupspace-changed local broadcast; it fetches a
	 * fresh copy of the item in the extra from the CloudSDK groupspace manager.
	 */
	private final BroadcastReceiver groupspaceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				IPDGroupspaceItem item = (IPDGroupspaceItem) intent.getSerializableExtra("EXTRA_GS_ITEM");
				if (item != null) {

					// reload item
					IPDGroupspaceStorageManager groupspaceManager = (IPDGroupspaceStorageManager) CloudSDK.getInstance()
							.getPDStorageManager(null, EDataClassKey.GROUPSPACE);
					groupspaceManager.retrieve(item.getKey(),
							new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {
						@Override
						public void onStart(String requestId, IPDGroupspaceKey iKey) {
						}

						@Override
						public void onEnd(String requestId, IPDGroupspaceItem iItem) {

							// Replaces the item of the first groupspace from the same repository,
							// in place, and listeners are not notified of the change.
							IPDGroupspaceItem item = iItem;
							if (matrix != null && matrix.getGroupspaces() != null) {

								Map<TimeInterval, List<Groupspace>> spaces = matrix.getGroupspaces();
								for (Map.Entry<TimeInterval, List<Groupspace>> listEntry : spaces.entrySet()) {
									List<Groupspace> groupspaces = listEntry.getValue();
									for (Groupspace groupspace : groupspaces) {
										if (Groupspace.sameRepository(groupspace, item)) {
											groupspace.setItem(item);
											return;
										}
									}
								}
							}

						}

						// Errors and progress from the retrieve are ignored.
						@Override
						public void onError(String requestId, IPDGroupspaceKey iKey,
								PDStorageManagerException e) {
						}

						@Override
						public void onProgress(String requestId, IPDGroupspaceKey iKey,
								IPDStorageProgressInfo progressInfo) {
						}
					});
				}
			} catch (CloudSDKException e) {
			}
		}
	};

	public final void setPendingSource(String source) {
		pendingSource = source;
	}

	public final Matrix getMatrix() {
		return matrix;
	}

	/**
	 * Loads straight into the shared matrix on the caller's thread, without a merge, and then
	 * notifies.
	 */
	@Override
	public final void onAlbumRequested() {
		loadAlbums(matrix, null);
		notifyIntervals(matrix);
	}

	@Override
	public final void onPlaylistRequested() {
		loadPlaylists(matrix, null);
		notifyIntervals(matrix);
	}

	/**
	 * Clears the data only; the handler thread and observers keep running.
	 */
	public final void reset() {
		matrix.clear();
		countCog.clearCounts();
	}

	public final DataSet getDataSet() {
		return dataSet;
	}

	/** The user whose data the matrix holds; null before the first sign-in. */
	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Read from resources on every call, so the answer follows the current configuration.
	 */
	private boolean isTwoPane() {
		return context.getResources().getBoolean(R.bool.two_pane);
	}

	/**
	 * Accepts JSON shaped like {"classes":[{"albums":true},{"Shares":false}]}, which enables
	 * albums and disables shares. Only a DefaultDataSet is changed; bytes are decoded with the
	 * platform default charset.
	 */
	public final void applyClassSettings(InputStream inputStream) {

		if (dataSet instanceof DefaultDataSet) {
			DefaultDataSet ds = (DefaultDataSet) dataSet;
			try {
				ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
				IOUtils.copy(inputStream, stringBuffer);
				String json = new String(stringBuffer.toByteArray());
				JSONObject jsonRootObject;

				JSONArray jsonArray;
				jsonRootObject = new JSONObject(json);

				jsonArray = jsonRootObject.getJSONArray("classes");

				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject rec = jsonArray.getJSONObject(i);
						// Each keys() call makes a new iterator, so both reads take the first key
						// of the entry; an empty entry throws, and the catch below ends the loop
						// with earlier entries already applied.
						String key = rec.keys().next();
						boolean isEnabled = rec.getBoolean(rec.keys().next());
						// Keys are matched case-insensitively, and unknown keys are skipped.
						switch (key.toLowerCase()) {
						case "contacts":
							ds.contacts = isEnabled;
							break;
						case "calls":
							ds.calls = isEnabled;
							break;
						case "messages":
							ds.messages = isEnabled;
							break;
						case "shares":
							ds.shares = isEnabled;
							break;
						case "albums":
							ds.albums = isEnabled;
							break;
						case "playlists":
							ds.playlists = isEnabled;
							break;
						case "photos":
							ds.photos = isEnabled;
							break;
						case "videos":
							ds.videos = isEnabled;
							break;
						case "music":
							ds.music = isEnabled;
							break;
						case "documents":
							ds.documents = isEnabled;
							break;
						default:
							break;
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Runs refreshAll, which posts the media reload and the groupspace reload.
	 */
	@Override
	public final void onSharesUpdated() {
		refreshAll();
	}

	final public String getPendingSource() {
		return pendingSource;
	}
}
