/*
 * Carries the parameters of a playlist-definition request: type, a specific playlist uid, paging
 * start and count, an expiry filter, a path, sorting, share and server details and a callback.
 * equals and hashCode both go through toString, so two instances match when their type, uid,
 * start, count, expiry flag and path print alike, whatever their other fields hold.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;

import java.io.Serializable;

public class PlaylistDefinitionParameters implements Serializable {

    private static final long serialVersionUID = 8237700208422908739L;

    public static final String LOG_TAG = "..dvext.user.req.PlaylistDefinitionParameters";

    /**
     * Defaults are "" for text and 0 for paging, so a fresh instance prints
     * "null&&null&&0&&0&&false&&null&&".
     */
    private String mType = "";
    
    private String mSpecificPlaylistUID="";

    private Integer mStart = 0;

    private Integer mCount = 0;
    
    /**
     * False until setHideExpired is called.
     */
    private boolean mHideexpired = false;

    private String mPath = "";

    private SortInfoDto mSort;
    
    private String mShareUid = null;

    private String mServer = null;

    private String mShareLocation=null;
    
    public PlaylistDefinitionParameters(){}
    
    public void setSpecificPlaylistUID(String specificPlaylistUID) {
        this.mSpecificPlaylistUID = specificPlaylistUID;
    }

    public String getSpecificPlaylistUID() {
        return mSpecificPlaylistUID;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Integer getStart() {
        return mStart;
    }
    
    public void setStart(Integer start) {
        this.mStart = start;
    }

    public Integer getCount() {
        return mCount;
    }

    public void setCount(Integer count) {
        this.mCount = count;
    }

    public boolean isHideexpired() {
        return mHideexpired;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps the two consistent.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // getStringValue turns null, "" and blank text into null, so type "music", uid "", start
        // 0, count 20 and path "/" give "music&&null&&0&&20&&false&&/&&". A null uid and an empty
        // one therefore compare equal, and a null start prints as "null".
        String s = QueryParameters.getStringValue(mType) + "&&" + 
        QueryParameters.getStringValue(mSpecificPlaylistUID) + "&&" + 
        mStart + "&&" +  
        mCount + "&&" + 
        mHideexpired + "&&" +
        QueryParameters.getStringValue(mPath) + "&&"; 
        return s;
    }
    
    @Override
    public boolean equals(Object other) {
        // Also rejects null, since instanceof is false for it.
        if (!(other instanceof PlaylistDefinitionParameters)) {
            return false;
        }
        PlaylistDefinitionParameters castOther = (PlaylistDefinitionParameters) other;
        if (toString().equals(castOther.toString())) {
            return true;
        }
        return false;
    }

    public SortInfoDto getSort() {
        return mSort;
    }

    public void setSort(SortInfoDto sort) {
        this.mSort = sort;
    }
    
    public void setShareUid(String sharedUid) {
        this.mShareUid = sharedUid;
    }

    public String getShareUid() {
        return mShareUid;
    }

    public void setShareLocation(String shareLocation) {
        this.mShareLocation = shareLocation;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    public boolean isShareItem() {
        // TextUtils.isEmpty is true for null and "", so an unset share uid means this is not a
        // share item; " " still counts as one.
        return !TextUtils.isEmpty(mShareUid);
    }

    public void setServer(String server) {
        this.mServer = server;
    }

    public String getServer() {
        return mServer;
    }

    private String mDvServer = null;

    /** The callback of the request, asked whether the request has been cancelled; not serialized. */
    private transient ListGuiCallback<?> mCallback;

    /**
     * The only way to set the expiry flag, which toString includes.
     */
    public void setHideExpired(boolean hideExpired) {
        mHideexpired = hideExpired;
    }

    public String getDvServer() {
        return mDvServer;
    }

    public void setDvServer(String dvServer) {
        mDvServer = dvServer;
    }

    /**
     * Returns null after deserialization, since the field is transient.
     */
    public ListGuiCallback<?> getCallback() {
        return mCallback;
    }

    public void setCallback(ListGuiCallback<?> callback) {
        mCallback = callback;
    }
}
