package com.att.android.digitallocker.model;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.bsca.cursor.FileCursor;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.bsca.cursor.TimeLineCursor;
import com.att.android.digitallocker.model.items.MusicItem;
import com.att.android.digitallocker.model.music.Artist;
import com.att.android.digitallocker.model.music.MusicAlbum;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents the customer and stores all the associated model objects.  This
 * object is then passed around to the different activities.
 */
public class Customer {
   // number of items to show in timeline
   private static final int ITEM_LIMIT_ON_TIMELINE = 10;

   /**
    * Key for the unfiltered cursor in each cursor table. Hashtable rejects null keys, so this
    * string stands in for "all items" there, while the HashMap id-list caches use the null key for
    * the same thing. A group id equal to this string would overwrite the all-items cursor.
    */
   private static final String ALL_MEDIA_KEY = "_**_";
   
   // Cached data last updated more than this many minutes ago is considered outdated.
   private static final int STALE_THRESHOLD_MINUTES = -10;

   public enum ModelType {
      MEDIA,
      TRACKS,
      FILES,
      SHARE_HISTORY,
      TIMELINE,
   }

   private static final int HOME_TAB = 1;
   private static final int SHARED_TAB = 2;

   private static final String TAG = "DigitalLocker.Customer";

	// DataModel fields
   private String mUserId;
   private String mPassword;
   private String mEmailAddress;
   private String mDisplayName;
   private String mFirstName;
   private String mMiddleName;
   private String mLastName;
   private List<Contact> mBlockedSenders = new ArrayList<Contact>();
   /**
    * Keyed by group id. deleteItem and addItemToGroup keep it in step with the group objects.
    */
   private Map<String, Integer> mTotalGroupCount = new HashMap<String, Integer>(); //used to store the album counts
   private int allMediaTotal = 0;
   private int allVideosTotal = 0;
   private int allImagesTotal = 0;
   private int allTracksTotal = 0;
   private int allFilesTotal = 0;
   // This will hold our local cache representation of our data.
   private Hashtable<String, Media> mMedia = null;
   private Hashtable<String, Track> mTracks = null;
   private Hashtable<String, File> mFiles = null;
   private Hashtable<String, Artist> mArtists;

   private List<StreamItem> mStreamItems;

   
   /**
    * Cursor tables are keyed by group id, with the all-items cursor under ALL_MEDIA_KEY.
    */
   private Hashtable<String, MediaCursor> mMediaCursors;
   private Hashtable<String, MusicCursor> mTrackCursors;
   private Hashtable<String, FileCursor> mFileCursors;
   private Hashtable<String, TimeLineCursor> mStreamCursors;

   // Holds the cached groups by id.
   private Hashtable<String, Album> mAlbums;
   private Hashtable<String, Playlist> mPlaylists;
   private Hashtable<String, Folder> mFolders;
   
   //Hash of all music items by id
   private Hashtable<String, MusicItem> mMusicItems;
   
   //Hash of all music albums by id
   private Hashtable<String, MusicAlbum> mMusicAlbums;
   
   private List<ShareHistory> mShareHistoryList;
   /**
    * Filled by addShareHistory and keyed by share event id; the list above is replaced as a whole
    * instead.
    */
   private Hashtable<String, ShareHistory> mShareHistories;
   /**
    * These id lists are keyed by group id, with the null key for all items. They hold ids only,
    * and each id is resolved through the matching object table.
    */
   private Map<String, List<String>> mMediaListsCache;
   private Map<String, List<String>> mTrackListsCache;
   private Map<String, List<String>> mFileListsCache;
   private Profile userProfile;
   private Usage mUsage;
   
   private Boolean shareHistoriesUpdateRequired = false;
   private Calendar mFoldersLastUpdate;
   private Calendar mAlbumsLastUpdate;
   private Calendar mPlaylistsLastUpdate;

   //Time of the user's last timeline update
   private Calendar mTimelineLastUpdate;

   private Calendar mShareHistoryLastUpdate;

   /**
    * Holds the model types whose cached data must be reloaded. Membership means stale.
    */
   private Set<ModelType> staleModelTypes = new TreeSet<ModelType>();
   
   
	/**
	 * Instantiates a new Customer.
	 */
	public Customer() {
	   // Every type starts stale, so the first timeline check always reports an update is needed.
	   for (ModelType modelType : ModelType.values()) {
	      staleModelTypes.add(modelType);
	   }

      mMediaListsCache = new HashMap<String, List<String>>();
      mTrackListsCache = new HashMap<String, List<String>>();
      mFileListsCache = new HashMap<String, List<String>>();
      CachingProfileLoader.ProfileType.setPaymentInfoStale();
      mUsage = new Usage(0, 0);
	}
	
	/**
	 * Gets the user id. 
	 *
	 * @return the user id
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * Sets the user id.
	 *
	 * @param userId
	 *            the new user id
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * Gets the password. 
	 *
	 * @return the password
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * Sets the password.
	 *
	 * @param password
	 *            the new password
	 */
	public void setPassword(String password) {
		mPassword = password;
	}

	/**
	 * Gets the email address. 
	 *
	 * @return the email address
	 */
	public String getEmailAddress() {
		return mEmailAddress;
	}

