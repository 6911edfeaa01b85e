package com.minonia.cloudsdk.utils;

import android.text.TextUtils;

import com.bridato.http.UriBuilder;

import java.util.Date;

/**
 * This class represent one item
 */
public class DescriptionItem extends AbstractDescriptionItem {

    /**
     * Unique ID for serialisation
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until setFileName is called, because the constructor does not set it.
     * getSingleDescriptionItemRepoPath would then append the text "null".
     */
    protected String mFileName;

    /**
     * Transfer lifecycle. Every item starts at UNDEFINED. setFailed and setPending pair their
     * state with progress 0, and setDownloaded and setUploaded pair theirs with progress 100.
     */
    public enum DescriptionItemState {
        UNDEFINED,
        UPLOADED,
        DOWNLOADED,
        SKIPPED,
        OVERRIDEN,
        INTERRUPTED,
        FAILED,
        PENDING
    }
    

    /**
     * Null until setCaptureDate is called. The same holds for the upload date and the local file
     * path.
     */
    private Date mCaptureDate;

    private Date mUploadDate;

    private boolean mBackedUp;

    private String mLocalFilePath;

    private String mCiComplete;
    
    private int mContentNumber;
    
    /**
     * Whether a link was found in the response.
     */
    private boolean mLinkFound;
    
    /**
     * Description item size in bytes. Default value is -1.
     */
    private long mSize;
    
    /**
     * Formatted size with different format ( if needed )
     */
    private String mFormattedSize;
    
    /**
     * Boolean flag to check whether new file size is same as old file or different
     * from old file
     */
    private boolean mIsNewSizeFound;
    
    /**
     * Last url for downloading originated content
     */
    private String mDownloadUrl;
    
    /**
     * Thumbnail URL
     */
    private String mThumbnailUrl;
    
    /**
     * Thumbnail width - in pixels
     */
    private int mThumbnailWidth;
    
    /**
     * Thumbnail height - in pixels
     */
    private int mThumbnailHeight;
    
    private boolean mFavorite;

    private UriBuilder mUriBuilder;
    
    /**
     * Identifier of the item, -1 if not set.
     */
    protected long mId;
    
    /**
     * Current State of the item
     */
    protected DescriptionItemState mState;

    /**
     * Whether the item is uploaded manually by the user
     */
    private boolean mIsManualUpload;

    /**
     * Current progress in percents.
     */
    protected int mProgress;

    /**
     * URL for preview
     */
    private final String mPreviewUrl;

    /**
     * Path where transcoded thumbnail / video are stored
     */
    private String mTranscodedPath;

    /**
     * Thumbnail filename
     */
    private String mThumbNailFileName;
    
    /**
     * Thumbnail folder location
     */
    private String mThumbNailFolderPath;
    
    /**
     * Group UID.
     */
    protected String mGroupUid;

    /**
     * Time when item was created.
     */
    private final long mTimeStamp;

    /**
     * Share UID.
     */
    private String mShareUid;

	/**
	 * Used as the scheme part of the repo path. It starts as an empty string.
	 */
	protected String mRepoName;
    
    /**
     * Content Type
     */
    protected ContentType mContentType;
    
    /**
     * Identifier for relative path and file name.
     */
    protected String mIdPathFile;
    
    /**
     * Item URI.
     */
    protected String mUri;
    
    /**
     * Server-provided resource identifier.
     */
    protected String mResourceUid;


    /**
     * Item checksum
     */
    private String mChecksum;


    protected String mExtension;

    protected String mAuthor;

    protected String mContentToken;

    protected String mFileType;


    /**
     * Null until setCollectionName is called, because the constructor leaves it unset.
     */
    private String mCollectionName;

    private ContentPermission mContentPermission;

	/**
	 * Starts as "info".
	 */
	protected String mDetailTitle;

    /** Cached formatted creation date */
    private String mFormattedCreationDate;
    
	/**
	 * May hold null or blanks. getParentFolderPath maps both to an empty string.
	 */
	protected String mParentFolderPath;

	/**
	 * Null until setAdapterType is called.
	 */
	private String mAdapterType;
	
