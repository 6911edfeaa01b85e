/*
 * Holds one share: its links, owner and sharer, the resources and members it contains with
 * separate total counts, notification message, permissions, expiry, visibility, public invite key,
 * several dates and grouped resource summaries. Values go in through setters and come back through
 * getters, with no validation or cross-checking between fields. A visitor reaches the item through
 * acceptVisitor, which passes this item and a CursorViewHolder to the visitor's share method. Two
 * values are derived: a null-safe count of summary groups, and the formatted creation date, which
 * is computed from the inherited creation date on first request and cached in a transient field.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.DetailFormatter;

import java.util.Date;
import java.util.List;

public class ShareDescriptionItem extends
        AbstractCursorDescriptionItem<CursorViewHolder> {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 3307288454646371388L;

    /**
     * The list setters store the caller's list references as given, so later changes to those
     * lists show through this item.
     */
    private List<Link> mLinks;
    private User mOwner;
    private User mSharer;
    private List<ShareResourceDescriptionItem> mResources;
    /**
     * Stored independently of mResources; nothing here derives it from the list size or checks it
     * against that size.
     */
    private int mTotalResourceCount;
    private List<ShareMemberDescriptionItem> mMembers;
    /**
     * Likewise independent of mMembers.
     */
    private int mTotalMemberCount;
    private String mNotificationMessage;
    private String mPermissions;
    private int mExpiresIn;
    private Date mExpirationDate;
    private Date mLastModifiedDate;
    private Date mInboundLastModifiedDate;
    private Date mInvitationDate;
    private String mVisibility;
    private String mPublicInviteKey;
    private List<ResourceSummaryGroup> mResourceSummaryGroups;
    private boolean mViewedSinceShareLastModified;


    /**
     * Cache for getDisplayedCreationDate; transient, so it is not written with the object and
     * comes back null after deserialization, which makes the next call format the date again.
     */
    private transient String displayedCreationDate;

    public void setLinks(List<Link> links) {
        mLinks = links;
    }

    public List<Link> getLinks() {
        return mLinks;
    }

    /**
     * Not printed by toString, and neither is mInvitationDate.
     */
    private String mName;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setOwner(User owner) {
        mOwner = owner;
    }

    public User getOwner() {
        return mOwner;
    }

    public User getSharer() {
        return mSharer;
    }

    public void setSharer(User sharer) {
        mSharer = sharer;
    }

    public void setResources(List<ShareResourceDescriptionItem> resources) {
        mResources = resources;
    }

    public List<ShareResourceDescriptionItem> getResources() {
        return mResources;
    }

    public int getTotalResourceCount() {
        return mTotalResourceCount;
    }

    public void setTotalResourceCount(int count) {
        mTotalResourceCount = count;
    }

    public List<ShareMemberDescriptionItem> getMembers() {
        return mMembers;
    }

    /**
     * Replaces the whole list that getMembers returns.
     */
    public void setMember(List<ShareMemberDescriptionItem> members) {
        mMembers = members;
    }

    public int getTotalMemberCount() {
        return mTotalMemberCount;
    }

    public void setTotalMemberCount(int count) {
        mTotalMemberCount = count;
    }

    public String getNotificationMessage() {
        return mNotificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        mNotificationMessage = notificationMessage;
    }

    public String getPermissions() {
        return mPermissions;
    }

    public void setPermissions(String permissions) {
        mPermissions = permissions;
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        mExpiresIn = expiresIn;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date date) {
        mExpirationDate = date;
    }

    @Override
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        mLastModifiedDate = lastModifiedDate;
    }

    public Date getInvitationDate() {
        return mInvitationDate;
    }

    public void setInvitationDate(Date invitationDate) {
        mInvitationDate = invitationDate;
    }

    public Date getInboundLastModifiedDate() {
        return mInboundLastModifiedDate;
    }

    public void setInboundLastModifiedDate(Date inboundLastModifiedDate) {
        mInboundLastModifiedDate = inboundLastModifiedDate;
    }

    public String getVisibility() {
        return mVisibility;
    }

    public void setVisibility(String visibility) {
        mVisibility = visibility;
    }

    public String getPublicInviteKey() {
        return mPublicInviteKey;
    }

    public void setPublicInviteKey(String publicInviteKey) {
        mPublicInviteKey = publicInviteKey;
    }

    public List<ResourceSummaryGroup> getResourceSummaryGroups() {
        return mResourceSummaryGroups;
    }

    /**
     * Replaces the list that getResourceSummaryGroups returns and getResourceSummaryGroupCount
     * measures.
     */
    public void setResourcesSummaryGroup(
            List<ResourceSummaryGroup> resourceSummaryGroups) {
        mResourceSummaryGroups = resourceSummaryGroups;
    }

    public int getResourceSummaryGroupCount() {
        // Treats an unset list as empty: null gives 0, and a list of three groups gives 3.
        return mResourceSummaryGroups == null ? 0 : mResourceSummaryGroups
                .size();
    }

    /**
     * Formats the inherited creation date with formatDateLong on the first call and caches the
     * result; later calls return the cached string and ignore their formatter, so passing a
     * different formatter has no effect. The formatter is only dereferenced while the cache is
     * null, and a null result from it leaves the cache empty, so the next call formats again.
     */
    public String getDisplayedCreationDate(DetailFormatter formatter) {
        if (displayedCreationDate == null) {
            displayedCreationDate = formatter
                    .formatDateLong(getCreationDate());
        }
        return displayedCreationDate;
    }

    public boolean isViewedSinceShareLastModified() {
        return mViewedSinceShareLastModified;
    }

    public void setViewedSinceShareLastModified(
            boolean viewedSinceShareLastModified) {
        mViewedSinceShareLastModified = viewedSinceShareLastModified;
    }


    @Override
    public void acceptVisitor(ShareVisitor visitor,
                              CursorViewHolder holder) {
        // Each item type calls its own visitor method, so the visitor receives the concrete
        // ShareDescriptionItem type.
        visitor.visitShareDescriptionItem(this, holder);
    }

    @Override
    public String toString() {
        // Prints the cached displayed-creation-date field directly, so it shows null until
        // getDisplayedCreationDate has run.
        return "ShareDescriptionItem{" +
                "mLinks=" + mLinks +
                ", mOwner=" + mOwner +
                ", mSharer=" + mSharer +
                ", mResources=" + mResources +
                ", mTotalResourceCount=" + mTotalResourceCount +
                ", mMembers=" + mMembers +
                ", mTotalMemberCount=" + mTotalMemberCount +
                ", mNotificationMessage='" + mNotificationMessage + '\'' +
                ", mPermissions='" + mPermissions + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mExpirationDate=" + mExpirationDate +
                ", mLastModifiedDate=" + mLastModifiedDate +
                ", mInboundLastModifiedDate=" + mInboundLastModifiedDate +
                ", mVisibility='" + mVisibility + '\'' +
                ", mPublicInviteKey='" + mPublicInviteKey + '\'' +
                ", mResourceSummaryGroups=" + mResourceSummaryGroups +
                ", mDisplayedCreationDate='" + displayedCreationDate + '\'' +
                ", mViewedSinceShareLastModified=" + mViewedSinceShareLastModified + '}';
    }
}
