/*
 * Keeps the pending and finished upload lists for a batch of user-picked media, turns content URIs
 * into UploadItems while dropping any without a file path, and decides whether the batch goes out
 * as Wi-Fi, manual or after a prompt, based on the network and the batch size. Listeners are held
 * by weak references and pruned once cleared. cancel stops unfinished tasks, clears all batch
 * state and only then notifies listeners. After an upload, addToAlbum reads the path-to-groups map
 * filled by setGroupFromItemPath to put the server content into albums. The nested
 * BscaGroupUpdater enum listens to uploads, records which paths succeeded and then adds or removes
 * server media ids in albums; every method that casts mContext needs the constructor to receive
 * the DigitalLockerApplication.
 */
package com.att.android.digitallocker.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.att.android.digitallocker.activities.UploadAllPromptActivity;
import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.FileUploader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.upload.UploadService;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.Media;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Uploader {
	
	private static final String TAG = "DigitalLocker.async.Uploader";
	
	/**
	 * Items cleared by reset; this class never adds to the list itself, so callers fill it through
	 * the getter or setter.
	 */
	private ArrayList<UploadItem> mFinishedUploadItems;
	/**
	 * Items waiting to upload. addUploadItem and addExternalUploadItem append to it, while
	 * getUploadSize, getDuplicateCount, addGroups and cancel walk it.
	 */
	private ArrayList<UploadItem> mPendingUploadItems;
	private FileUploader mFileUploader;
	private UploadItem mCurrentUploadItem;
	private boolean mContentUploading = false;
	private List<WeakReference<Listener>> mListeners;
	private List<WeakReference<AddToAlbumListener>> mAddToAlbumListeners;
	/**
	 * Maps a media file path to the albums it should join. It is created lazily by
	 * setGroupFromItemPath, and addToAlbum drops an entry once one add for that path succeeds.
	 */
	private Map<String, Set<BscaGroup>> mItemGroupMap;
	private String mUploadTicket;
	private UploadService.UploadStatus uploadStatusError;
	protected Context mContext;
	
	/**
	 * The context must be the DigitalLockerApplication instance, because getDuplicateCount,
	 * addToAlbum, handleUpload and determineUploadType cast it without checking.
	 */
	public Uploader (Context context) {
		mFinishedUploadItems = new ArrayList<UploadItem>();
		mPendingUploadItems = new ArrayList<UploadItem>();
		mListeners = new ArrayList<WeakReference<Listener>>();
		mAddToAlbumListeners = new ArrayList<WeakReference<AddToAlbumListener>>();
		mContext = context;
	}

	public ArrayList<UploadItem> getFinishedUploadItems() {
		return mFinishedUploadItems;
	}

	public void setFinishedUploadItems(ArrayList<UploadItem> finishedUploadItems) {
		this.mFinishedUploadItems = finishedUploadItems;
	}

	public ArrayList<UploadItem> getPendingUploadItems() {
		return mPendingUploadItems;
	}

	public void setPendingUploadItems(ArrayList<UploadItem> pendingUploadItems) {
		this.mPendingUploadItems = pendingUploadItems;
	}
	
	public UploadItem getCurrentUploadItem() {
		return mCurrentUploadItem;
	}

	public void setCurrentUploadItem(UploadItem currentUploadItem) {
		this.mCurrentUploadItem = currentUploadItem;
	}
	
	public boolean isContentUploading() {
		return mContentUploading;
	}

	/**
	 * Created lazily on first call, and the same FileUploader is handed back afterwards.
	 */
	public FileUploader getFileUploader() {
		if (mFileUploader == null)
			mFileUploader = new FileUploader();
		return mFileUploader;
	}

	/**
	 * Stored as a weak reference, so a listener the caller stops holding is dropped the next time
	 * the list is walked. Adding the same non-HomeActivity listener twice keeps both entries.
	 */
	public void addListener(Listener l) {
		synchronized (mListeners) {
			if (l instanceof HomeActivity) {
				// drop cleared references and any earlier HomeActivity listeners,
				// other listeners are kept
				Iterator<WeakReference<Listener>> i = mListeners.iterator();
				while(i.hasNext()){
					WeakReference<Listener> listener = i.next();
					if (listener.get() != null && !(listener.get() instanceof HomeActivity))
						continue;
					i.remove();
				}
			}
			mListeners.add(new WeakReference<Listener>(l));
		}
	}
	
	public void addAddToAlbumListener(AddToAlbumListener listener) {
		mAddToAlbumListeners.add(new WeakReference<AddToAlbumListener>(listener));
	}
	
	public void addUploadItem(android.net.Uri uri, ContentResolver resolver) {
		addUploadItem (uri, resolver, true);
	}
	
	/**
	 * The MediaItem is built from the URI and resolver. It joins the pending list only if
	 * filterMedia finds a file path, so a URI that cannot be resolved is logged and skipped
	 * without an error.
	 */
	public void addUploadItem(android.net.Uri uri, ContentResolver resolver, boolean generateThumbnail) {
		MediaItem item = new MediaItem(uri, resolver, generateThumbnail);
		if (filterMedia(item)) {
			Log.i("Media Item information: ", item.toString());
			mPendingUploadItems.add(new UploadItem(item));
		} else {
			Log.d(TAG, "media item not initialized, probably an expired cursor");
		}
	}

	public void addExternalUploadItem(android.net.Uri uri, ContentResolver resolver) {
		// Uses the four-argument MediaItem constructor with both flags true. Otherwise it follows
		// the same filtering and queuing as addUploadItem.
		MediaItem item = new MediaItem(uri, resolver, true, true);
		if (filterMedia(item)) {
			Log.i("Media Item information: ", item.toString());
			mPendingUploadItems.add(new UploadItem(item));
		} else {
			Log.d(TAG, "media item not initialized, probably an expired cursor");
		}
	}
	

	public void resetPendingUploadItems() {
		mPendingUploadItems.clear();
	}
	/**
	 * Rejects only items whose path is null. An empty path or a missing file still passes.
	 */
	private boolean filterMedia(MediaItem media) {
		boolean ret = true;

		String filepath = media.getPath();
		if (filepath == null) {
			Log.d(TAG, "filepath is null, skipping");
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Queues the item as given, with no path filtering, unlike the URI-based overloads.
	 */
	public void addUploadItem(UploadItem item) {
		Log.i("Media Item information: ", item.getMediaItem().toString());
		mPendingUploadItems.add(item);
	}
	
	/**
	 * Clears the current item and both lists but leaves the ticket, the error status, the group
	 * map and the listeners untouched.
	 */
	private void reset () {
		mContentUploading = false;
		setCurrentUploadItem(null);
		mPendingUploadItems.clear();
		mFinishedUploadItems.clear();
	}

	/**
	 * Prunes cleared references while walking the list under its lock, so removal through the
	 * iterator is the only change made during the loop.
	 */
	private void notifyUploadCanceled() {
		synchronized (mListeners) {
			Iterator<WeakReference<Listener>> i = mListeners.iterator();
			while (i.hasNext()) {
				WeakReference<Listener> listener = i.next();
				Listener l = listener.get();
				if (l == null)
					i.remove();
				else
					l.onUploadCanceled(this);

			}
		}
	}

	/**
	 * Only tasks that exist and are not yet FINISHED get cancel(true), which interrupts a running
	 * task. reset runs before the notification, so listeners see empty pending and finished lists
	 * and no current item.
	 */
	public void cancel () {
		for (UploadItem item : mPendingUploadItems) {
			if (item.getTask() != null && !item.getTask().getStatus().equals(AsyncTask.Status.FINISHED))
				item.getTask().cancel(true);
		}
		reset();
		notifyUploadCanceled();
	}

	public String getUploadTicket() {
		return mUploadTicket;
	}

	public void setUploadTicket(String ticket) {
		this.mUploadTicket = ticket;
	}

	public UploadService.UploadStatus getUploadStatusError() {
		return uploadStatusError;
	}

	public void setUploadStatusError(UploadService.UploadStatus uploadStatusError) {
		this.uploadStatusError = uploadStatusError;
	}
	
	/**
	 * Adds every given group to each pending item's album set. Items whose set is null are
	 * skipped, and a null argument changes nothing.
	 */
	public void addGroups(Set<BscaGroup> groups) {
		for (UploadItem item : mPendingUploadItems) {
			Set<BscaGroup> itemGroups = item.getAlbums();
			if (itemGroups != null && groups != null)
				itemGroups.addAll(groups);
		}
	}
	
	/**
	 * Sums getSize over pending items in whatever unit MediaItem reports. An empty list gives 0.
	 */
	public long getUploadSize() {
		long size = 0L;
		for (UploadItem item : mPendingUploadItems)
		{  size += item.getMediaItem().getSize(); }

		return size;
	}

	/**
	 * Counts pending items that the upload queue already marks completed for the last user id
	 * hash, matched by display name and MIME type. Example: three pending files, one already
	 * uploaded under the same name and type, gives 1.
	 */
	public long getDuplicateCount() {

		long counter = 0L;

		DigitalLockerApplication mApplication = (DigitalLockerApplication) mContext;

		for (UploadItem item : mPendingUploadItems) {

			boolean isDuplicate = UploadQueueItems.queryItemCompleted(mApplication,
					mApplication.getLastUserIdHash(),
					item.getMediaItem().getDisplayName(),
					item.getMediaItem().getMimeType());

			if (isDuplicate) counter++;
		}

		return counter;
	}
	
	/**
	 * Sends one AddMediaObjects request per group stored for the item's path, each carrying a
	 * Media built from the item's content id. If no groups are stored, no request is sent.
	 */
	public void addToAlbum(final UploadItem item) {
		final DigitalLockerApplication app = (DigitalLockerApplication) mContext;
		final Customer customer = app.getCustomer();
		Set<BscaGroup> groups = getGroupFromItemPath(item.getMediaItem().getPath());
		final Media media = new Media();
		media.setId(item.getContentId());
		BSCAAdapter mediaAdapter = new BSCAAdapter(app, false);
		// One listener serves every request from this call. On each success it adds the media to
		// the matching local album (if the customer knows it), marks media stale, removes the path
		// entry and notifies add-to-album listeners. Listeners can therefore be told once per
		// successful album.
		mediaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			
			@Override
			public void onActionComplete(Action action) {
				if (action instanceof AddMediaObjects && action.isSuccessful()) {
					AddMediaObjects.Request addReq = (AddMediaObjects.Request) action.getRequest();
					Album album = customer.getAlbum(addReq.getAlbumId());
					if (album != null) {
						customer.addItemToGroup(media, album.getId());
					}
					customer.setModelTypeStale(Customer.ModelType.MEDIA, true);
					mItemGroupMap.remove(item.getMediaItem().getPath());
					synchronized (mAddToAlbumListeners) {
						Iterator<WeakReference<AddToAlbumListener>> i = mAddToAlbumListeners.iterator();
						while (i.hasNext()) {
							WeakReference<AddToAlbumListener> listener = i.next();
							AddToAlbumListener l = listener.get();
							if (l == null)
								i.remove();
							else
								l.onAddToAlbumComplete(item);
						}
					}
				}
			}
		});
		
		// The group set was fetched before any request went out, so the map entry being removed by
		// an early success does not shorten this loop.
		for (BscaGroup group : groups) {
			AddMediaObjects.Request addReq = new AddMediaObjects.Request();
			addReq.setAlbumId(group.getId());
			addReq.addMedia(media);
			mediaAdapter.addMediaObjects(addReq);
		}
	}

	public void setGroupFromItemPath(String path, Set<BscaGroup> group) {
		if (mItemGroupMap == null)
			mItemGroupMap = new HashMap<String, Set<BscaGroup>>();
		mItemGroupMap.put(path, group);
	}
	
	/**
	 * Never returns null. When nothing is stored it returns a fresh empty set that is not put in
	 * the map, so adding to that set does not persist.
	 */
	public Set<BscaGroup> getGroupFromItemPath(String path) {
		if (mItemGroupMap != null) {
			Set<BscaGroup> groups = mItemGroupMap.get(path);
			if (groups == null)
				groups = new HashSet<BscaGroup>();
			return groups;
		}
		return new HashSet<BscaGroup>();
	}
	
	/**
	 * The URI array wins when present. Only when it is null is the Intent's single data URI used,
	 * so the Intent must then be non-null.
	 */
	public void addUploadItemsFromUris(String[] uris, Intent data, ContentResolver resolver) {
		if (uris != null) {
			for (String s : uris) {
				android.net.Uri uri = android.net.Uri.parse(s);
				addUploadItem(uri, resolver);
			}
		} else {
			android.net.Uri mediaUri = data.getData();
			addUploadItem(mediaUri, resolver);
		}
	}
	
	/**
	 * Same URI choice and path filtering as addUploadItemsFromUris, but the items always request a
	 * thumbnail and go into a new list instead of the pending queue.
	 */
	public List<UploadItem> getUploadItemsFromUris(String[] uris, Intent data, ContentResolver resolver) {
		List<UploadItem> items = new ArrayList<UploadItem>();
		if (uris != null) {
			for (String s : uris) {
				android.net.Uri uri = android.net.Uri.parse(s);
				MediaItem mediaItem = new MediaItem(uri, resolver, true);
				if (filterMedia(mediaItem)) {
					Log.i("Media Item information: ", mediaItem.toString());
					items.add(new UploadItem(mediaItem));
				}  else {
					Log.d(TAG, "media item not initialized, probably an expired cursor");
				}
			}
		} else {
			android.net.Uri mediaUri = data.getData();
			MediaItem mediaItem = new MediaItem(mediaUri, resolver, true);
			if (filterMedia(mediaItem)) {
				Log.i("Media Item information: ", mediaItem.toString());
				items.add(new UploadItem(mediaItem));
			}  else {
				Log.d(TAG, "media item not initialized, probably an expired cursor");
			}
		}
		return items;
	}
	
	/**
	 * The type comes from the application's uploader rather than this instance. The prompt value
	 * opens the prompt screen, and any other value is passed straight to the application's
	 * manual-upload queue.
	 */
	public void handleUpload (Activity callingActivity) {
		String uploadType = null;
		DigitalLockerApplication app = (DigitalLockerApplication) mContext;
		uploadType = app.getUploader().determineUploadType();
		if ("choose_upload_type".equalsIgnoreCase(uploadType)) {
			startUploadPromptActivity(callingActivity);
		} else {
			app.enqueueManualUploadData(uploadType);
		}
	}

	/**
	 * The size shown is the application's formatted upload size and the count extra is an empty
	 * string. The result comes back to the calling activity under REQUEST_WIFI_PROMPT.
	 */
	private void startUploadPromptActivity(Activity callingActivity) {
		DigitalLockerApplication app = (DigitalLockerApplication) mContext;
		Intent intent = new Intent(callingActivity, UploadAllPromptActivity.class);
		intent.putExtra("upload_all_data_size", DigitalLockerFormatter.formatFileSize(app.getUploadSize()));
		intent.putExtra("add_photos_and_videos_count", "");
		callingActivity.startActivityForResult(intent, DLConstants.REQUEST_WIFI_PROMPT);
	}
	
	/**
	 * The limit is scaled by 1,048,576 bytes per MB. With a 50 MB limit on mobile, a
	 * 60,000,000-byte batch exceeds 52,428,800 and gets the prompt, while 40,000,000 gives MANUAL.
	 * Any state other than MOBILE gives WIFI whatever the size.
	 */
	public String determineUploadType() {
		String uploadOption = null;
		DigitalLockerApplication app = (DigitalLockerApplication) mContext;
		// prompt limit is configured in MB
		if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE &&
				app.getUploadSize() > ConfigurationManager.getWifiUploadPromptMb() * 1.048576E06F) {
			uploadOption = "choose_upload_type";
		} else if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE && 
				app.getUploadSize() <= ConfigurationManager.getWifiUploadPromptMb()  * 1.048576E06F) {
			uploadOption = "MANUAL";
		} else {
			uploadOption = "WIFI";
		}
		return uploadOption;
	}

	public interface Listener {
		void onUploadStarted(UploadItem uploadItem);
		void onUploadProgress(HttpMultipartClient.Progress progress);
		void onUploadComplete(UploadItem uploadItem);
		void onAllUploadsComplete(Uploader uploader);
		void onUploadCanceled(Uploader uploader);
	}
	
	public interface AddToAlbumListener {
		void onAddToAlbumComplete(UploadItem uploadItem);
	}
	
	/**
	 * Each constant is a process-wide singleton with its own maps and listener list. ADD_MEDIA is
	 * meant to be registered as an upload Listener, while REMOVE_MEDIA leaves the batch callbacks
	 * empty and is driven only through updateGroup.
	 */
	public enum BscaGroupUpdater implements Listener {
		ADD_MEDIA {

			@Override
			public void updateGroup(final DigitalLockerApplication app, ArrayList<String> itemIds, final String groupId) {
				// Null or empty id lists do nothing. Larger lists are split so each
				// AddMediaObjects request carries at most 100 media, with one adapter and listener
				// per chunk.
				if (itemIds != null && itemIds.size() > 0) {
					List<List<String>> sublists = getItemSublists(itemIds);
					for (List<String> ids : sublists) {
						BSCAAdapter mediaAdapter = new BSCAAdapter(app, false);
						mediaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

							@Override
							public void onActionComplete(Action action) {
								// On success the media of that chunk only are added to the album
								// locally, then cacheAlbumContents is called with an empty list
								// and 0, and group listeners are notified once per chunk.
								if (action.isSuccessful()) {
									AddMediaObjects.Request request = (AddMediaObjects.Request) ((AddMediaObjects) action).getRequest();
									for (Media m : request.getMedia()) {
										app.getCustomer().addItemToGroup(m, request.getAlbumId());
									}
									app.getCustomer().cacheAlbumContents(request.getAlbumId(), new ArrayList<>(), 0);
									notifyGroupUpdateComplete(action);
								}
							}
						});
						
						AddMediaObjects.Request request = new AddMediaObjects.Request();
						request.setAlbumId(groupId);
						List<Media> mediaObjects = new ArrayList<Media>();
						// Ids the customer model cannot resolve are skipped, so a chunk may send
						// fewer media than ids, or none.
						for (String item : ids) {
							Media m = app.getCustomer().getMedia(item);
							if (m != null) {
								mediaObjects.add(app.getCustomer().getMedia(item));
							}
						}
						request.setMedia(mediaObjects);
						mediaAdapter.addMediaObjects(request);
					}
				}
			}
			
			private void notifyGroupUpdateComplete(Action action) {
				synchronized (getGroupUpdateListeners()) {
					Iterator<WeakReference<GroupUpdateListener>> i = getGroupUpdateListeners().iterator();
					while (i.hasNext()) {
						WeakReference<GroupUpdateListener> listener = i.next();
						GroupUpdateListener l = listener.get();
						if (l == null)
							i.remove();
						else
							l.onGroupUpdateComplete(action);
					}
				}
			}
			
			@Override
			public void onAllUploadsComplete(Uploader uploader) {
				updateSuccessfulUploads(uploader);
			}

			@Override
			public void onUploadCanceled(Uploader uploader) {
				updateSuccessfulUploads(uploader);
			}

			// Turns the group map of paths into server ids using the paths recorded by
			// onUploadComplete, so only items that finished uploading are added. Groups not
			// present in the customer's albums are skipped. Example: group G lists paths a and b,
			// and only a succeeded with id 7, so updateGroup sends [7] to G.
			private void updateSuccessfulUploads (Uploader uploader) {
				DigitalLockerApplication app = (DigitalLockerApplication) uploader.mContext;
				Map<String, String> successfulUploads = getSuccessfulUploads();
				Map<String, List<String>> groupItemMap= getGroupItemMap();
				if (successfulUploads != null && successfulUploads.size() > 0 && groupItemMap != null && groupItemMap.size() > 0) {
					for (String groupId : groupItemMap.keySet()) {
						if (app.getCustomer() != null && app.getCustomer().getAlbum(groupId) != null) {
							ArrayList<String> itemsToAdd = new ArrayList<String>();
							for (String item : groupItemMap.get(groupId)) {
								if (successfulUploads.get(item) != null) {
									itemsToAdd.add(successfulUploads.get(item));
								}
							}
							updateGroup(app, itemsToAdd, groupId);
						}
					}
				}
				// Both maps are cleared even when nothing was sent, so the next batch starts
				// without the old paths or group plans.
				reset();
			}
			
		},
		REMOVE_MEDIA {

			@Override
			public void updateGroup(final DigitalLockerApplication app, ArrayList<String> itemIds, final String groupId) {
				// All ids go in a single RemoveAlbumMediaObjects request, without the 100-item
				// chunking used for adds. Ids unknown to the customer model are dropped.
				if (itemIds != null && itemIds.size() > 0) {
					BSCAAdapter mediaAdapter = new BSCAAdapter(app, false);
					mediaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

						@Override
						public void onActionComplete(Action action) {
							// On success each removed media is taken out of the album locally, the
							// album cache is reset the same way as for adds, and group listeners
							// are notified.
							if (action.isSuccessful()) {
								RemoveAlbumMediaObjects.Request request = ((RemoveAlbumMediaObjects) action).getRequest();
								for (Media m : request.getMedia()) {
									app.getCustomer().removeItemFromGroup(m, request.getAlbumId());
								}
								app.getCustomer().cacheAlbumContents(request.getAlbumId(), new ArrayList<>(), 0);
								notifyGroupUpdateComplete(action);
							}
						}
					});
					
					RemoveAlbumMediaObjects.Request removeReq = new RemoveAlbumMediaObjects.Request();
					removeReq.setAlbumId(groupId);
					List<Media> medias = new ArrayList<Media>();
					for (String itemId : itemIds) {
						Media m = app.getCustomer().getMedia(itemId);
						if (m != null) {
							medias.add(app.getCustomer().getMedia(itemId));
						}
					}
					removeReq.setMedia(medias);
					mediaAdapter.removeAlbumMediaObjects(removeReq);
				}
			}
			
			private void notifyGroupUpdateComplete(Action action) {
				synchronized (getGroupUpdateListeners()) {
					Iterator<WeakReference<GroupUpdateListener>> i = getGroupUpdateListeners().iterator();
					while (i.hasNext()) {
						WeakReference<GroupUpdateListener> listener = i.next();
						GroupUpdateListener l = listener.get();
						if (l == null)
							i.remove();
						else
							l.onGroupUpdateComplete(action);
					}
				}
			}

			@Override
			public void onAllUploadsComplete(Uploader uploader) {
			}

			@Override
			public void onUploadCanceled(Uploader uploader) {
			}
			
		};

		/**
		 * Media path to server media id, filled by onUploadComplete for each finished upload.
		 */
		private Map<String, String> mSuccessfulUploads = new HashMap<String, String>();
		/**
		 * Album id to the media paths planned for it, read by willBeAddedToGroup and
		 * updateSuccessfulUploads.
		 */
		private Map<String, List<String>> mGroupItemMap = new HashMap<String, List<String>>();
		private List<WeakReference<GroupUpdateListener>> mGroupUpdateListeners = new ArrayList<WeakReference<GroupUpdateListener>>();
			
		public void reset() {
			mSuccessfulUploads.clear();
			mGroupItemMap.clear();
		}
		
		public abstract void updateGroup (DigitalLockerApplication app, ArrayList<String> itemIds, String groupId);
		
		public Map<String, List<String>> getGroupItemMap() {
			return mGroupItemMap;
		}

		public void setGroupItemMap(Map<String, List<String>> groupItemMap) {
			this.mGroupItemMap = groupItemMap;
		}
		
		/**
		 * Matches by exact path string within the list stored for the album, and returns false for
		 * an album that has no entry.
		 */
		public boolean willBeAddedToGroup (String groupId, String itemPath) {
			List<String> list = mGroupItemMap.get(groupId);
			return (list != null && list.contains(itemPath));
		}
		
		public List<WeakReference<GroupUpdateListener>> getGroupUpdateListeners() {
			return mGroupUpdateListeners;
		}
		
		public void addGroupUpdateListener(GroupUpdateListener listener) {
			mGroupUpdateListeners.add(new WeakReference<GroupUpdateListener>(listener));
		}
		
		// splits the ids into chunks of at most 100, consuming the passed list
		public List<List<String>> getItemSublists(ArrayList<String> itemIds) {
			List<List<String>> sublists = new ArrayList<List<String>>();
			// At most 100 ids go back as the caller's own list, not a copy. Example for 250 ids:
			// chunks of 100, 100 and 50, after which the passed list is empty, since each copied
			// range is cleared from it.
			if (itemIds.size() <= 100) {
				sublists.add(itemIds);
			} else {
				int start = 0, end = 100;
				// Because the cleared ids always leave the front of the list, start stays 0. The
				// loop ends when the remaining size, and so end, reaches 0.
				while (end > 0) {
					Log.d(TAG, "UPLOADER album sublists: " + "start=" + start + " end=" + end);
					sublists.add(new ArrayList<String>(itemIds.subList(start, end)));
					itemIds.subList(start, end).clear();
					if (itemIds.size() > 100)
						end = 100;
					else
						end = itemIds.size();
				}
			}
			return sublists;
		}
		
		public Map<String, String> getSuccessfulUploads() {
			return mSuccessfulUploads;
		}

		@Override
		public void onUploadStarted(UploadItem uploadItem) {
		}

		@Override
		public void onUploadProgress(HttpMultipartClient.Progress progress) {
		}

		@Override
		public void onUploadComplete(UploadItem uploadItem) {
			// Keyed by path with the media item's id as value, so a second upload of the same path
			// overwrites the first id. Both constants record here.
			mSuccessfulUploads.put(uploadItem.getMediaItem().getPath(), uploadItem.getMediaItem().getId());
		}
	}

	public interface GroupUpdateListener {
		void onGroupUpdateComplete(Action action);
	}
}