	/**
	 * Server information
	 */
	private String mServer;

	/**
	 * Default constructor
	 */
	public DescriptionItem() {
		mProgress = 0;
		mId = -1;
		mState = DescriptionItemState.UNDEFINED;
		mTranscodedPath = "";
		mCiComplete = null;
		mLinkFound = false;
		// A value of -1 marks the size as unknown.
		mSize = -1;
		mDownloadUrl = null;
		mThumbnailUrl = null;
		// A value of -1 marks the thumbnail dimensions as unknown until setThumbnailUrl supplies
		// real ones.
		mThumbnailWidth  = -1;
		mThumbnailHeight = -1;
		mIsManualUpload = false;
		mPreviewUrl = null;
		// Captured once at construction. getItemCreatedTimeStamp returns this value, not a
		// server-side creation time.
		mTimeStamp = System.currentTimeMillis();
		mGroupUid = "";
		mShareUid = null;
		// Placeholder type with an empty mime type and size 0. This lets getMimeType and
		// getFileSize work before a real type is set.
		mContentType = new ContentType("", 0);
		mIdPathFile = "";
		mUri = "";
		mResourceUid = "";
		mExtension = "";
		mAuthor = "";
		mContentToken = "";
		mFileType = "";
		mThumbNailFileName = "";
		mThumbNailFolderPath = "";
		mRepoName = "";
		mContentPermission = new ContentPermission();
		mBackedUp = false;
		mSize = -1;
		// An empty string means "not yet formatted". getFormattedCreationDate fills it on first
		// use.
		mFormattedCreationDate = "";
		mDetailTitle = "info";
	}

	/**
	 * Method to set connection adapter type.
	 * @param adapterType
	 *            indicate which adapter is used.
	 */
	public void setAdapterType(String adapterType) {
		mAdapterType = adapterType;
	}

	/**
	 * Method to get connection adapter type.
	 * @return the adapter type, otherwise returns null if not set
	 */
	public String getAdapterType() {
		return mAdapterType;
	}

	/**
     * Getter for checksum.
     * @return checksum
     */
    public String getChecksum() {
        return mChecksum;
    }
    
