/*
 * Holds the parameters of one share's resource listing, all settable after construction. Equality
 * adds to the inherited check only the share uid and location, and the hash adds only the uid, so
 * two queries that differ in server, repository, cursor or owner flag compare equal. The copy
 * constructor copies every field, cursor included.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

/**
 * A list query of the resources of one share: which share, where it lives, the servers that
 * serve it, whether the user owns it, and the paging cursor the server gave for the next page.
 */
public class ShareResourcesQueryDto extends ShareQueryDto {

    private static final long serialVersionUID = 1L;

    private String mShareUid;
    private String mShareLocation;
    private String mServer;
    private String mDvServer;
    private String mSubFolderLink;
    private String mRepository;
    private String mCursor;
    private boolean mOwner;

    /**
     * Leaves every field null and the owner flag false until set.
     */
    public ShareResourcesQueryDto() {
    }

    /**
     * Copies all eight fields after the inherited state, so a copy resumes paging from the same
     * cursor.
     */
    public ShareResourcesQueryDto(ShareResourcesQueryDto dto) {
        super(dto);
        mShareUid = dto.mShareUid;
        mShareLocation = dto.mShareLocation;
        mServer = dto.mServer;
        mDvServer = dto.mDvServer;
        mSubFolderLink = dto.mSubFolderLink;
        mRepository = dto.mRepository;
        mCursor = dto.mCursor;
        mOwner = dto.mOwner;
    }

    public String getShareUid() {
        return mShareUid;
    }

    public void setShareUid(String shareUid) {
        mShareUid = shareUid;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    public void setShareLocation(String shareLocation) {
        mShareLocation = shareLocation;
    }

    public String getServer() {
        return mServer;
    }

    public void setServer(String server) {
        mServer = server;
    }

    public String getDvServer() {
        return mDvServer;
    }

    public void setDvServer(String dvServer) {
        mDvServer = dvServer;
    }

    public String getSubFolderLink() {
        return mSubFolderLink;
    }

    public void setSubFolderLink(String subFolderLink) {
        mSubFolderLink = subFolderLink;
    }

    public String getRepository() {
        return mRepository;
    }

    public void setRepository(String repository) {
        mRepository = repository;
    }

    /** The server's paging cursor for the page after the one last read; empty before the first. */
    public String getCursor() {
        return mCursor;
    }

    public void setCursor(String cursor) {
        mCursor = cursor;
    }

    public boolean isOwner() {
        return mOwner;
    }

    public void setOwner(boolean owner) {
        mOwner = owner;
    }

    @Override
    public boolean equals(Object other) {
        // Only uid and location are compared, so a query read again with a newer cursor still
        // equals the earlier one.
        return super.equals(other) && other instanceof ShareResourcesQueryDto
                && TextUtils.equals(mShareUid, ((ShareResourcesQueryDto) other).mShareUid)
                && TextUtils.equals(mShareLocation, ((ShareResourcesQueryDto) other).mShareLocation);
    }

    @Override
    public int hashCode() {
        // Uses the uid but not the location; since equals also requires equal uids, equal queries
        // still get equal hashes, while queries differing only in location collide.
        return super.hashCode() * 31 + (mShareUid == null ? 0 : mShareUid.hashCode());
    }
}