	/**
	 * Sets the email address.
	 *
	 * @param emailAddress
	 *            the new email address
	 */
	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}
	
	/**
	 * Gets the display name. 
	 *
	 * @return the display name
	 */
	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * Sets the display name.
	 *
	 * @param displayName
	 *            the new display name
	 */
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Sets the first name.
	 *
	 */
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getMiddleName() {
		return mMiddleName;
	}

	/**
	 * Sets the middle name.
	 *
	 */
	public void setMiddleName(String middleName) {
		mMiddleName = middleName;
	}

	public String getLastName() {
		return mLastName;
	}

	/**
	 * Sets the last name.
	 *
	 */
	public void setLastName(String lastName) {
		mLastName = lastName;
	}
	

	/**
	 * Gets the blocked senders. 
	 *
	 * @return the list of blocked senders
	 */
	public List<Contact> getBlockedSenders() {
		return mBlockedSenders;
	}

	private Hashtable<String, MediaCursor> getMediaCursors() {
	   if (mMediaCursors == null) {
         mMediaCursors = new Hashtable<String, MediaCursor>();
	   }
      return mMediaCursors;
	}
	
	public void addAllMediaCursor(MediaCursor aCursor) {
	   // Only the all-media cursor clears MEDIA staleness; group cursors leave the flag as it is.
	   setModelTypeStale(ModelType.MEDIA, false);
	   getMediaCursors().put(ALL_MEDIA_KEY, aCursor);
	}
	
	public void addMediaCursor(String albumKey, MediaCursor aCursor) {
	   getMediaCursors().put(albumKey, aCursor);
	}
	
	public MediaCursor getMediaCursor(String albumKey) {
	   return getMediaCursors().get(albumKey);
	}
	
	public MediaCursor getAllMediaCursor() {
	   return getMediaCursors().get(ALL_MEDIA_KEY);
	}
	
	public synchronized Media getMedia(String aMediaId) {
	   // Guards both the table and the id, since Hashtable.get(null) throws NullPointerException.
	   return mMedia != null && aMediaId != null ? mMedia.get(aMediaId) : null;
	}
	
	/**
	 * Merge-on-add: the first object seen for an id becomes the canonical instance, and later
	 * objects with the same id are folded into it with update(). Callers must use the returned
	 * instance. The argument and its id must be non-null, because Hashtable rejects null keys.
	 */
	public synchronized Media addMedia(Media aMedia) {
	   if (mMedia == null) {
	      mMedia = new Hashtable<String, Media>();
	   }

	   Media cachedMedia = null;
	   if(mMedia.get(aMedia.getId()) == null) {
         cachedMedia = aMedia;
         mMedia.put(aMedia.getId(), aMedia);
      } else {
         cachedMedia = mMedia.get(aMedia.getId());
         cachedMedia.update(aMedia);
      }
	   return cachedMedia;
	}
	
   /**
    * mMedia is only created by addMedia, so this requires at least one prior addMedia call.
    */
   public void removeMedia(Media media) {
      if (media != null && media.getId() != null) {
         mMedia.remove(media.getId());
      }
   }
   
   /**
    * mFiles is only created by addFile, so this requires at least one prior addFile call.
    */
   public void removeFile(File file) {
      if (file != null && file.getId() != null) {
         mFiles.remove(file.getId());
      }
   }
   
   /**
    * mTracks is only created by addTrack, so this requires at least one prior addTrack call.
    */
   public void removeTrack(Track track) {
      if (track != null && track.getId() != null) {
         mTracks.remove(track.getId());
      }
   }

   private Hashtable<String, MusicCursor> getTrackCursors() {
      if (mTrackCursors == null) {
         mTrackCursors = new Hashtable<String, MusicCursor>();
      }
      return mTrackCursors;
   }

   public void addAllTracksCursor(MusicCursor aCursor) {
      getTrackCursors().put(ALL_MEDIA_KEY, aCursor);
   }
   
   public void addTrackCursor(String aPlaylistKey, MusicCursor aCursor) {
      getTrackCursors().put(aPlaylistKey, aCursor);
   }
   
   public MusicCursor getTrackCursor(String aPlaylistKey) {
      return getTrackCursors().get(aPlaylistKey);
   }
   
   public MusicCursor getAllTracksCursor() {
      return getTrackCursors().get(ALL_MEDIA_KEY);
   }

   public synchronized Track getTrack(String aMediaId) {
      // Unlike getMedia, a null id throws NullPointerException once the table exists.
      return mTracks == null ? null : mTracks.get(aMediaId);
   }
   
   public synchronized Track addTrack(Track aTrack) {
      if (mTracks == null) {
         mTracks = new Hashtable<String, Track>();
      }

      Track cachedTrack = null;
      if(mTracks.get(aTrack.getId()) == null) {
         cachedTrack = aTrack;
         mTracks.put(aTrack.getId(), aTrack);
      } else {
         cachedTrack = mTracks.get(aTrack.getId());
         cachedTrack.update(aTrack);
      }
      return cachedTrack;
   }

   private Hashtable<String, TimeLineCursor> getStreamCursors() {
      if (mStreamCursors == null) {
         mStreamCursors = new Hashtable<String, TimeLineCursor>();
      }
      return mStreamCursors;
   }

   public void addAllStreamCursor(TimeLineCursor aCursor) {
      getStreamCursors().put(ALL_MEDIA_KEY, aCursor);
   }
   
   public void addStreamCursor(String aStreamlistKey, TimeLineCursor aCursor) {
      getStreamCursors().put(aStreamlistKey, aCursor);
   }
   
   public TimeLineCursor getStreamCursor(String aStreamlistKey) {
      return getStreamCursors().get(aStreamlistKey);
   }
   
   public TimeLineCursor getAllStreamCursor() {
      return getStreamCursors().get(ALL_MEDIA_KEY);
   }

   private Hashtable<String, FileCursor> getFileCursors() {
      if (mFileCursors == null) {
         mFileCursors = new Hashtable<String, FileCursor>();
      }
      return mFileCursors;
   }

   public void addAllFilesCursor(FileCursor aCursor) {
      getFileCursors().put(ALL_MEDIA_KEY, aCursor);
   }
   
   public void addFileCursor(String aFolderKey, FileCursor aCursor) {
      getFileCursors().put(aFolderKey, aCursor);
   }
   
   public FileCursor getFileCursor(String aFolderKey) {
      return getFileCursors().get(aFolderKey);
   }
   
   public FileCursor getAllFilesCursor() {
      return getFileCursors().get(ALL_MEDIA_KEY);
   }

   public synchronized File getFile(String aMediaId) {
      // Unlike getMedia, a null id throws NullPointerException once the table exists.
      return mFiles == null ? null : mFiles.get(aMediaId);
   }
   
   public synchronized File addFile(File aFile) {
      if (mFiles == null) {
         mFiles = new Hashtable<String, File>();
      }

      File cachedFile = null;
      if(mFiles.get(aFile.getId()) == null) {
         cachedFile = aFile;
         mFiles.put(aFile.getId(), aFile);
      } else {
         cachedFile = mFiles.get(aFile.getId());
         cachedFile.update(aFile);
      }
      return cachedFile;
   }
   
   /**
    * Sets the albums to the specified map, clearing out any existing albums.
    * @param albums Map containing all albums by id.
    */
   public void setAlbums(Map<String, Album> albums) {
      if(albums != null) {
         if(mAlbums == null) {
            mAlbums = new Hashtable<String, Album>();
         }

         for (String id : albums.keySet()) {
            // Replaces each value in the caller's map with the canonical cached instance.
            // Replacing the value of an existing key is not a structural change, so doing it while
            // iterating keySet is allowed for the standard maps.
            albums.put(id, addAlbum(albums.get(id)));
         }
         
         // The clear must come after the merge loop. addAlbum finds the existing instance through
         // mAlbums, so clearing first would treat every album as new and drop the instances other
         // code still holds. Albums missing from the argument are dropped here.
         mAlbums.clear();
         for(Album album : albums.values()) {
            mAlbums.put(album.getId(), album);
         }
         mAlbumsLastUpdate = Calendar.getInstance();
      }  
   }
   
   /**
    * Returns Hashtable of all cached Albums.
    * @return Hashtable of all albums.
    */
   public Hashtable<String, Album> getAlbums() {
      if (mAlbums == null) {
         mAlbums = new Hashtable<String, Album>();
      }
      return mAlbums;
   }
   
	public Album getAlbum(String ariId) {
	   return mAlbums != null && ariId != null ? mAlbums.get(ariId) : null;
	}
	
	public Album addAlbum(Album aAlbum) {
      if (mAlbums == null) {
         mAlbums = new Hashtable<String, Album>();
      }

      Album cachedAlbum = null;
      if(mAlbums.get(aAlbum.getId()) == null) {
         cachedAlbum = aAlbum;
         mAlbums.put(aAlbum.getId(), aAlbum);
      } else {
         cachedAlbum = mAlbums.get(aAlbum.getId());
         cachedAlbum.update(aAlbum);
      }
      return cachedAlbum;
   }
	
   public void removeAlbum(Album album) {
      if (album != null && album.getId() != null) {
         mAlbums.remove(album.getId());
      }
   }
   
   /**
    * Sets the folders to the specified map, clearing out any existing folders.
    * @param folders Map containing all folders by id.
    */
   public void setFolders(Map<String, Folder> folders) {
      if(folders != null) {
         if(mFolders == null) {
            mFolders = new Hashtable<String, Folder>();
         }

         for (String id : folders.keySet()) {
            folders.put(id, addFolder(folders.get(id)));
         }

         mFolders.clear();

         for(Folder folder : folders.values()) {
            mFolders.put(folder.getId(), folder);
         }
         mFoldersLastUpdate = Calendar.getInstance();
      }
   }
   
   /**
    * Returns Hashtable of all cached Folders.
    * @return Hashtable of all folders.
    */
   public Hashtable<String, Folder> getFolders() {
      if (mFolders == null) {
         mFolders = new Hashtable<String, Folder>();
      }
      return mFolders;
   }
   
   /**
    * Returns the specified folder.  If the folder is not in our cache, a new empty
    * folder is returned.
    * @param fId Folder ID.
    * @return Specified folder.
    */
   public Folder getFolder(String fId) {
	   // Never returns null. An unknown or null id yields a new empty Folder that is not added to
	   // the cache.
	   return mFolders != null && fId != null && mFolders.get(fId) != null ? mFolders.get(fId) : new Folder();
   }
   
   public Folder addFolder(Folder aFolder) {
      if (mFolders == null) {
         mFolders = new Hashtable<String, Folder>();
      }

      Folder cachedFolder = null;
      if(mFolders.get(aFolder.getId()) == null) {
         cachedFolder = aFolder;
         mFolders.put(aFolder.getId(), aFolder);
      } else {
         cachedFolder = mFolders.get(aFolder.getId());
         cachedFolder.update(aFolder);
      }
      return cachedFolder;
	}
   
   public void removeFolder(Folder folder) {
      if (folder != null && folder.getId() != null) {
         mFolders.remove(folder.getId());
      }
   }
	
   public void setPlaylists(Map<String, Playlist> playlists) {
      if(playlists != null) {
         if(mPlaylists == null) {
            mPlaylists = new Hashtable<String, Playlist>();
         }

         for (String id : playlists.keySet()) {
            playlists.put(id, addPlaylist(playlists.get(id)));
         }

         mPlaylists.clear();

         for(Playlist playlist : playlists.values()) {
            mPlaylists.put(playlist.getId(), playlist);
         }
         mPlaylistsLastUpdate = Calendar.getInstance();
      }
   }
   
   public Hashtable<String, Playlist> getPlaylists() {
      if (mPlaylists == null) {
         mPlaylists = new Hashtable<String, Playlist>();
      }
      return mPlaylists;
   }
   
   public Playlist getPlaylist(String aPlaylistId) {
      // A null id throws NullPointerException once the table exists.
      return (mPlaylists != null) ? mPlaylists.get(aPlaylistId) : null;
   }
   
   public Playlist addPlaylist(Playlist aPlaylist) {
      if (mPlaylists == null) {
         mPlaylists = new Hashtable<String, Playlist>();
      }

      Playlist cachedPlaylist = null;
      if(mPlaylists.get(aPlaylist.getId()) == null) {
         cachedPlaylist = aPlaylist;
         mPlaylists.put(aPlaylist.getId(), aPlaylist);
      } else {
         cachedPlaylist = mPlaylists.get(aPlaylist.getId());
         cachedPlaylist.update(aPlaylist);
      }
      return cachedPlaylist;
   }
   
   public void removePlaylist(Playlist playlist) {
      if (playlist != null && playlist.getId() != null) {
         mPlaylists.remove(playlist.getId());
      }
   }
   
   /**
    * Returns list of cached share histories.
    * @return List of cached share histories.
    */
   public List<ShareHistory> getShareHistoryList() {
      if (mShareHistoryList == null) {
         mShareHistoryList = new ArrayList<ShareHistory>();
      }
      return mShareHistoryList;
   }
   
   /**
    * Sets the list of shared histories.
    * @param shareHistory List of share histories.
    */
   public void setShareHistoryList(List<ShareHistory> shareHistory) {
      // A null list is stored as is and leaves the timestamp unchanged, but still clears
      // SHARE_HISTORY. Because the list is then null, isShareHistoriesUpdateRequired returns true.
      mShareHistoryList = shareHistory;
      if (shareHistory != null) {
         mShareHistoryLastUpdate = Calendar.getInstance();
      }
      setModelTypeStale(ModelType.SHARE_HISTORY, false);
   }

   public void setModelTypeStale(ModelType type, boolean isStale) {
      if (isStale) {
         staleModelTypes.add(type);
      } else {
         staleModelTypes.remove(type);
      }
   }

   public boolean isModelTypeStale(ModelType type) {
      return staleModelTypes.contains(type);
   }
   
   /**
    * A stale TIMELINE always needs an update. Otherwise, with the current time at 12:00, "then" is
    * 11:50: a last update at 11:45 gives true and one at 11:55 gives false. Calendar.after(null)
    * is false, so a timeline marked fresh without a timestamp reports no update.
    */
   public boolean isTimelineUpdateRequired() {
      boolean updateRequired = true;

      // If the timeline is stale, we know for sure an update is needed.
      if (!isModelTypeStale(ModelType.TIMELINE)) {
         Calendar then = Calendar.getInstance();
         then.add(Calendar.MINUTE, STALE_THRESHOLD_MINUTES);
         updateRequired = then.after(mTimelineLastUpdate);
      }

      return updateRequired;
   }
   
   /**
    * Checks if an album update is required.
    * @return Returns <code>true</code> if an album update is required.
    */
   public boolean isAlbumsUpdateRequired() {
      boolean updateRequired = true;

      // If there are no cached albums or media was marked stale, an update is needed;
      // otherwise it depends on the age of the cached albums.
      if (mAlbums != null && !isModelTypeStale(ModelType.MEDIA)) {
         Calendar then = Calendar.getInstance();
         then.add(Calendar.MINUTE, STALE_THRESHOLD_MINUTES);
         updateRequired = then.after(mAlbumsLastUpdate);
      } 

      return updateRequired;
   }
   
   /**
    * Checks if a playlist update is required.
    * @return Returns <code>true</code> if a playlist update is required.
    */
   public boolean isPlaylistsUpdateRequired() {
      boolean updateRequired = true;

      // If there are no cached playlists or tracks were marked stale, an update is needed;
      // otherwise it depends on the age of the cached playlists.
      if (mPlaylists != null && !isModelTypeStale(ModelType.TRACKS)) {
         Calendar then = Calendar.getInstance();
         then.add(Calendar.MINUTE, STALE_THRESHOLD_MINUTES);
         updateRequired = then.after(mPlaylistsLastUpdate);
      } 

      return updateRequired;
   }
   
   public boolean isFoldersUpdateRequired() {
      boolean updateRequired = true;

      // If there are no cached folders or files were marked stale, an update is needed;
      // otherwise it depends on the age of the cached folders.
      if (mFolders != null && !isModelTypeStale(ModelType.FILES)) {
         Calendar then = Calendar.getInstance();
         then.add(Calendar.MINUTE, STALE_THRESHOLD_MINUTES);
         updateRequired = then.after(mFoldersLastUpdate);
      }

      return updateRequired;
   }
   
   /**
    * Checks if a share history update is required.
    * @return Returns <code>true</code> if a share history update is required.
    */
   public boolean isShareHistoriesUpdateRequired() {
      boolean updateRequired = true;
      
      // If there are no cached share histories or they were marked stale, an update is needed;
      // otherwise it depends on the age of the cached share histories.
      if (mShareHistoryList != null && !isModelTypeStale(ModelType.SHARE_HISTORY)) {
         Calendar then = Calendar.getInstance();
         then.add(Calendar.MINUTE, STALE_THRESHOLD_MINUTES);
         updateRequired = then.after(mShareHistoryLastUpdate);
      } 
      return updateRequired;
   }
   
   /**
    * Sets the stream.
    * @param streamItems List containing all items for the stream.
    */
   public void setStreamItems(List<StreamItem> streamItems) {
      // A null list clears the stream without touching the timestamp or the flag; getStreamItems
      // then returns a new empty list.
      if (streamItems != null) {
         mTimelineLastUpdate = Calendar.getInstance();
         setModelTypeStale(ModelType.TIMELINE, false);
      }
      mStreamItems = streamItems;
   }
   
   /**
    * Return the Timeline for the current user. This list includes shared and received items.
    * @return List of the items on the timeline.
    */
   public List<StreamItem> getStreamItems() {
	   if (mStreamItems == null) {
         mStreamItems = new ArrayList<StreamItem>();
	   }
	   return mStreamItems;
   }

   public void timelineUpdated() {
      setModelTypeStale(ModelType.TIMELINE, false);
      mTimelineLastUpdate = Calendar.getInstance();
   }
   
   /**
    * Adds a stream item and maintains the upper limit of the stream according to {@link #ITEM_LIMIT_ON_TIMELINE}.
    * If {@link #ITEM_LIMIT_ON_TIMELINE} items have already been added, the last item of the stream will be removed
    * and the new item added to the beginning or end of stream depending on the value of addToFront.
    * @param streamItem
    * @param addToFront If <code>true</code>, the stream item will be added to the beginning of the stream
    * (otherwise to the end of the stream).
    */
   public void addStreamItem(StreamItem streamItem, boolean addToFront) {
      if (streamItem != null && streamItem.getId() != null) {
         // Adding an item counts as a timeline refresh, so the flag and the timestamp move
         // together. Items without an id are ignored.
         setModelTypeStale(ModelType.TIMELINE, false);
         mTimelineLastUpdate = Calendar.getInstance();
         if (mStreamItems == null) {
            mStreamItems = new ArrayList<StreamItem>();
         } else if (mStreamItems.size() == ITEM_LIMIT_ON_TIMELINE) {
            mStreamItems.remove(mStreamItems.size() - 1); // maintain the limit
         }
         
         if (addToFront) {
            mStreamItems.add(0, streamItem);
         } else {
            mStreamItems.add(streamItem);
         }
      }
   }
   
   /**
    * Removes a streamItem from the timeline.
    * @param streamItem Stream item to be removed from the timeline.
    */
   public void removeStreamItem(StreamItem streamItem) {
      if (streamItem != null && streamItem.getId() != null) {
         mStreamItems.remove(streamItem);
      }
   }
   
   /**
    * Removes all items from the timeline.
    */
   public void removeAllStreamItem() {
      if(mStreamItems != null && mStreamItems.size() > 0) {
         mStreamItems.clear();
      }
   }
   
   /**
    * Removes every streamItem from the timeline whose file has a matching id.
    * @param streamItemId
    */
   public void removeStreamItem(String streamItemId) {
      // Matches on the item's file id, not its own id, and removes every match. Each item must
      // have a non-null file.
      if (mStreamItems != null && streamItemId != null) {
         for (Iterator<StreamItem> i = mStreamItems.iterator(); i.hasNext();) {
            StreamItem anItem = i.next();
            if (streamItemId.equals(anItem.getBscaFile().getId())) {
               i.remove();
            }
         }
      }      
   }
   
   /**
    * Returns the StreamItem for the associated file. 
    * @param fileId The ID of the file associated with the desired StreamItem.
    * @return Desired StreamItem or <code>null</code> if the StreamItem is not found.
    */
   public StreamItem getStreamItem(String fileId) {
      StreamItem streamItem = null;
      if (mStreamItems != null && fileId != null) {
         // There is no break, so when several items share a file id the last one wins.
         for (StreamItem anItem : mStreamItems) {
            if (fileId.equals(anItem.getBscaFile().getId())) {
               streamItem = anItem;
            }                                   
         }
      }
      return streamItem;
   }
   
   /**
    * Returns the StreamItem for the associated streamItem Id. 
    * @param streamItemId The ID of the streamItem that identified the desired StreamItem.
    * @return Desired StreamItem or <code>null</code> if the StreamItem is not found.
    */
   public StreamItem getStreamItemByStreamItemId(String streamItemId) {
      StreamItem streamItem = null;
      if (mStreamItems != null && streamItemId != null) {
         // There is no break, so the last item with a matching id wins.
         for (StreamItem anItem : mStreamItems) {
            if (streamItemId.equals(anItem.getId())) {
               streamItem = anItem;
            }                                   
         }
      }
      return streamItem;
   }

   /**
    * Adds a blocked sender.
    * 
    * @param aBlockedSender A sender to add to the list of blocked senders.
    */
   public void addBlockedSender(Contact aBlockedSender) {
      mBlockedSenders.add(aBlockedSender);
   }
   
   /**
    * Removes a blocked sender.
    * 
    * @param aBlockedSender A sender to remove from the list of blocked senders.
    */
   public void removeBlockedSender(Contact aBlockedSender) {
      mBlockedSenders.remove(aBlockedSender);
   }
   
   /**
    * Accesses a ShareHistory object with the given ID.
    * @param shareEventID The ID of the desired ShareHistory event.
    * @return A ShareHistory with the given ID if available. <code>null</code> otherwise.
    */
   public ShareHistory getShareHistory(String shareEventID) {
      return mShareHistories != null ? mShareHistories.get(shareEventID) : null; 
   }
   
   /**
    * Adds a ShareHistory to the DataModel.
    * @param shareHistory The ShareHistory object to be added.
    */
   public void addShareHistory(ShareHistory shareHistory) {
      if (mShareHistories == null) {
         mShareHistories = new Hashtable<String, ShareHistory>();
      }
      // Keyed by share event id, so a repeated id replaces the earlier entry.
      mShareHistories.put(shareHistory.getShareEventId(), shareHistory);
   }
   
   /**
    * @return all the music items
    */
   public Hashtable<String, MusicItem> getMusicItems() {
      if (mMusicItems == null) {
         mMusicItems = new Hashtable<String, MusicItem>();
      }
      return mMusicItems;
   }
   
   /**
    * Add a music item.
    * @param musicItem Music item object.
    */
   public void addMusicItem(MusicItem musicItem) {
      if (musicItem != null && musicItem.getId() != null) {
         getMusicItems().put(musicItem.getId(), musicItem);

         //if the album exists add it to the albums collection
         addMusicAlbum(musicItem.getMusicAlbum());
         
         //if this music item has artist information
         Artist artistTemp = musicItem.getArtist();
         if(artistTemp != null) {
            addArtist(artistTemp);
            //add this item's album to the artist albums
            artistTemp.addMusicAlbum(musicItem.getMusicAlbum());
         }
      }
   }
   
   public void removeMusicItem(MusicItem musicItem) {
      if (musicItem != null && musicItem.getId() != null) {
         mMusicItems.remove(musicItem.getId());
      }
   }

   /**
    * Sets all the music Albums for this customer
    * @param aMusicAlbums
    */
   public void setMusicAlbums(Hashtable<String, MusicAlbum> aMusicAlbums) {
      mMusicAlbums = aMusicAlbums;
   }

   /**
    * @return all the music albums
    */
   public Hashtable<String, MusicAlbum> getMusicAlbums() {
      if (mMusicAlbums == null) {
         mMusicAlbums = new Hashtable<String, MusicAlbum>();
      }
      return mMusicAlbums;
   }
   
   /**
    * Add a music album.
    * @param album Music album object.
    */
   public void addMusicAlbum(MusicAlbum album) {
      if (album != null && album.getId() != null) {
         getMusicAlbums().put(album.getId(), album);
      }
   }
   
   public void removeMusicAlbum(MusicAlbum album) {
      if (album != null && album.getId() != null) {
         getMusicAlbums().remove(album.getId());
      }
   }
   
   /**
    * Sets all the Artists for this customer
    * @param aArtists
    */
   public void setArtists(Hashtable<String, Artist> aArtists) {
      mArtists = aArtists;
   }

   /**
    * @return all the Artists for this customer
    */
   public Hashtable<String, Artist> getArtists() {
      if (mArtists == null) {
         mArtists = new Hashtable<String, Artist>();
      }
      return mArtists;
   }
   
   /**
    * Add an Artist
    * @param aArtist Artist object
    */
   public void addArtist(Artist aArtist) {
      if (aArtist != null && aArtist.getId() != null) {
         getArtists().put(aArtist.getId(), aArtist);
      }
   }
   
   public void removeArtist(Artist artist) {
      if (artist != null && artist.getId() != null) {
         getArtists().remove(artist.getId());
      }
   }
   
   
   /**
    * 
    * @return An arrayList of filtered musicitems.
    */
   public ArrayList<MusicItem> getMusicItemsFromMusicAlbum(MusicAlbum album) {
      // Matches by album name, not id, so songs from different albums that share a name all match.
      // A null album selects songs with no album. An album with a null name selects songs whose
      // album has a null name. Results are sorted by song title.
      ArrayList<MusicItem> musicItemsArrayList = new ArrayList<MusicItem>(getMusicItems().values());
      ArrayList<MusicItem> filteredArrayList = new ArrayList<MusicItem>();

      for (MusicItem song : musicItemsArrayList) {

         
         //null checks for album/artist
         MusicAlbum songAlbum = song.getMusicAlbum();
         String filterAlbumName = album != null ? album.getName() : null;
         String songAlbumName = null;
         if(songAlbum != null) {
            songAlbumName = songAlbum.getName();
         }
         
         //in case the musicitem doesn't contain any album information, 
         //and we're filtering musicitems by no album
         if(songAlbum == null) {
            if(album == null) {
               filteredArrayList.add(song);
            }
            continue;
         }
         
         //in case the album name doesn't exist
         //show the music items with no album names when filtering by 
         //NONE (null) albumname
         if(songAlbumName == null) {
            if (album != null) {
               if(filterAlbumName == null) {
                  filteredArrayList.add(song);
               }
            }
            continue;
         }
         
         if (songAlbumName.equals(filterAlbumName)) {
            filteredArrayList.add(song);
         }
      }
      // Copies the table's values first, so sorting never touches the table itself.
      Collections.sort(filteredArrayList, new MusicItem.BySongTitle());
      return filteredArrayList;
   }
   
   public ArrayList<MusicItem> getMusicItemsForArtist(Artist artist) {
      ArrayList<MusicItem> musicItemsArrayList = new ArrayList<MusicItem>(getMusicItems().values());
      ArrayList<MusicItem> filteredArrayList = new ArrayList<MusicItem>();
      // artist must be non-null. A song matches by artist id, or by belonging to one of the
      // artist's albums, so other artists' songs on those albums are included.
      Set<String> albumIds = artist.getMusicAlbums().keySet();
      String artistId = artist.getId();
      for (MusicItem song : musicItemsArrayList) {
         if ((song.getArtist() != null && artistId.equals(song.getArtist().getId())) ||
         (song.getMusicAlbum() != null && albumIds.contains(song.getMusicAlbum().getId()))) {
            filteredArrayList.add(song);
         }      
      }
      Collections.sort(filteredArrayList, new MusicItem.BySongTitle());
      return filteredArrayList;
   }
   
   public Cursor getMusicItemsForArtistCursor(Artist artist) {
      String[] cols = {"_ID", "SONG_TITLE", "MUSIC_ALBUM_NAME"};
      MatrixCursor cursor = new MatrixCursor(cols);
      List<MusicItem> songs = getMusicItemsForArtist(artist);
      for (MusicItem song : songs) {
         MusicAlbum album = song.getMusicAlbum();
         // The album column is null for songs without an album.
         cursor.addRow(new Object[]{cursor.getCount(), song.getSongTitle(), album != null ? album.getName() : null});
      }
      return cursor;
   }

   /**
    * Gets the user's profile.
    * @return The user profile associated with the user.
    */
   public Profile getUserProfile() {
      return userProfile;
   }
   
   /**
    * Sets the user's profile.
    * @param uProfile The user profile associated with the user.
    */
   public void setUserProfile(Profile uProfile) {
      userProfile = uProfile;
   }

   public synchronized List<Media> getCachedAllMedia() {
      // The null key selects the all-media id list; HashMap accepts a null key.
      return getCachedAlbumContents(null);
   }

   public synchronized List<Track> getCachedAllTracks() {
      return getCachedPlaylistContents(null);
   }

   public synchronized List<File> getCachedAllFiles() {
      return getCachedFolderContents(null);
   }

   public synchronized List<Media> getCachedAlbumContents(String albumId) {
      // Returns null when nothing is cached for the key, which is distinct from an empty list
      // (cached but empty). Ids whose object is no longer in mMedia are skipped.
      List<String> aItemIds = mMediaListsCache.get(albumId);
      List<Media> aMediaList = null;
      if (aItemIds != null) {
         aMediaList = new ArrayList<Media>();
         for (String aMediaId : aItemIds) {
            if (getMedia(aMediaId) != null) {
               aMediaList.add(getMedia(aMediaId));
            }
         }
      }
      
      return aMediaList;
   }

   public synchronized List<Track> getCachedPlaylistContents(String playlistId) {
      List<String> aItemIds = mTrackListsCache.get(playlistId);
      List<Track> aTrackList = null;
      if (aItemIds != null) {
         aTrackList = new ArrayList<Track>();
         for (String aTrackId : aItemIds) {
            if (getTrack(aTrackId) != null) {
               aTrackList.add(getTrack(aTrackId));
            }
         }
      }
      
      return aTrackList;
   }

   public synchronized List<File> getCachedFolderContents(String folderId) {
      List<String> aItemIds = mFileListsCache.get(folderId);
      List<File> aFileList = null;
      if (aItemIds != null) {
         aFileList = new ArrayList<File>();
         for (String aFileId : aItemIds) {
            if (getFile(aFileId) != null) {
               aFileList.add(getFile(aFileId));
            }
         }
      }
      
      return aFileList;
   }

   /**
    * A cursor of 0 starts a fresh id list; any other value appends to the ids already cached. For
    * example, cursor 0 with [a, b, c] caches [a, b, c]; a nonzero cursor with [d] then gives [a,
    * b, c, d]; calling again with 0 and [d] resets the list to [d].
    */
   public synchronized void cacheAllMedia(List<Media> aMediaList, int cursor) {
      cacheAlbumContents(null, aMediaList, cursor);
   }

   public synchronized void cacheAllTracks(List<Track> aTrackList, int cursor) {
      cachePlaylistContents(null, aTrackList, cursor);
   }

   public synchronized void cacheAllFiles(List<File> aFileList, int cursor) {
      cacheFolderContents(null, aFileList, cursor);
   }

   public synchronized void cacheAlbumContents(String albumId, List<Media> aMediaList, int cursor) {
      List<String> aItemIds = mMediaListsCache.get(albumId);
      if (aItemIds == null) {
         aItemIds = new ArrayList<String>();
      }
      if (cursor == 0) {
         aItemIds.clear();
      }
      
      for (int i = 0; i < aMediaList.size(); i++) {
         Media aMedia = aMediaList.get(i);
         // Swaps the caller's element for the canonical cached instance, so the caller's list must
         // be mutable and afterwards holds shared objects. The id recorded below is the same for
         // both instances.
         aMediaList.set(i, addMedia(aMedia));
         aItemIds.add(aMedia.getId());
      }
      
      mMediaListsCache.put(albumId, aItemIds);
   }

   public synchronized void cachePlaylistContents(String playlistId, List<Track> aTrackList, int cursor) {
      List<String> aItemIds = mTrackListsCache.get(playlistId);
      if (aItemIds == null) {
         aItemIds = new ArrayList<String>();
      }
      if (cursor == 0) {
         aItemIds.clear();
      }
      
      for (int i = 0; i < aTrackList.size(); i++) {
         Track aTrack = aTrackList.get(i);
         aTrackList.set(i, addTrack(aTrack));
         aItemIds.add(aTrack.getId());
      }
      
      mTrackListsCache.put(playlistId, aItemIds);
   }

   public synchronized void cacheFolderContents(String folderId, List<File> aFileList, int cursor) {
      List<String> aItemIds = mFileListsCache.get(folderId);
      if (aItemIds == null) {
         aItemIds = new ArrayList<String>();
      }
      if (cursor == 0) {
         aItemIds.clear();
      }
      
      for (int i = 0; i < aFileList.size(); i++) {
         File aFile = aFileList.get(i);
         aFileList.set(i, addFile(aFile));
         aItemIds.add(aFile.getId());
      }
      
      mFileListsCache.put(folderId, aItemIds);
   }

   /**
    * Replaces every shared file, media and track with its canonical cached instance, so later
    * edits made through the cache also show in the share history. The list must be non-null, and
    * so must every element of each inner list. Ends by registering the list and clearing the
    * SHARE_HISTORY flag.
    */
   public synchronized void cacheShareHistory(List<ShareHistory> shareHistory) {
      for (ShareHistory history : shareHistory) {
         if (history.getFiles() != null) {
            for (int i = 0; i < history.getFiles().size(); i++) {
               history.getFiles().set(i, addFile(history.getFiles().get(i)));
            }
         }
         if (history.getMedia() != null) {
            for (int i = 0; i < history.getMedia().size(); i++) {
               history.getMedia().set(i, addMedia(history.getMedia().get(i)));
            }
         }
         if (history.getTracks() != null) {
            for (int i = 0; i < history.getTracks().size(); i++) {
               history.getTracks().set(i, addTrack(history.getTracks().get(i)));
            }
         }
         addShareHistory(history);
      }
      setShareHistoryList(shareHistory);
   }

   /**
    * Clears only the id lists; cached objects and cursors stay. Marking MEDIA stale makes
    * isAlbumsUpdateRequired return true.
    */
   public synchronized void clearMediaCache() {
      Log.d(TAG, "clearMediaCache()");
      mMediaListsCache.clear();
      setModelTypeStale(ModelType.MEDIA, true);
   }

   public synchronized void clearTrackCache() {
      Log.d(TAG, "clearTrackCache()");
      mTrackListsCache.clear();
      setModelTypeStale(ModelType.TRACKS, true);
   }

   public synchronized void clearFileCache() {
      Log.d(TAG, "clearFileCache()");
      mFileListsCache.clear();
      setModelTypeStale(ModelType.FILES, true);
   }

   /**
    * Media and Track are tested before the File branch because this method treats them as File (it
    * casts them to File), so a File test placed first would catch them too. Every branch then
    * falls through to the timeline and share-history cleanup below.
    */
   public synchronized void deleteItem(BscaObject file) {
      if (file instanceof Media) {
         mMedia.remove(file.getId());
         if (mMediaCursors != null) {
            for (MediaCursor c : mMediaCursors.values()) {
               c.getOriginalList().remove(file);
            }
         }
         if (mMediaListsCache != null) {
            for (List<String> ids : mMediaListsCache.values()) {
               ids.remove(file.getId());
            }
         }
         if (((File)file).getCollections() != null) {
            for (BscaGroup group : ((File)file).getCollections()) {
               // Group counts are decremented for every type, but only media also updates
               // mTotalGroupCount.
               group.setCount(group.getCount() - 1);
               setAlbumCount(group.getId(), (int) group.getCount());
            }
         }
         // Anything MediaCursor.isPhoto rejects is counted as a video.
         if(MediaCursor.isPhoto(((Media) file).getFormat())) {
            Log.d(TAG, "delete complete is Photo");
            setAllImagesTotal(getAllImagesTotal() - 1);   
         } else {
            Log.d(TAG, "delete complete is Video");
            setAllVideosTotal(getAllVideosTotal() - 1);
         }
         
         setAllMediaTotal(getAllMediaTotal() - 1);
         setModelTypeStale(ModelType.MEDIA, true);
      } else if (file instanceof Track) {
         mTracks.remove(file.getId());
         if (mTrackCursors != null) {
            for (MusicCursor c : mTrackCursors.values()) {
               c.getOriginalList().remove(file);
            }
         }
         if (mTrackListsCache != null) {
            for (List<String> ids : mTrackListsCache.values()) {
               ids.remove(file.getId());
            }
         }
         if (((File)file).getCollections() != null) {
            for (BscaGroup group : ((File)file).getCollections()) {
               group.setCount(group.getCount() - 1);
            }
         }
         setAllTracksTotal(getAllTracksTotal() - 1);
         setModelTypeStale(ModelType.TRACKS, true);
      } else if (file instanceof File) {
         mFiles.remove(file.getId());
         if (mFileCursors != null) {
            for (FileCursor c : mFileCursors.values()) {
               c.getOriginalList().remove(file);
            }
         }
         if (mFileListsCache != null) {
            for (List<String> ids : mFileListsCache.values()) {
               ids.remove(file.getId());
            }
         }
         if (((File)file).getCollections() != null) {
            for (BscaGroup group : ((File)file).getCollections()) {
               group.setCount(group.getCount() - 1);
            }
         }
         setAllFilesTotal(getAllFilesTotal() - 1);
         setModelTypeStale(ModelType.FILES, true);
      } else if (file instanceof Album) {
         // Deleting a group drops the group and its id list; the member objects stay cached.
         mAlbums.remove(file.getId());
         mMediaListsCache.remove(file.getId());
      } else if (file instanceof Playlist) {
         mPlaylists.remove(file.getId());
         mTrackListsCache.remove(file.getId());
      } else if (file instanceof Folder) {
         mFolders.remove(file.getId());
         mFileListsCache.remove(file.getId());
      }
      removeItemFromTimeline(file);
      removeItemFromShared(file);
   }

   /**
    * Stops at the first stream item whose file id matches, and marks TIMELINE stale only when
    * something was removed.
    */
   private void removeItemFromTimeline(BscaObject file) {
      StreamItem streamItem;
      if (mStreamItems != null) {
         for (Iterator<StreamItem> i = mStreamItems.iterator(); i.hasNext();) {
            streamItem = i.next();
            if (file.getId().equals(streamItem.getBscaFile().getId())) {
               i.remove();
               setModelTypeStale(ModelType.TIMELINE, true);
               return;
            }
         }
      }
   }

   private void removeItemFromShared(BscaObject file) {
      if (mShareHistoryList != null) {
         for (ShareHistory shareHistoryItem : mShareHistoryList) {
            for (BscaObject sharedObject : getAllSharedObjects(shareHistoryItem)) {
               if (file.getId() == null) {
                  continue;
               } else if (file instanceof File && sharedObject instanceof BscaGroup) {
                  if (removeItemFromGroup((File) file, sharedObject.getId())) {
                     file.setId(null);
                     setModelTypeStale(ModelType.SHARE_HISTORY, true);
                  }
               } else if (file.getId().equals(sharedObject.getId())) {
                  sharedObject.setId(null);
                  setModelTypeStale(ModelType.SHARE_HISTORY, true);
               }
            }
         }
      }   
   }
   
   private List<BscaObject> getAllSharedObjects(ShareHistory shareHistory) {
      List<BscaObject> sharedObjects = new ArrayList<BscaObject>();
      List<File> files = shareHistory.getFiles();
      if (files != null) {
         sharedObjects.addAll(files);
      }
      List<Media> media = shareHistory.getMedia();
      if (media != null) {
         sharedObjects.addAll(media);
      }
      List<Track> tracks = shareHistory.getTracks();
      if (tracks != null) {
         sharedObjects.addAll(tracks);
      }
      List<Album> albums = shareHistory.getAlbums();
      if (albums != null) {
         sharedObjects.addAll(albums);
      }
      List<Folder> folders = shareHistory.getFolders();
      if (folders != null) {
         sharedObjects.addAll(folders);
      }
      return sharedObjects == null ? new ArrayList<BscaObject>() : sharedObjects;      
   }
   
   /**
    * Renames an item in place. The same object is kept and re-keyed, so references held elsewhere
    * see the new id. replaceAll reads oldId as a regular expression and newId as a replacement
    * pattern.
    */
   public synchronized void updateItemId(File file, String newId) {
      // update File object
      String oldId = file.getId();
      file.setId(newId);
      if (file.getUrl() != null) {
         file.setUrl(file.getUrl().replaceAll(oldId, newId));
      }
      if (file.getStreamUrl() != null) {
         file.setStreamUrl(file.getStreamUrl().replaceAll(oldId, newId));
      }
      if (file.getPreviews() != null) {
         for (Preview preview : file.getPreviews()) {
            preview.setUrl(preview.getUrl().replaceAll(oldId, newId));
         }
      }
      
      // update model object lists
      Map<String, List<String>> cacheMap;
      if (file instanceof Media) {
         mMedia.remove(oldId);
         mMedia.put(newId, (Media) file);
         cacheMap = mMediaListsCache;
         getMediaCursors();
      } else if (file instanceof Track) {
         mTracks.remove(oldId);
         mTracks.put(newId, (Track) file);
         cacheMap = mTrackListsCache;
         getMediaCursors();
      } else {
         mFiles.remove(oldId);
         mFiles.put(newId, file);
         cacheMap = mFileListsCache;
         getMediaCursors();
      }
      
      // The all-items list lives under the null key. The id is swapped at its position, so list
      // order is preserved. Only the first occurrence changes.
      List<String> contents = cacheMap.get(null);
      if (contents != null && contents.indexOf(oldId) > -1) {
         contents.set(contents.indexOf(oldId), newId);
      }
      
      // update the group lists
      if (file.getCollections() != null) {
         // Each group the file belongs to has its own id list, keyed by group id, in the same
         // cache map.
         for (BscaGroup group : file.getCollections()) {
            List<String> groupContents = cacheMap.get(group.getId());
            if (groupContents != null && groupContents.indexOf(oldId) > -1) {
               groupContents.set(groupContents.indexOf(oldId), newId);
            }
         }
      }
      
      // update TimeLine
      setModelTypeStale(ModelType.TIMELINE, true);
      
      // update ShareHistory
      if (mShareHistoryList != null) {
         // Only the files lists of share histories are checked here; any match marks SHARE_HISTORY
         // stale.
         for (ShareHistory shareHistoryItem : mShareHistoryList) {
            if (shareHistoryItem.getFiles() != null) {
               for (File fileItem : shareHistoryItem.getFiles()) {
                  if (oldId.equals(fileItem.getId())) {
                     fileItem.setId(newId);
                     setModelTypeStale(ModelType.SHARE_HISTORY, true);
                  }
               }
            }
         }
      }
   }
   
   /**
    * The caches are updated whatever BscaCursor.removeGroup returns, and that result is passed
    * back. A removal also clears an album's previews. groupId must be non-null for the Hashtable
    * lookups.
    */
   public boolean removeItemFromGroup(File file, String groupId) {
      BscaGroup group;
      List<String> groupList;
      BscaCursor cursor;
      boolean result = BscaCursor.removeGroup(file, groupId);
      if (file instanceof Media) {
         groupList = mMediaListsCache.get(groupId);
         group = mAlbums.get(groupId);
         cursor = (BscaCursor) getMediaCursors().get(groupId);
      } else if (file instanceof Track) {
         groupList = mTrackListsCache.get(groupId);
         group = mPlaylists.get(groupId);
         cursor = (BscaCursor) getTrackCursors().get(groupId);
      } else {
         groupList = mFileListsCache.get(groupId);
         group = mFolders.get(groupId);
         cursor = (BscaCursor) getFileCursors().get(groupId);
      }
      
      if (groupList != null) {
         groupList.remove(file.getId());
      }
      if (group != null) {
         group.setCount(group.getCount() - 1);
         if (group instanceof Album) {
            ((Album) group).setPreviews(null);
         }
      }
      if (cursor != null) {
         cursor.getOriginalList().remove(file);
      }
      
      return result;
   }
   
   /**
    * Updates the cursor, the group object and the id list for the group, each only if it is
    * cached. The id goes to the front of the list. Plain files also mark FILES stale.
    */
   public void addItemToGroup(File file, String groupId) {
      List<String> groupList = null;
      BscaGroup group = null;
      BscaCursor cursor = null;
      if (file instanceof Media) {
         groupList = mMediaListsCache.get(groupId);
         group = mAlbums.get(groupId);
         // Checked before the count is incremented below: an empty album takes this media's
         // previews as its own.
         if(group != null && group.getCount() == 0) {
            ((Album) group).setPreviews(((Media) file).getPreviews());
         }
         cursor = (BscaCursor) getMediaCursors().get(groupId);
      } else if (file instanceof Track) {
         groupList = mTrackListsCache.get(groupId);
         group = mPlaylists.get(groupId);
         cursor = (BscaCursor) getTrackCursors().get(groupId);
      } else {
         groupList = mFileListsCache.get(groupId);
         group = mFolders.get(groupId);
         cursor = (BscaCursor) getFileCursors().get(groupId);
         setModelTypeStale(ModelType.FILES, true);
      }
      
      if (cursor != null) {
         cursor.getOriginalList().add(file);
      }
      if (group != null) {
         BscaCursor.addGroup(file, group);
         group.setCount(group.getCount() + 1);
         // Runs for albums, playlists and folders alike, so mTotalGroupCount can hold counts for
         // any group id.
         setAlbumCount(groupId, (int) group.getCount());
      }
      if (groupList != null) {
         groupList.add(0, file.getId());
      }
   }

   public int getAllMediaTotal() {
      return allMediaTotal;
   }

   public void setAllMediaTotal(int value) {
      this.allMediaTotal = value;
   }

   public int getAllVideosTotal() {
      return allVideosTotal;
   }

   public void setAllVideosTotal(int allMediaTotal) {
      this.allVideosTotal = allMediaTotal;
   }

   public int getAllImagesTotal() {
      return allImagesTotal;
   }
   
   public void setAllImagesTotal(int allMediaTotal) {
      this.allImagesTotal = allMediaTotal;
   }
    
   public int getAllTracksTotal() {
      return allTracksTotal;
   }
   
   public void setAllTracksTotal(int allMediaTotal) {
      this.allTracksTotal = allMediaTotal;
   }
    
   public int getAllFilesTotal() {
      return allFilesTotal;
   }
   
   public void setAllFilesTotal(int allMediaTotal) {
      this.allFilesTotal = allMediaTotal;
   }
   
   /**
    * Returns the current usage.
    * @return The current usage.
    */
   public Usage getUsage() {
      return mUsage;
   }
   
   /**
    * Sets the current usage value.
    * @param usage The current usage.
    */
   public void setUsage(Usage usage) {
      mUsage =  usage;
   }
   
   /**
    * This method returns the total number of media for a given album Id, or the total
    * of all media when the album Id is <code>null</code>.
    * @param albumId
    * @return The stored count, or 0 if none is stored for the album.
    */
   public Integer getTotalMediaCount(String albumId) {
      // A null id returns the all-media total; an id with no stored count returns 0.
      Integer count = 0;
      if(albumId == null) {
         count = getAllMediaTotal();
      } else {
         if (mTotalGroupCount.get(albumId) != null) {
            count = mTotalGroupCount.get(albumId);
         }
      }
      return count;
   }

   /**
    * Updates the count for the album corresponding to the given album id.
    * @param albumId
    * @param albumCount
    */
   public void setAlbumCount(String albumId, Integer albumCount) {
      Log.d(TAG, "setAlbumCount " + albumCount);
      if(mTotalGroupCount != null) {
         mTotalGroupCount.put(albumId, albumCount);
      }
   }
   
}
