/*
 * Holds one shared resource: links, identifiers, name, type, subtype, MIME type, location, size
 * and last-modified date. It also implements ResourceGroup as a group of exactly one whose sample
 * is itself. Three values are derived lazily and cached: the extension from the name, and the
 * formatted date and size through a caller-supplied DetailFormatter; no setter clears these
 * caches. acceptVisitor hands this item and a ResourceViewHolder to the visitor's resource method.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.DetailFormatter;

import java.util.Date;
import java.util.List;

public class ShareResourceDescriptionItem extends
        AbstractCursorDescriptionItem<ResourceViewHolder> implements
        ResourceGroup {

    private static final long serialVersionUID = -7881667193884406731L;

    /**
     * Links.
     */
    private List<Link> mLinks;

    /**
     * Uid.
     */
    private String mUid;

    /**
     * Name.
     */
    private String mName;

    /**
     * Extension.
     */
    private String mExtension;

    /**
     * Type.
     */
    private String mType;

    /**
     * Sub Type.
     */
    private String mSubType;

    /**
     * Mime type;
     */
    private String mMimeType;

    /**
     * Resource Id.
     */
    private String mResourceId;

    /**
     * Location.
     */
    private String mLocation;

    /**
     * Size.
     */
    private long mSize;

    /**
     * Last modified date.
     */
    private Date mLastModifiedDate;

    /**
     * Formatted last modified date.
     */
    private String mFormattedLastModifiedDate;

    /**
     * Formatted size.
     */
    private String mFormattedSize;

    /**
     * {@inheritDoc}
     */
    public void setLinks(List<Link> links) {
        mLinks = links;
    }

    /**
     * {@inheritDoc}
     */
    public List<Link> getLinks() {
        return mLinks;
    }

    /**
     * {@inheritDoc}
     */
    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * {@inheritDoc}
     */
    public String getUid() {
        return mUid;
    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {
        mName = name;
    }


    /**
     * {@inheritDoc}
     */
    public String getName() {
        return mName;
    }

    /**
     * {@inheritDoc}
     */
    public String getExtension() {
        // Derives the extension from the name on the first call and caches it. A null name leaves
        // it null, so a later call can still derive it; once derived, setName does not change it.
        if (mExtension == null && mName != null) {
            int dot = mName.lastIndexOf(".");
            // An empty string marks a name with no usable dot, so the lookup is not repeated.
            mExtension = "";
            // Only a dot after the first character counts: report.pdf gives dot 6 and pdf,
            // archive.tar.gz gives gz, while .bashrc (dot 0) and README (dot -1) give an empty
            // string; file. also gives an empty string.
            if (dot > 0) {
                mExtension = mName.substring(dot + 1);
            }
        }
        return mExtension;
    }
    /**
     * {@inheritDoc}
     */
    public void setType(String type) {
        mType = type;
    }
    /**
     * {@inheritDoc}
     */
    public String getType() {
        return mType;
    }
    /**
     * {@inheritDoc}
     */
    public void setSubType(String subType) {
        mSubType = subType;
    }
    /**
     * {@inheritDoc}
     */
    public String getSubType() {
        return mSubType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }
    /**
     * {@inheritDoc}
     */
    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }
    /**
     * {@inheritDoc}
     */
    public String getResourceId() {
        return mResourceId;
    }
    /**
     * {@inheritDoc}
     */
    public void setLocation(String location) {
        mLocation = location;
    }
    /**
     * {@inheritDoc}
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * {@inheritDoc}
     */
    public void setSize(long size) {
        mSize = size;
    }
    /**
     * {@inheritDoc}
     */
    public long getSize() {
        return mSize;
    }

    /**
     * {@inheritDoc}
     */
    public void setLastModifiedDate(Date lastModifiedDate) {
        mLastModifiedDate = lastModifiedDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    /**
     * Get formatted last modified date.
     *
     * @param formatter the formatter.
     * @return the formatted last modified date.
     */
    public String getFormattedLastModifiedDate(DetailFormatter formatter) {
        // The cache counts as unset when null or empty, so an empty formatter result is
        // reformatted on every call. setLastModifiedDate does not clear the cache, so a changed
        // date keeps the old text.
        if (TextUtils.isEmpty(mFormattedLastModifiedDate)) {
            mFormattedLastModifiedDate = formatter
                    .formatIsoDate(mLastModifiedDate);
        }
        return mFormattedLastModifiedDate;
    }

    public String getFormattedSize(DetailFormatter formatter) {
        // Unlike the date cache, only null counts as unset; the formatter's result is converted
        // with toString and kept even if empty, and setSize does not clear it.
        if (mFormattedSize == null) {
            mFormattedSize = formatter.formatSize(mSize).toString();
        }
        return mFormattedSize;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        // Fixed at 1 regardless of any field.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public ShareResourceDescriptionItem getSample() {
        return this;
    }

    @Override
    public String toString() {
        // The content token comes from the inherited getContentToken rather than a field here; the
        // extension and the two cached formatted strings are not printed.
        return "ShareResourceDescriptionItem{" +
                "mLinks=" + mLinks +
                ", mUid='" + mUid + '\'' +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mSubType='" + mSubType + '\'' +
                ", mMimeType='" + mMimeType + '\'' +
                ", mResourceId='" + mResourceId + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mContentToken='" + getContentToken() + '\'' +
                ", mSize=" + mSize +
                ", mLastModifiedDate=" + mLastModifiedDate +
                '}';
    }

    @Override
    public void acceptVisitor(ShareVisitor visitor, ResourceViewHolder holder) {
        visitor.visitShareResourceDescriptionItem(this, holder);
    }
}
