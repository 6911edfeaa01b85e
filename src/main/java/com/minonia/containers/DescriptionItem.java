/*
 * Describes one file or entry shown in lists, adding to the base item its size, MIME type, paths,
 * thumbnail and preview links, transfer state with progress, offline availability and content
 * permissions. Several values come from optional builder objects: when a download, id, uri or
 * thumbnail builder is set, it takes precedence over the stored string. Display strings for size
 * and creation date are produced through a DetailFormatter and cached. Identity for equals and
 * hashCode is the id path, and visitors render the item into a view holder through acceptVisitor.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.builders.DownloadUrlBuilder;
import com.minonia.containers.builders.IdUrlBuilder;
import com.minonia.containers.builders.ThumbnailLinkBuilder;
import com.minonia.containers.builders.UriBuilder;
import com.minonia.containers.visitors.DescriptionVisitor;

import java.util.Date;

public class DescriptionItem extends AbstractDescriptionItem {

    private static final long serialVersionUID = -4953894003900721703L;
    
    /**
     * Creation time of this object
     */
    private final long mTimeStamp = System.currentTimeMillis();
    private SortInfo mSortInfoDto;
    private boolean mFavorite;
    /**
     * Path of the transcoded file
     */
    private String mTranscodedPath = "";
    private boolean mBackedUp = false;
    private String mLocalFilePath;
    /**
     * -1 means unknown; the thumbnail getters then derive the size from the link builder.
     */
    private int mThumbnailWidth = -1;
    private int mThumbnailHeight = -1;

    private int mContentNumber;
    private boolean mLinkFound;
    private boolean mIsNewSizeFound;
    private String mShareUid;
    private String mServer;
    private String mDvServer;

    /**
     * The empty formatted-date string is the marker getFormattedCreationDate uses to compute the
     * date on the first call; the detail title starts as "info", and no setter here changes it.
     */
    public DescriptionItem() {
        super();
        this.mSize = -1;
        this.mFormattedCreationDate = "";
        this.mDetailTitle = "info";
    }

    private long mSize = -1;
    private String mAdapterType;
    public void setAdapterType(String adapterType) {
        mAdapterType = adapterType;
    }
    
    public String getAdapterType() {
        return mAdapterType;
    }
    
    public String getChecksum() {
        return mChecksum;
    }
    
    public void setChecksum(String mChecksum) {
        this.mChecksum = mChecksum;
    }

    /**
     * Transfer state; the synchronized setters below keep it paired with the progress value.
     */
    public enum DescriptionItemState {
        UNDEFINED, DELETED, FAILED, PENDING, DOWNLOADED, UPLOADED, SKIPPED
    }

    public enum OfflineAccessItemState {
        UNDEFINED, // item was not checked for offline availability
        DISABLED,  // item is not available offline
        PENDING,   // item is queued for download
        FAILED,    // item download has failed
        DOWNLOADED // item is available offline
    }

    
    private DescriptionItemState mState = DescriptionItemState.UNDEFINED;
    private String mChecksum;
    
    private boolean mIsManualUpload;
    
    private boolean mIsHiddenFile;
    
    private OfflineAccessItemState mOfflineAccessItemState = OfflineAccessItemState.UNDEFINED;

    public DescriptionItemState getState() {
        return mState;
    }
    
    public OfflineAccessItemState getOfflineAccessState() {
        return mOfflineAccessItemState;
    }
    
    public void setOfflineAccessItemState(OfflineAccessItemState state) {
        mOfflineAccessItemState = state;
    }
    
    public void setManualUpload(boolean mIsManualUpload) {
        this.mIsManualUpload = mIsManualUpload;
    }
    
    public void setHiddenFile(boolean mIsHiddenFile) {
        this.mIsHiddenFile = mIsHiddenFile;
    }
    
    public boolean isManualUpload() {
        return mIsManualUpload;
    }
    
    public boolean isHiddenFile() {
        return mIsHiddenFile;
    }
    
    public void setState(DescriptionItemState state) {
        this.mState = state;
    }

    /**
     * Failure and pending reset progress to 0, while downloaded and uploaded set it to 100, so
     * state and progress change together under the item's lock; setState and setProgress each
     * change one value alone and without the lock.
     */
    public synchronized void setFailed() {
        mState = DescriptionItemState.FAILED;
        mProgress = 0;
    }

    public synchronized void setPending() {
        mState = DescriptionItemState.PENDING;
        mProgress = 0;
    }

    public synchronized void setDownloaded() {
        mState = DescriptionItemState.DOWNLOADED;
        mProgress = 100;
    }

    public synchronized void setUploaded() {
        mState = DescriptionItemState.UPLOADED;
        mProgress = 100;
    }

    private long mId = -1;

    public void setId( long id ) {
        this.mId = id;
    }
    
    public long getId() {
        return mId;
    }

    private int mProgress;

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    /**
     * Reads the size from the content type, which is separate from the mSize field returned by
     * getSize.
     */
    public long getFileSize() {
        return mContentType.getSize();
    }

    private String mGroupUid = "";

    public String getGroupUID() {
        return mGroupUid;
    }

    public void setGroupUID(String uid) {
        mGroupUid = uid;
    }
    
    /**
     * Always empty here; the stored folder path is read through getParentFolderPath.
     */
    public String getParentPath() {
        return "";
    }

    private String mThumbNailFileName = "";

    /**
     * A null name is ignored and the previous value kept, so the field, which starts empty, is
     * never null.
     */
    public void setThumbNailFileName(String thumbNailFileName) {
        if (thumbNailFileName != null) {
            mThumbNailFileName = thumbNailFileName;
        }
    }

    public String getThumbNailFileName() {
        return mThumbNailFileName;
    }

    private String mThumbNailFolderPath = "";

    public void setThumbNailFolderPath(String p) {
        if (p != null) {
            mThumbNailFolderPath = p;
        }
    }

    public String getThumbNailFolderPath() {
        return mThumbNailFolderPath;
    }

    private String mDownloadUrl;
    private DownloadUrlBuilder mDownloadUrlBuilder;

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }
    
    public void setDownloadUrlBuilder(DownloadUrlBuilder downloadUrlBuilder) {
        mDownloadUrlBuilder = downloadUrlBuilder;
    }

    /**
     * A set builder wins over the stored URL, even when the builder returns null.
     */
    public String getDownloadUrl() {
        String url = null;
        if (mDownloadUrlBuilder != null) {
            url = mDownloadUrlBuilder.getDownloadUrl();
        } else {
            url = mDownloadUrl;
        }
        return url;
    }

    /**
     * Always this fixed placeholder in this class.
     */
    public String getDisplayedTitle() {
        return "Loading...";
    }

    /**
     * Two items are equal only when both have a non-empty id path and those paths match; an item
     * with an empty id path equals nothing, not even itself, so indexOf and contains cannot find
     * it.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof DescriptionItem) {
            DescriptionItem item = (DescriptionItem) object;
            String itemIdPath = getIdPathFile();
            String otherItemIdPath = item.getIdPathFile();
            if (!TextUtils.isEmpty(itemIdPath) && !TextUtils.isEmpty(otherItemIdPath)) {
                return itemIdPath.equals(otherItemIdPath);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the id path's hash when the path is non-empty, otherwise
        // the identity hash.
        String idPath = getIdPathFile();
        return !TextUtils.isEmpty(idPath) ? idPath.hashCode() : super.hashCode();
    }

    private String mExtension = "";

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String value) {
        mExtension = value;
    }

    private String mAuthor = "";

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String value) {
        mAuthor = value;
    }

    private String mIdPathFile = "";

    /**
     * The id builder, when set, overrides the stored path, and equals and hashCode follow
     * whichever value this returns.
     */
    public String getIdPathFile() {
        if (mIdUrlBuilder != null) {
            return mIdUrlBuilder.getIdPathFile();
        }
        return mIdPathFile;
    }

    public void setIdPathFile( String idPathFile ) {
        this.mIdPathFile = idPathFile;
    }

    private String mUri = "";

    /**
     * Resource type sent with a share for items that name it themselves (e.g. "referral").
     */
    protected String mType;

    public void setType(String type) {
        this.mType = type;
    }

    public void setUri( String uri ) {
        this.mUri = uri;
    }
    
    private UriBuilder mUriBuilder;
    
    public void setUriBuilder(UriBuilder uriBuilder) {
        mUriBuilder = uriBuilder;
    }

    /**
     * Returns the builder's result when a UriBuilder is set, else the stored uri, which starts
     * empty.
     */
    public String getUri(DetailFormatter detailFormatter) {
        if (mUriBuilder != null) {
            return mUriBuilder.getUri(detailFormatter);
        }
        return mUri;
    }

    private String mResourceUid = "";

    public void setResourceUid( String resourceUid ) {
        this.mResourceUid = resourceUid;
    }

    public String getResourceUid() {
        return mResourceUid;
    }
    
    private IdUrlBuilder mIdUrlBuilder;
    
    public void setIdUrlBuilder(IdUrlBuilder idUrlBuilder) {
        mIdUrlBuilder = idUrlBuilder;
    }

    /**
     * Starts as an empty type with size 0, so getMimeType and getFileSize work before
     * setContentType is called.
     */
    private ContentType mContentType = new ContentType("", 0);

    public ContentType getContentType() {
        return mContentType;
    }
    
    /**
     * It returns the MIME type of this item's <code>contentType</code>
     * @return the MIME type of this item's <code>contentType</code>
     */
    public String getMimeType() {
        return mContentType.getType();
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    private String mFileType = "";

    /**
     * Returns the filesystem file type of this file
     */
    public String getFileType() {
        return mFileType;
    }
    
    /**
     * The visitor receives this item and the holder to fill; the method is synchronized, so the
     * visit runs under the same lock as the state setters.
     */
    public synchronized void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder) {
        visitor.visitDescriptionItem(this, holder);
    }

    /**
     * The orientation flag is ignored here, and the call goes to the two-argument form.
     */
    public void acceptVisitor(DescriptionVisitor visitor, ContainersViewHolder holder, boolean isLand) {
        acceptVisitor(visitor, holder);
    }

    private String mCollectionName;

    public String getCollectionName() {
        return mCollectionName;
    }
    
    /**
     * Number of elements on the disclosure
     * @return the number of elements; zero in this class
     */
    public int getNumberOfElements() {
        return 0;
    }

    /**
     * Set the disclosure elements; does nothing in this class
     * @param totalSize
     */
    public void setNumberOfElements(int totalSize) {
    }
    
    
    public void setCollectionName(String value) {
        mCollectionName = value;
    }

    private String mCiComplete;

    private Date mCaptureDate;

    public void setCaptureDate(Date captureDate) {
        mCaptureDate = captureDate;
    }

    private Date mUploadDate;

    public void setUploadDate(Date uploadDate) {
        mUploadDate = uploadDate;
    }

    public Date getCaptureDate() {
        return mCaptureDate;
    }

    public Date getUploadDate() {
        return mUploadDate;
    }

    private String mFormattedCreationDate;

    /**
     * Formats the creation date once and caches it; because the cache is only rebuilt while it is
     * empty, a later setCreationDate does not change the returned text.
     */
    public String getFormattedCreationDate(DetailFormatter detailFormatter) {
        if(TextUtils.isEmpty(mFormattedCreationDate)) {
            mFormattedCreationDate = detailFormatter.formatIsoDate(getCreationDate());
        }
        return mFormattedCreationDate;
    }

    
    private String mRepoName = "";
    
    public String getRepoName() {
        return mRepoName;
    }

    /**
     * Stores the formatter's localized form of value, so getRepoName returns already localized
     * text; the check is made on the current name, not on value.
     */
    public void setRepoName(DetailFormatter detailFormatter, String value) {
        if (mRepoName != null) {
            mRepoName = detailFormatter.localizeString(value);
        }
    }

    public boolean getCopyrighted() {
        return mContentPermission.isCopyrigthed();
    }
    
    /**
     * It stores the current content permissions
     * @param contentPermission within the current permissions on that content
     */
    public void setContentPermission(ContentPermission contentPermission) {
        mContentPermission = contentPermission;
    }

    private ContentPermission mContentPermission = new ContentPermission();

    /**
     * It represents the permissions of the current item. Copyrighted, virus, etc
     * @return the object <code>ContentPermission</code> created
     */
    public ContentPermission getContentPermission() {
        return mContentPermission;
    }

    /**
     * @return true if this content is tagged as virus
     */
    public boolean getVirus() {
        return mContentPermission.isVirus();
    }

    public boolean getShareForbidden() {
        return mContentPermission.isShareForbidden();
    }

    public boolean getBlockPending() {
        return mContentPermission.isBlockPending();
    }    

    public boolean getPending() {
        return mContentPermission.isPending();
    }
    
    public String getTranscodedPath() {
        return mTranscodedPath;
    }

    public void setTranscodedPath(String value) {
        mTranscodedPath = value;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
    
    private String mFileName;

    public String getFileName() {
        return mFileName;
    }

    public void setBackup(boolean backedup) {
        mBackedUp = backedup;
    }

    public boolean isBackedUp() {
        return mBackedUp;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String mLocalFilePath) {
        this.mLocalFilePath = mLocalFilePath;
    }

    public void setCiComplete(String ciComplete) {
        this.mCiComplete = ciComplete;
    }

    public String getCiComplete() {
        return mCiComplete;
    }

    public void setLinkFound(boolean linkFound) {
        this.mLinkFound = linkFound;
    }

    public boolean getLinkFound() {
        return mLinkFound;
    }

    public long getSize() {
        return mSize;
    }

    private String mFormattedSize;
    
    /**
     * Formats lazily and caches the text; setSize clears the cache, so after setSize(2048) the
     * next call formats 2048 afresh.
     */
    public String getFormattedSize(DetailFormatter detailFormatter) {
        if(mFormattedSize == null) {
            mFormattedSize = detailFormatter.formatSize(mSize);
        }
        return mFormattedSize;
    }
    
    public void setSize(long size) {
        mSize = size;
        mFormattedSize = null;
    }

    private ThumbnailLinkBuilder mThumbnailLinkBuilder;
    
    public void setThumbnailLinkBuilder(ThumbnailLinkBuilder builder) {
        mThumbnailLinkBuilder = builder;
    }
    
    public ThumbnailLinkBuilder getThumbnailLinkBuilder() {
        return mThumbnailLinkBuilder;
    }
    
    
    private String mThumbnailUrl;

    /**
     * Checks only the stored URL, not the thumbnail builder, so it can be false while
     * getThumbnailUrl returns a builder link.
     */
    public boolean isThumbnailUrlSet() {
        return !TextUtils.isEmpty(mThumbnailUrl);
    }
    
    public String getThumbnailUrl() {
        String url = null;
        if (mThumbnailLinkBuilder != null) {
            url = mThumbnailLinkBuilder.getThumbnailLink(false);
        } else {
            url = mThumbnailUrl;
        }
        return url;
    }

    public int getThumbnailWidth() {
        // Computed from the builder while the field is still -1, falling back to the builder
        // height when its width is not positive, e.g. width 0 and height 120 give 120; the result
        // then stays in the field.
        if (mThumbnailWidth == -1 && mThumbnailLinkBuilder != null) {
            if(mThumbnailLinkBuilder.getWidth() > 0){
                mThumbnailWidth = mThumbnailLinkBuilder.getWidth();
            } else {
                mThumbnailWidth = mThumbnailLinkBuilder.getHeight();
            }            
        }
        return mThumbnailWidth;
    }

    public int getThumbnailHeight() {
        // Mirrors the width rule: a non-positive builder height falls back to the builder width.
        if (mThumbnailHeight == -1 && mThumbnailLinkBuilder != null) {
            if(mThumbnailLinkBuilder.getHeight() > 0){
                mThumbnailHeight = mThumbnailLinkBuilder.getHeight();
            } else {
                mThumbnailHeight = mThumbnailLinkBuilder.getWidth();
            }
        }
        return mThumbnailHeight;
    }

    /**
     * Stores all three values exactly as given, with no fallback between width and height, unlike
     * setThumbnailProperties.
     */
    public void setThumbnailUrl(String thumbnailUrl, int thumbnailWidth,
            int thumbnailHeight) {
        mThumbnailUrl = thumbnailUrl;
        mThumbnailWidth = thumbnailWidth;
        mThumbnailHeight = thumbnailHeight;
    }

    public void setThumbnailProperties(String thumbnailUrl, int width, int height) {
        if (thumbnailUrl != null) {
            mThumbnailUrl = thumbnailUrl;
            // A non-positive side takes the other side's value, e.g. 200 by 0 becomes 200 by 200.
            if(width > 0){
                mThumbnailWidth = width;
            } else {
                mThumbnailWidth = height;
            }
            if(height > 0){
                mThumbnailHeight = height;
            } else {
                mThumbnailHeight = width;
            }
        } else {
            // A null URL resets both sizes to -1, so the getters can derive them from the builder
            // again.
            mThumbnailUrl = null;
            mThumbnailWidth = -1;
            mThumbnailHeight = -1;
        }
    }

    private String mPreviewUrl;
    
    /**
     * The requested size only reaches the builder; without one, the stored preview URL is returned
     * whatever size is asked for.
     */
    public String getPreviewUrl(int normalPreviewWidth, int normalPreviewHeight) {
        if (mThumbnailLinkBuilder != null) {
            return mThumbnailLinkBuilder.getPreviewLink(normalPreviewWidth, normalPreviewHeight);
        }
        return mPreviewUrl;
    }
    
    public void setPreviewProperties(String previewUrl) {
        // A null URL leaves any earlier preview URL in place.
        if (previewUrl != null) {
            mPreviewUrl = previewUrl;
        }
    }

    /**
     * Set once when the object is created and never changed, unlike the creation date from the
     * base class.
     */
    public long getItemCreatedTimeStamp() {
        return mTimeStamp;
    }

    private String mDetailTitle;

    public String getDetailTitle() {
        return mDetailTitle;
    }

    public void setContentNumber(int number) {
        mContentNumber = number;
    }

    public int getContentNumber() {
        return mContentNumber;
    }
    
    public boolean getIsNewSizeFound() {
        return mIsNewSizeFound;
    }
    
    public void setIsNewSizeFound(boolean isNewFound) {
        mIsNewSizeFound = isNewFound;
    }
    
    public int getProgress() {
        return mProgress;
    }

    /**
     * Returns the complete repository path
     * e.g. name:/path/filename.jpg
     * @return repository path
     */
    public String getSingleDescriptionItemRepoPath() {
        // Example: repo "photos", parent "/" and file "a.jpg" give photos:/a.jpg; parent "/trip"
        // gives photos:/trip/a.jpg; a null or blank parent also gives photos:/a.jpg, through the
        // second branch.
        return "/".equals(mParentFolderPath) ? (getRepoName() + ":/" + getFileName()) :
                                          (getRepoName() + ":" + getParentFolderPath() + "/" + getFileName());
    }
    

    /**
     * it stores the parent path for this item such as '/folder/subfolder'
     */
    private String mParentFolderPath;
    
    /**
     * set the parent path for this item such as '/folder/subfolder'
     * 
     * @param parentFolderPath
     */
    public void setParentFolderPath(String parentFolderPath) {
        mParentFolderPath = parentFolderPath;
    }
    
    /**
     * get the parent path for this item such as '/folder/subfolder'
     * 
     * @return empty String if the parent path does not exist.
     */
    public String getParentFolderPath() {
        // Null or whitespace-only paths come back as an empty string, so callers need not check
        // for null.
        return mParentFolderPath != null && mParentFolderPath.trim().length()!=0 ? mParentFolderPath : "";
    }
    
    public void setSortInfo(SortInfo sortInfoDto) {
        this.mSortInfoDto = sortInfoDto;
    }
    
    public SortInfo getSortInfo() {
        return mSortInfoDto;
    }
    
    public boolean isFavorite() {
        return mFavorite;
    }
    
    public void setFavorite(boolean favorite) {
        this.mFavorite = favorite;
    }

    @Override
    public Date getLastModifiedDate() {
        // No modification date is tracked here, so this returns null.
        return null;
    }

    public void setShareUid(String shareUid) {
        mShareUid = shareUid;
    }

    public String getShareUid() {
        return mShareUid;
    }
    
    public void setServer(String server) {
        mServer = server;
    }
    
    public String getServer() {
        return mServer;
    }

    public void setDvServer(String dvServer) {
        mDvServer = dvServer;
    }

    public String getDvServer() {
        return mDvServer;
    }
}
