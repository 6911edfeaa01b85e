package com.minonia.cloudshare.containers;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.DetailFormatter;

import java.util.Date;
import java.util.List;

/**
 * A class to handle the share resource.
 */
public class ShareResourceDescriptionItem extends AbstractCursorDescriptionItem<ResourceViewHolder> implements ResourceGroup {

    private static final long serialVersionUID = -7881667193884406731L;

    private String mExtension;

    private String mFormattedLastModifiedDate;

    private String mFormattedSize;

    private Date mLastModifiedDate;

    private List<Link> mLinks;

    private String mLocation;

    private String mMimeType;

    private String mName;

    private String mResourceId;

    private long mSize;

    private String mSubType;

    private String mType;

    private String mUid;

    /**
     * Method for setting the Links.
     * @param mLinks The Links.
     */
    public void setLinks(List<Link> mLinks) { this.mLinks = mLinks; }

    /**
     * Method for fetching a list of Link.
     * @return The list of Link.
     */
    public List<Link> getLinks() { return this.mLinks; }

    /**
     * Method for setting a UID.
     * @param mUid The Uid.
     */
    public void setUid(String mUid) { this.mUid = mUid; }

    /**
     * Method for fetching a UID.
     * @return The Uid.
     */
    public String getUid() { return this.mUid; }

    /**
     * Method for setting a Name.
     * @param mName The Name.
     */
    public void setName(String mName) { this.mName = mName; }

    /**
     * Method for fetching a Name.
     * @return The Name.
     */
    public String getName() { return this.mName; }

    /**
     * Returns the extension for this share item.
     *
     * @return The extension for this share item.
     */
    public String getExtension() {
        // The extension is worked out on first call and cached. An empty string means "no
        // extension found", so it is not worked out again. A null name leaves it null, so a later
        // call tries again. Once cached, a later setName does not change it.
        if (mExtension == null && mName != null) {
            mExtension = "";
            final int extensionSeparatorIndex = mName.lastIndexOf(".");
            // The index must be above 0, so a name that only starts with a dot, such as
            // ".profile", gets "". "a.tar.gz" gives "gz". "name." gives "", because substring at
            // the length returns an empty string.
            if (extensionSeparatorIndex > 0) {
                mExtension = mName.substring(extensionSeparatorIndex + 1);
            }
        }
        return mExtension;
    }

    /**
     * Method for setting a Type.
     * @param mType The Type.
     */
    public void setType(String mType) { this.mType = mType; }

    /**
     * Method for fetching a Type.
     * @return The Type.
     */
    @Override
    public String getType() { return this.mType; }
    /**
     * Method for setting a sub Type.
     * @param mSubType The Sub Type.
     */
    public void setSubType(String mSubType) { this.mSubType = mSubType; }

    /**
     * Method for fetching a sub Type.
     * @return The Sub Type.
     */
    @Override
    public String getSubType() { return this.mSubType; }

    /**
     * Method for setting a Mime Type.
     * @param mMimeType the Mime Type.
     */
    public void setMimeType(String mMimeType) { this.mMimeType = mMimeType; }
    /**
     * Method for fetching a Mime Type.
     * @return the Mime Type.
     */
    public String getMimeType() { return this.mMimeType; }

    /**
     * Method for setting a resource id.
     * @param mResourceId The resource id.
     */
    public void setResourceId(String mResourceId) { this.mResourceId = mResourceId; }

    /**
     * Method for fetching a resource id.
     * @return The resource id.
     */
    public String getResourceId() { return this.mResourceId; }

    /**
     * Method for setting the location.
     * @param mLocation the location.
     */
    public void setLocation(String mLocation) { this.mLocation = mLocation; }

    /**
     * Method for fetching the location.
     * @return The location.
     */
    public String getLocation() { return this.mLocation; }

    /**
     * Method for setting the size of the shared resource.
     * @param mSize The size of the shared resource.
     */
    public void setSize(long mSize) { this.mSize = mSize; }

    /**
     * Method for fetching the size of the shared resource.
     * @return The size of the shared resource.
     */
    public long getSize() { return this.mSize; }

    /**
     * Method for setting the last modified date.
     * @param mLastModifiedDate The last modified date.
     */
    public void setLastModifiedDate(Date mLastModifiedDate) { this.mLastModifiedDate = mLastModifiedDate; }

    /**
     * Provides the last modified Date of the item.
     *
     * @return the last modified Date
     */
    @Override
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    /**
     * Returns a formatted representation of the last modified Date.
     *
     * @param formatter the formatter used for the Date.
     * @return the formatted Date
     */
    public String getFormattedLastModifiedDate(DetailFormatter formatter) {
        // The formatted date is cached after first use. The formatter is only touched on that
        // call. An empty result is not kept, so it is formatted again next time. A later
        // setLastModifiedDate does not change a non-empty cached value.
        if (TextUtils.isEmpty(mFormattedLastModifiedDate)) {
            mFormattedLastModifiedDate = formatter.formatIsoDate(mLastModifiedDate);
        }
        return mFormattedLastModifiedDate;
    }

    /**
     * Provides a formatted representation of the content size of this item.
     *
     * @param formatter the formatter used for the size.
     * @return the formatted size
     */
    public String getFormattedSize(DetailFormatter formatter) {
        // This caches on null only, so an empty formatted size is kept too. A later setSize does
        // not change the cached text.
        if (mFormattedSize == null) {
            mFormattedSize = formatter.formatSize(this.mSize).toString();
        }
        return mFormattedSize;
    }

    /**
     * Provides the number of data items that this quantum is for.
     *
     * @return the amount this cursor is for
     */
    @Override
    public int getCount() {
        // Each resource item stands for exactly one data row.
        return 1;
    }

    /**
     * Provides a sample row, some aspects of which may not strictly fit the
     * current cursor quantum.
     *
     * @return a sample row
     */
    @Override
    public ShareResourceDescriptionItem getSample() {
        // The item serves as its own sample row.
        return this;
    }

    /**
     * Returns a String representation of the object.
     *
     * @return a String representation of the object.
     */
    @Override
    public String toString() {
        // The content token comes from the superclass getter, not from a field of this class.
        return "ShareResourceDescriptionItem{"
                + "mLinks=" + mLinks
                + ", mUid='" + mUid + '\''
                + ", mName='" + mName + '\''
                + ", mType='" + mType + '\''
                + ", mSubType='" + mSubType + '\''
                + ", mMimeType='" + mMimeType + '\''
                + ", mResourceId='" + mResourceId + '\''
                + ", mLocation='" + mLocation + '\''
                + ", mContentToken='" + this.getContentToken() + '\''
                + ", mSize=" + mSize
                + ", mLastModifiedDate=" + mLastModifiedDate
                + '}';
    }

    /**
     * Accepts a ShareVisitor - this should enable localized behavior depending on
     * the implementation/type of this description item.
     *
     * @param visitor the ShareVisitor parameter
     * @param holder  the ResourceViewHolder parameter
     */
    @Override
    public void acceptVisitor(ShareVisitor visitor, ResourceViewHolder holder) {
        // This double dispatch calls the overload that takes a ResourceViewHolder, so the visitor
        // sees the concrete item type.
        visitor.visitShareResourceDescriptionItem(this, holder);
    }
}
