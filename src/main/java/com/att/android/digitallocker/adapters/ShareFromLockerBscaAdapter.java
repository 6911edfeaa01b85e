/*
 * Supplies the rows of a list that shows either the customer's albums or folders, with a fixed
 * "all items" row at position 0 and one row per group after it. Data arrives through
 * CachingModelLoader: each retrieve method starts two loads, one for the total item count and one
 * for the group map, and clears a matching completion flag before each. Each callback sets its
 * flag, and whichever finishes second asks the ShareFromLockerActivity context to refresh and
 * notifies the list. mGroupsArrayList is pointed at whichever of mAlbumsList or mFoldersList
 * matches mGroupType, so the group type decides both the rows and the counts shown.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.ShareFromLockerActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ShareFromLockerBscaAdapter extends BaseAdapter {
  /**
   * Position 0 always gets VIEW_TYPE_ALL_ITEMS and every other position gets VIEW_TYPE_GROUP_INFO;
   * getViewTypeCount must stay at 2 to match these two values.
   */
  private static final int VIEW_TYPE_ALL_ITEMS = 0;
  private static final int VIEW_TYPE_GROUP_INFO = 1;

  private static final String TAG = "DigitalLocker.ShareFromLockerBscaAdapter";
  private final LayoutInflater mInflater;

  /**
   * Points at the same list object as mAlbumsList or mFoldersList, or at a fresh empty list when
   * that cache is still null; for any other group type refreshGroupArray sets it to null.
   */
  private List<? extends BscaGroup> mGroupsArrayList; // store list of what is in current group
  private List<Album> mAlbumsList;
  private List<Folder> mFoldersList;

  /**
   * Holds DLConstants.GROUP_TYPE_ALBUM or GROUP_TYPE_FOLDER and decides which list, count, texts
   * and icons every row uses.
   */
  private int mGroupType;

  /**
   * mMediaCount feeds the all items row in album mode and mFileCount feeds it in folder mode.
   */
  private int mMediaCount = 0;
  private int mFileCount = 0;

  /**
   * Set to false just before a load starts and to true in its callback; the screen is refreshed
   * only once both are true, so the refresh waits for the slower of the two loads.
   */
  private boolean isAllItemLoadComplete = false;
  private boolean isAllGroupLoadComplete = false;

  private Context mContext;
  private Customer mCustomer;
  private ImageRetrievalManager mImageDownloader;

  /**
   * The getters hand out these live sets, so callers change the selection directly; the adapter
   * itself only reads their sizes.
   */
  private HashSet<String> mSelectedAlbumIds = new HashSet<String>();
  private HashSet<String> mSelectedFolderIds = new HashSet<String>();

  private class GroupInfoViewHolder {
    protected TextView groupNameTextView;
    protected TextView groupCountTextView;
    protected ImageView thumbnailImageView;
  }

  private class AllItemsViewHolder {
    protected TextView allItemsTextView;
    protected TextView allItemsCountTextView;
    protected ImageView thumbnailImageView;
  }

  /**
   * Folder rows cycle through these nine drawables by list position.
   */
  private int[] mFolderIcons = new int[] { R.drawable.folder_001, R.drawable.folder_002,
      R.drawable.folder_003, R.drawable.folder_004, R.drawable.folder_005, R.drawable.folder_006,
      R.drawable.folder_007, R.drawable.folder_010, R.drawable.folder_012 };

  public ShareFromLockerBscaAdapter(Context c, Customer customer) {
    this(c, customer, DLConstants.GROUP_TYPE_ALBUM); // albums
  }

  /**
   * The group type is set without a retrieve, so until a load or refreshStateFromCache runs the
   * list holds an empty group list and getCount returns 1 (only the all items row). Both the
   * layout inflater and the image retriever come from the context, whose application must be a
   * DigitalLockerApplication.
   */
  public ShareFromLockerBscaAdapter(Context c, Customer customer, int initialGroupType) {
    mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mCustomer = customer;
    mContext = c;
    DigitalLockerApplication app = (DigitalLockerApplication) mContext.getApplicationContext();
    mImageDownloader = app.getImageRetriever();
    setGroupType(initialGroupType);
  }

  public int getSelectedAlbumsCount() {
    return mSelectedAlbumIds.size();
  }

  public int getSelectedFoldersCount() {
    return mSelectedFolderIds.size();
  }

  @Override
  public int getItemViewType(int position) {
    int itemViewType = VIEW_TYPE_GROUP_INFO; // default to group info view type unless all items
    switch (position) {
      case 0:
        itemViewType = VIEW_TYPE_ALL_ITEMS; // if position = 0, use the all items view type
        break;
      default:
        break;

    }
    return itemViewType;
  }

  // 0 = all items, 1 = group info
  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public Object getItem(int position) {
    // Position 0 is the all items row and returns null; any other position n maps to index n - 1,
    // so position 3 returns the group at index 2.
    Object selectedItem = null;
    if (position >= 1) {
      selectedItem = mGroupsArrayList.get(position - 1); // get item corresponding to an item on the
                                                      // screen minus the all items row at the
                                                      // beginning
    }
    return selectedItem;
  }

  /**
   * Uses the same one-row offset as getItem and returns the group's name, or null for the all
   * items row.
   */
  public Object getItemName(int position) {
    Object selectedItemName = null;
    if (position >= 1) {
      selectedItemName = mGroupsArrayList.get(position - 1).getName(); // get item corresponding to
                                                                    // an item on the screen minus
                                                                    // the all items row at the
                                                                    // beginning
    }
    return selectedItemName;
  }

  @Override
  public long getItemId(int position) {
    // The id is simply the row position, so ids are not tied to a particular group.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = null;
    switch (getItemViewType(position)) {
      case VIEW_TYPE_ALL_ITEMS:
        rowView = getAllItemsRow(position, convertView, parent);
        break;
      case VIEW_TYPE_GROUP_INFO:
        rowView = getGroupInfoRow(position, convertView, parent);
        break;
    }
    return rowView;
  }

  @Override
  public int getCount() {
    // Four loaded albums give a count of 5.
    return mGroupsArrayList.size() + 1; // make group items size + 1 so we can put an additional all
                                         // items row at the top
  }

  public int getMediaCount() {
    return mMediaCount;
  }

  public void setMediaCount(int mediaCount) {
    mMediaCount = mediaCount;
  }

  public int getFileCount() {
    return mFileCount;
  }

  /**
   * Stores the total shown in the all items row when folders are displayed.
   */
  public void setmFileCount(int fileCount) {
    mFileCount = fileCount;
  }

  public int getGroupType() {
    return mGroupType;
  }

  public void setGroupType(int newGroupType) {
    setGroupType(newGroupType, false, false);
  }

  /**
   * With performRetrieve, the loads are started first. refreshGroupArray then points the list at
   * whatever is already cached for the new type, and notifyDataSetChanged shows that right away.
   * The callbacks replace it once the loads finish.
   */
  public void setGroupType(int newGroupType, boolean performRetrieve, boolean empty_upload) {
    mGroupType = newGroupType;
    if (performRetrieve) {
      retrieveCurrentGroup(empty_upload);
    }
    refreshGroupArray();
    notifyDataSetChanged();
  }

  public HashSet<String> getSelectedAlbumIds() {
    return mSelectedAlbumIds;
  }


  public HashSet<String> getSelectedFolderIds() {
    return mSelectedFolderIds;
  }

  public void reloadCurrentGroup() {
    reloadCurrentGroup(false);
  }

  /**
   * Always starts fresh loads for the current group type. Unlike retrieveCurrentGroup, it never
   * reuses the customer's cached folders.
   */
  public void reloadCurrentGroup(boolean forceReload) {
    switch (mGroupType) {
      case DLConstants.GROUP_TYPE_ALBUM: // albums
        retrieveAlbums();
        break;
      case DLConstants.GROUP_TYPE_FOLDER: // folders
        retrieveFolders();
        break;
    }
  }

  /**
   * A recycled view brings its AllItemsViewHolder in its tag, so findViewById runs only when a row
   * is first inflated.
   */
  private View getAllItemsRow(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    AllItemsViewHolder holder;
    if (row == null) {
      row = mInflater.inflate(R.layout.all_items_row, null); // there is no reusable view, inflate
                                                             // one
      holder = new AllItemsViewHolder();
      holder.allItemsTextView = (TextView) row.findViewById(R.id.allItemsTextView);
      holder.allItemsCountTextView = (TextView) row.findViewById(R.id.allItemsCountTextView);
      holder.thumbnailImageView = (ImageView) row.findViewById(R.id.thumbnail);
      row.setTag(holder);
    } else {
      holder = (AllItemsViewHolder) row.getTag(); // there is a reusable view, grab the tag (and all
                                                  // textviews)
    }

    switch (mGroupType) {
      case DLConstants.GROUP_TYPE_ALBUM: // albums
        holder.allItemsTextView.setText(R.string.all_media);
        // The count is wrapped in parentheses, so a mMediaCount of 42 displays as "(42)".
        holder.allItemsCountTextView.setText("(" + mMediaCount + ")");
        holder.thumbnailImageView.setImageResource(R.drawable.list_thumb_album);
        break;
      case DLConstants.GROUP_TYPE_FOLDER: // folders
        holder.allItemsTextView.setText(R.string.all_files);
        holder.allItemsCountTextView.setText("(" + mFileCount + ")");
        holder.thumbnailImageView.setImageResource(R.drawable.folder_001);
        break;
    }
    return row;
  }

  private View getGroupInfoRow(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    GroupInfoViewHolder holder;
    if (row == null) {
      row = mInflater.inflate(R.layout.group_info_row_selectable, null); // there is no reusable
                                                                         // view, inflate one
      holder = new GroupInfoViewHolder();
      holder.groupNameTextView = (TextView) row.findViewById(R.id.groupNameTextView);
      holder.groupCountTextView = (TextView) row.findViewById(R.id.groupCountTextView);
      holder.thumbnailImageView = (ImageView) row.findViewById(R.id.thumbnail);
      row.setTag(holder);
    } else {
      holder = (GroupInfoViewHolder) row.getTag(); // there is a reusable view so just grab the tag
                                                   // (and all views)
    }
    // getItem can fail when the position is past the end of mGroupsArrayList; the row is then
    // drawn with empty texts.
    BscaGroup theGroup = null;

    // A failure here is logged and the row is drawn with no group, its texts cleared.
    try {
      theGroup = (BscaGroup) getItem(position);
    } catch (Exception e) {
      Log.d(TAG, "suppressing an exception from getItem");
    }
    if (theGroup != null) {
      holder.groupCountTextView.setText("(" + theGroup.getCount() + ")");
      holder.groupNameTextView.setText(theGroup.getName());
    } else {
      holder.groupCountTextView.setText("");
      holder.groupNameTextView.setText("");
    }
    switch (mGroupType) {
      case DLConstants.GROUP_TYPE_ALBUM: // albums
        // The default album drawable is set first so a recycled row does not keep another album's
        // picture while this album's thumbnail is fetched. An album with no preview URL keeps that
        // default.
        holder.thumbnailImageView.setImageResource(R.drawable.list_thumb_album);
        if (theGroup instanceof Album) {
          Album album = (Album) theGroup;
          String smallPreviewUrl = MediaCursor.getSmallPreviewUrl(album);
          String uniqueId = theGroup.getId();

          // The thumbnail is keyed by the album id. A hit in the memory cache is shown at once;
          // otherwise retrieveImage gets a listener holding the ImageView, the fallback drawable
          // and the URL, so the image can be filled in after the download.
          if (smallPreviewUrl != null) { // if there is a preview thumbnail:
            // Try to get a cached thumbnail first
            Bitmap cachedImage = mImageDownloader.getMemoryCachedImage(uniqueId,
                ImageRetrievalManager.ImageType.THUMBNAIL);
            if (cachedImage != null) {
              holder.thumbnailImageView.setImageBitmap(cachedImage);
            } else {
              // Set a listener for when the image is downloaded
              ImageDownloadListener downloadListener =
                  new ImageDownloadListener(holder.thumbnailImageView,
                      R.drawable.list_thumb_album, smallPreviewUrl);
              // Ask the downloader to retrieve this image
              mImageDownloader.retrieveImage(uniqueId, smallPreviewUrl,
                  ImageRetrievalManager.ImageType.THUMBNAIL, downloadListener);
            }
          }
        }
        break;
      case DLConstants.GROUP_TYPE_FOLDER: // folders
        // The position picks an icon modulo the array length, so with nine icons position 10 uses
        // index 1, folder_002.
        holder.thumbnailImageView.setImageResource(mFolderIcons[position % mFolderIcons.length]);
        break;
      default:
        holder.thumbnailImageView.setImageResource(0);
    }
    // Since getCount is size + 1, the last row's position equals mGroupsArrayList.size(). With 3
    // groups, position 3 gets the bottom cell background and positions 1 and 2 get the middle one.
    if (((position >= mGroupsArrayList.size()))) {
      row.setBackgroundResource(R.drawable.white_bottom_list_cell);
    } else {
      row.setBackgroundResource(R.drawable.white_middle_list_cell);
    }
    return row;
  }

  /**
   * In album mode this always reloads. In folder mode it reloads only when no folders are held yet
   * or the customer reports that folders need an update. Otherwise the list is rebuilt from the
   * customer's cached folders without a load, and if that cache is null or empty nothing happens.
   */
  private void retrieveCurrentGroup(boolean empty_upload) {
    switch (mGroupType) {
      case DLConstants.GROUP_TYPE_ALBUM: // albums
        retrieveAlbums();
        break;
      case DLConstants.GROUP_TYPE_FOLDER: // folders
        if (mFoldersList == null || mFoldersList.isEmpty()
            || mCustomer.isFoldersUpdateRequired()) {
          retrieveFolders();
        } else {
          if (mCustomer.getFolders() != null && !mCustomer.getFolders().isEmpty()) {
            // reload the customer's cached folders, keyed by id
            Map<String, Folder> fm = new HashMap<String, Folder>();
            Collection<Folder> allFolders = mCustomer.getFolders().values();
            for (Folder folder : allFolders) {
              fm.put(folder.getId(), folder);
            }

            // Marking the item load complete first lets loadFolders see both flags true and
            // refresh the screen; mFileCount keeps its previous value.
            isAllItemLoadComplete = true;
            loadFolders(fm);
          }
        }
        break;
    }

  }

  /**
   * Chooses the visible list for the current type without loading anything.
   */
  private void refreshGroupArray() {
    switch (mGroupType) {
      case DLConstants.GROUP_TYPE_ALBUM: // albums
        if (mAlbumsList == null) {
          mGroupsArrayList = new ArrayList<Album>();
        } else {
          mGroupsArrayList = mAlbumsList;
        }
        break;
      case DLConstants.GROUP_TYPE_FOLDER: // folders
        if (mFoldersList == null) {
          mGroupsArrayList = new ArrayList<Folder>();
        } else {
          mGroupsArrayList = mFoldersList;
        }
        break;
      default:
        mGroupsArrayList = null;
    }
  }

  private void saveAlbumsInCustomer(Map<String, Album> albumsList) {
    mCustomer.setAlbums(albumsList);
  }

  private void saveFoldersInCustomer(Map<String, Folder> folderList) {
    mCustomer.setFolders(folderList);
  }

  /**
   * Starts the media count load and the album load. Each has its own listener, and either may
   * finish first.
   */
  private void retrieveAlbums() {
    CachingModelLoader modelLoader = new CachingModelLoader(mCustomer);

    // First, we need the count
    CachingModelLoader.LoadSuccessfulListener loadListener =
        new CachingModelLoader.LoadSuccessfulListener() {
          @Override
          public void onLoadComplete() {
            // The count comes from the customer's server-side total rather than the size of the
            // cached media list.
            mMediaCount = mCustomer.getAllMediaTotal();
            isAllItemLoadComplete = true;
            if (isAllGroupLoadComplete && isAllItemLoadComplete) {
              ((ShareFromLockerActivity) mContext).refreshScreen(mGroupType);
              ShareFromLockerBscaAdapter.this.notifyDataSetChanged();
            }

            // Precache the first 100 thumbnails
            List<Media> mediaList = mCustomer.getCachedAllMedia();
            // Precaching runs on every count load whether or not the screen was refreshed. With
            // 250 cached items, thumbsToPrecache is 100 and requests go from index 99 down to 0.
            if (mediaList != null) {
              int mediaCount = mediaList.size();
              int maxThumbs = 100;
              int thumbsToPrecache = Math.min(mediaCount, maxThumbs);
              Log.d(TAG, "Precaching the first " + thumbsToPrecache + " AllMedia...");
              for (int i = thumbsToPrecache - 1; i >= 0; i--) {
                String uniqueId = mediaList.get(i).getId();
                String previewUrl = MediaCursor.getSmallPreviewUrl(mediaList.get(i));
                mImageDownloader.preCacheImage(uniqueId, previewUrl,
                    ImageRetrievalManager.ImageType.THUMBNAIL);
              }
            }
          }
        };

    final int defaultOffset = 0;
    isAllItemLoadComplete = false;
    modelLoader.loadAllMedia(mContext, defaultOffset, "creationdate", "dsc", loadListener, null);
    // Then, we need the albums
    CachingModelLoader.LoadSuccessfulListener complete =
        new CachingModelLoader.LoadSuccessfulListener() {
          @Override
          public void onLoadComplete() {
            // Reads the albums from mCustomer once the loader reports completion.
            loadAlbums(mCustomer.getAlbums());
          }
        };

    isAllGroupLoadComplete = false;
    modelLoader.loadAlbums(mContext, complete, null);
  }

  /**
   * Rebuilds the current group list from the customer's caches without any load. The counts are
   * taken as the sizes of the cached lists rather than server totals, or 0 when those are null.
   * The activity is refreshed here regardless of the completion flags.
   */
  public void refreshStateFromCache() {
    switch (getGroupType()) {
      case DLConstants.GROUP_TYPE_ALBUM: // albums
        loadAlbums(mCustomer.getAlbums());
        mMediaCount = 0;
        if (mCustomer.getCachedAllMedia() != null) {
          mMediaCount = mCustomer.getCachedAllMedia().size();
        }
        break;
      case DLConstants.GROUP_TYPE_FOLDER: // folders
        loadFolders(mCustomer.getFolders());
        mFileCount = 0;
        if (mCustomer.getCachedAllFiles() != null) {
          mFileCount = mCustomer.getCachedAllFiles().size();
        }
        break;
    }
    ((ShareFromLockerActivity) mContext).refreshScreen(mGroupType);
    notifyDataSetChanged();
  }

  /**
   * Follows the same two-load pattern as retrieveAlbums, but without thumbnail precaching.
   */
  private void retrieveFolders() {
    CachingModelLoader modelLoader = new CachingModelLoader(mCustomer);

    // First, we need the count
    CachingModelLoader.LoadSuccessfulListener loadListener =
        new CachingModelLoader.LoadSuccessfulListener() {
          @Override
          public void onLoadComplete() {
            // As with albums, the count is the customer's total rather than the cached list size.
            mFileCount = mCustomer.getAllFilesTotal();
            isAllItemLoadComplete = true;
            if (isAllGroupLoadComplete && isAllItemLoadComplete) {
              ((ShareFromLockerActivity) mContext).refreshScreen(mGroupType);
              ShareFromLockerBscaAdapter.this.notifyDataSetChanged();
            }
          }
        };

    final int defaultOffset = 0;
    isAllItemLoadComplete = false;
    modelLoader.loadAllFiles(mContext, defaultOffset, "creationdate", "dsc", loadListener, null);

    // Then, we need the folders
    CachingModelLoader.LoadSuccessfulListener complete =
        new CachingModelLoader.LoadSuccessfulListener() {

          @Override
          public void onLoadComplete() {
            // Reads the folders from mCustomer once the loader reports completion.
            loadFolders(mCustomer.getFolders());
          }

        };
    isAllGroupLoadComplete = false;
    modelLoader.loadFolders(mContext, complete, null);
  }

  /**
   * Copies the map's values into a new list sorted newest first and caches it. The visible list is
   * switched only while albums are shown, so an album load that finishes in folder mode only
   * updates the cache.
   */
  protected void loadAlbums(Map<String, Album> albumsList) {
    List<Album> albums = new ArrayList<Album>();
    Collection<Album> collection = albumsList.values();
    for (Album album : collection) {
      albums.add(album);
    }
    sortByCreationDate(albums);
    mAlbumsList = albums;
    // While albums are shown, both fields point to the same new list, so later sorting or changes
    // affect both.
    if (mGroupType == DLConstants.GROUP_TYPE_ALBUM)
      mGroupsArrayList = albums;
    isAllGroupLoadComplete = true;
    // The group flag was just set, so this refreshes only when the media count load has also
    // finished.
    if (isAllGroupLoadComplete && isAllItemLoadComplete) {
      ((ShareFromLockerActivity) mContext).refreshScreen(mGroupType);
      this.notifyDataSetChanged();
    }
  }

  /**
   * Sort the given list of Bsca Groups (Folders or Albums). The list is sorted by the creation
   * date, in reverse chronological order.
   */
  private void sortByCreationDate(List<? extends BscaGroup> bscaGroups) {
    Collections.sort(bscaGroups, new Comparator<BscaGroup>() {
      @Override
      public int compare(BscaGroup object1, BscaGroup object2) {
        return object1.getCreationDate().compareTo(object2.getCreationDate());
      }
    });
    Collections.reverse(bscaGroups);
  }

  /**
   * Like loadAlbums, but sorted by name and switching the visible list only in folder mode.
   */
  protected void loadFolders(Map<String, Folder> folderList) {
    List<Folder> folders = new ArrayList<Folder>();
    Collection<Folder> collection = folderList.values();
    for (Folder folder : collection) {
      folders.add(folder);
    }
    sortByName(folders);
    mFoldersList = folders;

    if (mGroupType == DLConstants.GROUP_TYPE_FOLDER)
      mGroupsArrayList = folders;
    isAllGroupLoadComplete = true;
    if (isAllGroupLoadComplete && isAllItemLoadComplete) {
      ((ShareFromLockerActivity) mContext).refreshScreen(mGroupType);
      this.notifyDataSetChanged();
    }
  }

  /**
   * Sort the given list of Bsca Groups (Folders or Albums). The list is sorted by the name.
   */
  private void sortByName(List<? extends BscaGroup> bscaGroups) {
    Collections.sort(bscaGroups, new Comparator<BscaGroup>() {
      @Override
      public int compare(BscaGroup object1, BscaGroup object2) {
        // String.compareTo compares UTF-16 code units, so uppercase sorts before lowercase; "Zoo"
        // comes before "apple".
        return object1.getName().compareTo(object2.getName());
      }
    });
  }
}
