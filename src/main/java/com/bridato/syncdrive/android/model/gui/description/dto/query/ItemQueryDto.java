/*
 * Carries the parameters of a request for a single item: its path, name, size, mime type, content
 * token, screen size, share and download settings and the described item. Callers fill it through
 * setters before passing it on. Identity rests on the path alone: equals and hashCode look only at
 * mPath, so two queries for the same path match as map keys or set members even when every other
 * setting differs.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.containers.DescriptionItem;

public class ItemQueryDto extends QueryDto {
    private long mSize;
    private String mMimeType;
    private Path mPath;
    private int mScreenWidth;
    private int mScreenHeight;
    private String mName;
    /**
     * Starts empty rather than null, so getContentToken returns a non-null value until a caller
     * sets null explicitly.
     */
    private String mContentToken = "";
    private boolean mIsHidden;
    /**
     * Also starts empty, so an unset transcoded path reads as "" rather than null.
     */
    private String mTranscodedPath = "";
    /**
     * Null until set; isShareItem treats both null and empty as not shared.
     */
    private String mShareUid = null;
    private String mServer = null;
    private boolean mIsProgressive;
    private boolean mIsPlaylistItemShareByMe = false;
    private String mDownloadDir = null;
    private boolean mIsDownloadForOffline = false;
    private boolean mOnlyPreview = false;
    private boolean mForceReDownload = false;
    private DescriptionItem mDescriptionItem;
    private boolean mIsOriginalLink = false;
    private String mFileInfoAction = "";

    public String getTranscodedPath() {
        return mTranscodedPath;
    }

    public void setTranscodedPath(String transcodedPath) {
        this.mTranscodedPath = transcodedPath;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void setHidden(boolean hidden) {
        this.mIsHidden = hidden;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    /**
     * @param isProgressive the isProgressive to set
     */
    public void setIsProgressive(boolean isProgressive) {
        this.mIsProgressive = isProgressive;
    }

    /**
     * @return the isProgressive
     */
    public boolean getIsProgressive() {
        return mIsProgressive;
    }

    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        this.mPath = path;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }

    public String getFileName() {
        // Falls back to the path's file path when no name was set, so a path must be set before
        // calling this without a name.
        return mName == null ? getPath().getFilePath() : mName;
    }

    public void setFileName(String fileName) {
        this.mName = fileName;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public String getContentToken() {
        return mContentToken;
    }

    /**
     * Set actual content token that helps to retrieve file from remote.
     *
     * @param token actual file content token
     */
    public void setContentToken(String token) {
        this.mContentToken = token;
    }

    public boolean isOnlyPreview() {
        return mOnlyPreview;
    }

    public void setOnlyPreview(boolean onlyPreview) {
        this.mOnlyPreview = onlyPreview;
    }

    public void setOriginalLink(boolean isOriginalLink) {
        this.mIsOriginalLink = isOriginalLink;
    }

    public boolean isOriginalLink() {
        return mIsOriginalLink;
    }

    public boolean isForceReDownload() {
        return mForceReDownload;
    }

    public void setForceReDownload(boolean forceReDownload) {
        this.mForceReDownload = forceReDownload;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ItemQueryDto) {
            // Only paths are compared; the receiver's path must be set, and any other ItemQueryDto
            // with an equal path counts as equal.
            result = mPath.equals(((ItemQueryDto) obj).getPath());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0; other paths use the path's own hash, which keeps it consistent
        // with equals.
        return mPath == null ? 0 : mPath.hashCode();
    }

    /**
     * @return the descriptionItem
     */
    public DescriptionItem getDescriptionItem() {
        return mDescriptionItem;
    }

    /**
     * @param descriptionItem the descriptionItem to set
     */
    public void setDescriptionItem(DescriptionItem descriptionItem) {
        this.mDescriptionItem = descriptionItem;
    }

    public void setShareUid(String shareUid) {
        mShareUid = shareUid;
    }

    public String getShareUid() {
        return mShareUid;
    }

    public boolean isShareItem() {
        // TextUtils.isEmpty covers both null and "", so only a non-empty share uid marks a share
        // item.
        return !TextUtils.isEmpty(mShareUid);
    }

    public void setServer(String server) {
        mServer = server;
    }

    public String getServer() {
        return mServer;
    }

    public void setDownloadDir(String downloadDir) {
        mDownloadDir = downloadDir;
    }

    public String getDownloadDir() {
        return mDownloadDir;
    }

    public void setPlaylistItemShareByMe(boolean playlistItemShareByMe) {
        mIsPlaylistItemShareByMe = playlistItemShareByMe;
    }

    public boolean isPlaylistItemShareByMe() {
        return mIsPlaylistItemShareByMe;
    }

    public void setDownloadForOffline(boolean isDownloadForOffline) {
        mIsDownloadForOffline = isDownloadForOffline;
    }

    public boolean isDownloadForOffline() {
        return mIsDownloadForOffline;
    }
    
    /**
     * @return the mFileInfoAction
     */
    public String getFileInfoAction() {
        return mFileInfoAction;
    }

    /**
     * @param fileInfoAction the mFileInfoAction to set
     */
    public void setFileInfoAction(String fileInfoAction) {
        this.mFileInfoAction = fileInfoAction;
    }
}
