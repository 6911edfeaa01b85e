/*
 * Represents one share entry for the home screen, filed under ContainerType.shares. shareId,
 * label, user, resource, date, order, count and summary are fixed when it is constructed, while
 * state, extra and description stay writable through setters. Equality against another Share and
 * toString both rely on shareId alone, and getId returns the same value for the Base and
 * ShareDataItem contracts.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import android.graphics.drawable.Drawable;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudshare.helpers.ShareDataItem;

import java.util.Date;

public class Share extends Base implements ShareDataItem {

    /**
     * shareId is the identity of the share. equals, getId, getShareId and toString all use it.
     */
    final String shareId, label;
    String state;
    final User user;
    final ShareResourceDescriptionItem resource;

    private final Date date;
    private final int order;
    private final int count;

    private final ResourceSummaryGroup summary;
    
    private final Drawable thumbnail;
    private String extra;
    private ShareDescriptionItem description;
    
    public Share(String id, Date date, int order, String label, User user, ShareResourceDescriptionItem res,
                 String state, Drawable thumb, ResourceSummaryGroup summary, int count) {
        super(ContainerType.shares);
        this.date = date;
        this.shareId = id;
        this.label = label;
        this.user = user;
        this.resource = res;
        this.state = state;

        // The thumbnail field is set to null whatever is passed as thumb.
        this.thumbnail = null;
        this.summary = summary;
        this.order = order;
        this.count = count;
    }

    public final int getCount() { return this.count; }
    public final Date getDate() { return this.date; }

    public final String getShareId() { return this.shareId; }
    @Override
    public String getId() { return this.shareId; }

    public final ShareResourceDescriptionItem getResource() { return resource;  }

    @Override
    public boolean equals(Object obj) {
        // Two Shares are equal when their shareId strings are equal, whatever their other fields
        // hold. Any other object is compared by Base.equals.
        if (obj instanceof Share) {
            Share other = (Share) obj;
            return other.shareId.equals(this.shareId);
        }
        else {
            return super.equals(obj);
        }
    }

    @Override
    public String toString() {
        return this.shareId;
    }

    public final String getExtra() {return this.extra; }
    public final void setExtra(String extra) { this.extra = extra; }
    /**
     * Reads through to the resource, so it needs a non-null resource.
     */
    public final String getResourceSubType() { return this.resource.getSubType(); }

    public final int getOrder() { return this.order; }
    public final String getState() { return this.state; }
    public final User getUser() { return user; }
    /**
     * state, extra and description are the only fields that can change after construction.
     */
    public final void setState(final String state) { this.state = state; }
    public final ResourceSummaryGroup getSummary() { return summary; }
    public final String getLabel() { return label; }
    public final void setDescription(ShareDescriptionItem share) { this.description = share; }
	public final ShareDescriptionItem getDescription() { return this.description; }
}
