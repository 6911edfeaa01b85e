/*
 * Mutable holder of per-file request settings layered on the inherited QueryParameters. It is made
 * of plain getter and setter pairs that store values with no validation or conversion. Nothing is
 * computed except isShareItem, which is derived from the share uid. Callers set only what they
 * need and read it back later.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import java.io.File;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.QueryParameters;

public class FileDetailQueryParameters extends QueryParameters {
    private static final long serialVersionUID = 1726518524208449338L;

    /**
     * Protected, so subclasses can set it directly; unlike the strings below it starts as null
     * rather than empty.
     */
    protected String mVersionUid;

    /**
     * These start empty or 0 rather than null; the share uid and server below start null instead.
     */
    private String mContentToken = "";
    private int mTw = 0;
    private int mTh = 0;
    private String mTypeOfItem = "";
    private boolean mOnlyPreview = false;
    private boolean mIsOriginalLink = false;
    private String mShareUid = null;
    private String mServer = null;
    /**
     * The only flag here that defaults to true; every other boolean field starts false.
     */
    private boolean mIsPathEncoded = true;

    public String getVersionUid() {
        return mVersionUid;
    }

    public void setVersionUid(String versionUid) {
        mVersionUid = versionUid;
    }

    public String getContentToken() {
        return mContentToken;
    }

    public void setContentToken(String contentToken) {
        this.mContentToken = contentToken;
    }

    public int getTw() {
        return mTw;
    }

    public void setTw(int tw) {
        this.mTw = tw;
    }

    public int getTh() {
        return mTh;
    }

    public void setTh(int th) {
        this.mTh = th;
    }

    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    public void setTypeOfItem(String typeOfItem) {
        this.mTypeOfItem = typeOfItem;
    }

    public boolean isOnlyPreview() {
        return mOnlyPreview;
    }

    public void setOnlyPreview(boolean onlyPreview) {
        this.mOnlyPreview = onlyPreview;
    }

    public boolean isOriginalLink() {
        return mIsOriginalLink;
    }

    public void setOriginalLink(boolean isOriginalLink) {
        this.mIsOriginalLink = isOriginalLink;
    }

    public void setShareUid(String shareUid) {
        this.mShareUid = shareUid;
    }

    public String getShareUid() {
        return mShareUid;
    }

    public boolean isShareItem() {
        // TextUtils.isEmpty treats null and "" alike, so a share uid that was never set and one
        // set to empty both give false.
        return !TextUtils.isEmpty(mShareUid);
    }

    public void setServer(String mServer) {
        this.mServer = mServer;
    }

    public String getServer() {
        return mServer;
    }

    public boolean isPathEncoded() {
        return mIsPathEncoded;
    }

    public void setIsPathEncoded(boolean state) {
        this.mIsPathEncoded = state;
    }

    /** The local file the content is written to, when set. */
    private File mOutFile;
    /**
     * Both flags start false and are only stored; nothing in this class reads them.
     */
    private boolean mHidden = false;
    private boolean mIsPlaylistItemShareByMe = false;

    public File getOutFile() {
        return mOutFile;
    }

    public void setOutFile(File outFile) {
        this.mOutFile = outFile;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }

    public boolean isPlaylistItemShareByMe() {
        return mIsPlaylistItemShareByMe;
    }

    public void setPlaylistItemShareByMe(boolean playlistItemShareByMe) {
        this.mIsPlaylistItemShareByMe = playlistItemShareByMe;
    }
}