    /**
     * Setter for checksum.
     * @param checksum the new value to set.
     */
    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }

    public DescriptionItemState getState() {
        return mState;
    }

    /**
     * Set item as upload from manual mode
     * @param isManual
     *            true if manual
     */
    public void setManualUpload(boolean isManual) {
        mIsManualUpload = isManual;
    }
    
    /**
     * Get the value : indicate if the upload was done manualy from user
     * @return true if manually upload from the user 
     */
    public boolean isManualUpload() {
        return mIsManualUpload;
    }

    public void setState(DescriptionItemState state) {
        mState = state;
    }

    /**
     * Set item as failed
     */
    public synchronized void setFailed() {
        // State and progress change together under the instance lock. A failed item always reports
        // 0 percent.
        mState = DescriptionItemState.FAILED;
        mProgress = 0;
    }

    /**
     * Set item as pending
     */
    public synchronized void setPending() {
        mState = DescriptionItemState.PENDING;
        mProgress = 0;
    }

    /**
     * Set item as downloaded
     */
    public synchronized void setDownloaded() {
        // A completed transfer always reports 100 percent.
        mState = DescriptionItemState.DOWNLOADED;
        mProgress = 100;
    }

    /**
     * Set item as uploaded
     */
    public synchronized void setUploaded() {
        mState = DescriptionItemState.UPLOADED;
        mProgress = 100;
    }

    /**
     * Set identifier of the file. By default -1.
     * @param id the file identifier
     */
    public void setId(long id) {
        mId = id;
    }

    /**
     * Gets the identifier of the file. By default -1.
     * @return the file identifier
     */
    public long getId() {
        return mId;
    }

    /**
     * Set current progression in percents
     * @param progress the current value
     */
    public void setProgress(int progress) {
        // Stored as given, with no clamping to 0..100.
        mProgress = progress;
    }
    
    /**
     * get file size in bytes
     * @return file size
     */
    public long getFileSize(){
    	// Reads the size held by the content type, not mSize. The two are set separately and can
    	// differ: the defaults are 0 here and -1 in getSize.
    	return mContentType.getSize();
    }
    
    /**
     * Getter for Group Id
     * @return Group UID
     */
    public String getGroupUID() {
        return mGroupUid;
    }

    /**
     * Setter for Group UID.
     */
    public void setGroupUID(String groupUid) {
        mGroupUid = groupUid;
    }

    /**
     * Get path of Parent item
     * 
     * @return always an empty string
     */
    public String getParentPath() {
        return "";
    }

    /**
     * Sets filename for the thumbnail image.
     * 
     * @param filename
     *            filename with extension(if any)
     */
    public void setThumbNailFileName(String filename) {
        // Null is ignored, so the field keeps its previous value. It therefore never becomes null,
        // because it starts as an empty string.
        if (null != filename) {
            mThumbNailFileName = filename;
        }
    }

    /**
     * Gets filename for the thumbnail image.
     * 
     * @return filename with extension
     */
    public String getThumbNailFileName() {
        return mThumbNailFileName;
    }

    /**
     * Sets folder path for the thumbnail image.
     * 
     * @param folderPath
     *            full folderpath
     */
    public void setThumbNailFolderPath(String folderPath) {
        // Null is ignored, so the previous, non-null value is kept.
        if (null != folderPath) {
            mThumbNailFolderPath = folderPath;
        }
    }

    /**
     * Gets folder path for the thumbnail image.
     * 
     * @return full folderpath
     */
    public String getThumbNailFolderPath() {
        return mThumbNailFolderPath;
    }

    /**
     * Setter for URL for downloading originated content.
     * 
     * @param downloadUrl the download url
     */
    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getDisplayedTitle() {
		// Fixed placeholder text, whatever the item holds.
		return "Loading...";
	}

    /**
     * Get extension of the item
     * 
     * @return the extension
     */
    public String getExtension() {
        return mExtension;
    }

    /**
     * Set extension of the item
     */
    public void setExtension(String ext) {
        mExtension = ext;
    }

    /**
     * get author name of the item
     * 
     * @return the author name
     */
    public String getAuthor() {
        return mAuthor;
    }

    /**
     * Set author name of the item
     */
    public void setAuthor(String name) {
        mAuthor = name;
    }


    /**
     * Set id Path File
     */
    public void setIdPathFile(String path) {
        mIdPathFile = path;

    }

    /**
     * Set url
     */
    public void setUri(String url) {
        mUri = url;
    }

    /**
     * Set Resource uid
     */
    public void setResourceUid(String uid) {
        mResourceUid = uid;
    }

    /**
     * Getter for Resource uid
     * @return the resource uid
     */
    public String getResourceUid() {
        return mResourceUid;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Get mime type
     * @return the mime type of the content type
     */
    public String getMimeType() {
        return mContentType.getType();
    }

    /**
     * Set Content Type
     * @param contentType
     */
    public void setContentType(ContentType contentType) {
        mContentType = contentType;

    }

    /**
     * get content file type
     * @return the type name
     */
    public String getFileType() {
        return mFileType;
    }
    
    /**
     * Getter for the container name.
     * @return the container name.
     */
    public String getCollectionName() {
        return mCollectionName;
    }
    
	public int getNumberOfElements() {
		// A single item always reports 0 elements, and setNumberOfElements does nothing.
		return 0;
	}
	
	public void setNumberOfElements(int numberOf){	}
    
    /**
     * Updates the container name.
     * @param collectionName
     */
    public void setCollectionName(String collectionName) {
        mCollectionName = collectionName;
    }

    /**
     * Updates the capture date.
     * 
     * @param captureDate
     *            the capture date
     */
    public void setCaptureDate(Date captureDate) {
        mCaptureDate = captureDate;
    }

    /**
     * Updates the upload date.
     * 
     * @param uploadDate
     *            the upload date
     */
    public void setUploadDate(Date uploadDate) {
        mUploadDate = uploadDate;
    }

    /**
     * Getter for Captured Date.
     * @return capture date
     */
    public Date getCaptureDate() {
        return mCaptureDate;
    }

    /**
     * Getter for Upload Date.
     * @return Upload Date
     */
    public Date getUploadDate() {
        return mUploadDate;
    }
    
    /**
     * Get last modified date
     */
    @Override
    public Date getLastModifiedDate() {
        // No modification date is tracked here, so this always returns null.
        return null;
    }

    public String getFormattedCreationDate(Converter converter){
        // Formats once and caches the result. Later calls reuse the cached text even if the
        // creation date or converter changes. An empty result is recomputed on the next call.
        if (TextUtils.isEmpty(mFormattedCreationDate)) {
            mFormattedCreationDate = converter.formatDateTime(mCreationDate, false);
        }
        return mFormattedCreationDate;

    }

    public String getRepoName() {
    	return mRepoName;
    }
    
	/**
	 * Getter for the copyrighted entry
	 *
	 * @return flag indicating whether or not content is copyrighted.
	 */
	public boolean getCopyrighted() {
		return mContentPermission.isCopyrigthed();
	}
    
	/**
	 * @param permission the content permission
	 */
    public void setContentPermission(ContentPermission permission) {
        mContentPermission = permission;
    }
    
	/**
	 * Getter for content permission
	 * @return the content permission
	 */
    public ContentPermission getContentPermission() {
    	return mContentPermission;
    }
    
	/**
	 * Getter for a virus
	 *
	 * @return flag indicating that the content has a virus
	 */
	public boolean getVirus() {
		return mContentPermission.isVirus();
	}

    /**
     * Getter for the share forbidden entry
     * 
     * @return flag indicating whether or not sharing is forbidden for this
     *         content
     */
    public boolean getShareForbidden() {
        return mContentPermission.isShareForbidden();
    }
   
    
    /**
     * Getter for the block pending entry
     * 
     * @return flag indicating whether or not this content is block pending
     */

    public boolean getBlockPending() {
    	return mContentPermission.isBlockPending();
	}
    
    /**
     * Getter for the isPending entry
     * 
     * @return flag indicating whether or not this content is pending
     */
    public boolean getPending() {
        return mContentPermission.isPending();
    }
    
 
    /**
     * Get transcoded path
     * @return transcoded path
     */
    public String getTranscodedPath() {
    	return mTranscodedPath;
    }

    /**
     * Set transcoded path
     * @param data
     */
    public void setTranscodedPath(String data) {
    	mTranscodedPath = data;
    }

    /**
     * Updates the file name.
     * 
     * @param fileName
     *            file name
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * Get the file name
     * @return File name
     */
    public String getFileName() {
        return mFileName;
    }
    
    /**
     * Getter for Backed up entry
     * @return flag indicating whether or not content is Backed up.
     */
    public boolean isBackedUp() {
        return mBackedUp;
    }
    
    /**
     * Flag to indicate if the item was backed up or not.
     * @param state
     */
    public void setBackup(boolean state) {
        mBackedUp = state;
    }
    
	public String getLocalFilePath(){
		return mLocalFilePath;
	}

	public void setLocalFilePath(String localFilePath){
		this.mLocalFilePath = localFilePath;
	}

    /**
     * Store if the transcoding is complete or not.
     * @param ciComplete transcoding is complete or not
     */
    public void setCiComplete(String ciComplete) {
        mCiComplete = ciComplete;
    }
    
    /**
     * Get if the transcoding is complete or not.
     * @return the stored value, null if not set
     */
    public String getCiComplete() {
        return mCiComplete;
    }
    
    /**
     * If link found or not.
     * @param linkFound whether the link was found
     */
    public void setLinkFound(boolean linkFound) {
        mLinkFound = linkFound;
    }
    
    /**
     * Returns true if the link is found.
     */
    public boolean getLinkFound() {
        return mLinkFound;
    }
    
    /**
     * Gets the description Item size in bytes.
     * 
     * @return Value of the size or -1 (default value)
     */
    public long getSize() {
        return mSize;
    }

    /**
     * Sets size of description Item
     * 
     * @param size
     *            Value of size in Bytes
     */
    public void setSize(long size) {
        // The formatted size is cleared so that it is rebuilt from the new value.
        mSize = size;
        mFormattedSize = null;
    }
	
    /**
     * Checks if the thumbnail url is set.
     * 
     * @return true if the url is not empty
     */
    public boolean isThumbnailUrlSet() {
        // Both null and empty URLs count as not set.
        return !TextUtils.isEmpty(mThumbnailUrl);
    }
    
    /**
     * Updates the thumbnail Url and its size
     * 
     * @param thumbnailUrl
     *            the value
     * @param width
     *              pixels
     * @param height
     *              pixels
     */
    public void setThumbnailUrl(String thumbnailUrl, int width, int height) {
        mThumbnailUrl = thumbnailUrl;
        mThumbnailWidth = width;
        mThumbnailHeight = height;
    }
    
	/**
	 * Get time when item was created. Filled automatically.
	 * 
	 * @return timestamp
	 */
	public long getItemCreatedTimeStamp() {
		return mTimeStamp;
	}

    /**
     * Getter for Detail Title
     */
    public String getDetailTitle() {

        return mDetailTitle;
    }

    /**
     * Set the number of the content in the current item
     */
    public void setContentNumber(int imageNumber) {
        mContentNumber = imageNumber;
    }

    /**
     * Get the imageNumber in the current item
     * @return the number of the content
     */
    public int getContentNumber() {
        return mContentNumber;
    }

    /**
     * Returns whether a new file size was found.
     */
    public boolean getIsNewSizeFound() {
        return mIsNewSizeFound;
    }
    
    /**
     * Sets whether a new file size was found.
     * 
     * @param newSizeFound
     *            boolean value
     */
    public void setIsNewSizeFound(boolean newSizeFound) {
        mIsNewSizeFound = newSizeFound;
    }

    /**
     * Get current upload or download progress percentage.
     * 
     * @return Progress value
     */
    public int getProgress() {
        return mProgress;
    }
    
    /**
     * getter to retrieve single description item repo path.
     * @return : the repo path.
     */
    public String getSingleDescriptionItemRepoPath() {
        String singleDescriptionItemRepoPath = null;
        String schemeName = getRepoName();
        String parentFolderPath = getParentFolderPath();
        String fileName = getFileName();
        if ("/".equals(mParentFolderPath)) {
            singleDescriptionItemRepoPath = schemeName + ":" + "/" + fileName;
        } else {
            singleDescriptionItemRepoPath = schemeName + ":" + parentFolderPath + "/" + fileName;
        }
        return singleDescriptionItemRepoPath;
    }
    
    /**
     * Setter for parent folder path.
     * @param parentFolderPath: the parent folder path of description item.
     */
    public void setParentFolderPath(String parentFolderPath) {
        mParentFolderPath = parentFolderPath;
    }
    
    /**
     * Getter for the parent folder path.
     * @return: the parent folder path of description item.
     */
    public String getParentFolderPath() {
        String parentFolderPath = null;
        // Null and whitespace-only paths become "". Other values are returned untrimmed.
        if (mParentFolderPath == null || mParentFolderPath.trim().length() == 0) {
            parentFolderPath = "";
        } else {
            parentFolderPath = mParentFolderPath;
        }
        return parentFolderPath;
    }

    /**
     * @return the favorite
     */
    public boolean isFavorite() {
        return mFavorite;
    }

    /**
     * @param favorite
     *            the favorite to set
     */
    public void setFavorite(final boolean favorite) {
        mFavorite = favorite;
    }
    
    /**
     * Setter for share UID.
     * @param shareUid
     *            new share UID to set
     */
    public void setShareUid(final String shareUid) {
        mShareUid = shareUid;
    }
    
    /**
     * Returns the share UID.
     * @return the share UID
     */
    public String getShareUid() {
        return mShareUid;
    }
    
    /**
     * Setter for server information.
     * @param server: the server information.
     */
    public void setServer(String server) {
        mServer = server;
    }
    
    /**
     * Getter for server information.
     * @return: the server information.
     */
    public String getServer() {
        return mServer;
    }
}
