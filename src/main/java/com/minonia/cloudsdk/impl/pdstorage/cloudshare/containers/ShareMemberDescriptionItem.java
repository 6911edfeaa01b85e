/*
 * Holds one member of a share: two identifiers, name, phone, email, tags, contact and group ids,
 * permissions, a viewed flag, membership status, notification response and invite key.
 * ShareDescriptionItem keeps these in its member list. Every field is set and read through a plain
 * setter and getter, with no validation or derived values. Both the visitor hook and the
 * last-modified date are empty here: acceptVisitor does nothing and getLastModifiedDate returns
 * null, whereas ShareResourceDescriptionItem and ShareDescriptionItem call the visitor from
 * acceptVisitor.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.NotificationResponse;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.MemberViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;

import java.util.Date;
import java.util.List;

public class ShareMemberDescriptionItem extends
        AbstractCursorDescriptionItem<MemberViewHolder> {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = -1767283011543808016L;

    /**
     * mUid and mUserUid are separate values; neither is derived from the other, and each is stored
     * exactly as set.
     */
    private String mUid;
    private String mUserUid;
    private String mFirstName;
    private String mLastName;
    private String mPhoneNumber;
    private String mEmail;
    /**
     * setTags stores the caller's list reference, so later changes to that list show through
     * getTags.
     */
    private List<String> mTags;
    private String mContactId;
    private String mGroupId;
    private String mPermissions;
    /**
     * Defaults to false until set; it is kept separately from the flag of the same name on
     * ShareDescriptionItem.
     */
    private boolean mViewedSinceShareLastModified;
    private String mMembershipStatus;
    /**
     * Held as the NotificationResponse object given; toString prints it through that object's own
     * toString.
     */
    private NotificationResponse mNotificationResponse;
    private String mInviteKey;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUserUid() {
        return mUserUid;
    }

    public void setUserUid(String userUid) {
        mUserUid = userUid;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    public String getContactId() {
        return mContactId;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getPermissions() {
        return mPermissions;
    }

    public void setPermissions(String permissions) {
        mPermissions = permissions;
    }

    public boolean isViewedSinceShareLastModified() {
        return mViewedSinceShareLastModified;
    }

    public void setViewedSinceShareLastModified(
            boolean viewedSinceShareLastModified) {
        mViewedSinceShareLastModified = viewedSinceShareLastModified;
    }

    public String getMembershipStatus() {
        return mMembershipStatus;
    }

    public void setMembershipStatus(String membershipStatus) {
        mMembershipStatus = membershipStatus;
    }

    public NotificationResponse getNotificationResponse() {
        return mNotificationResponse;
    }

    public void setNotificationResponse(
            NotificationResponse notificationResponse) {
        mNotificationResponse = notificationResponse;
    }

    public String getInviteKey() {
        return mInviteKey;
    }

    public void setInviteKey(String inviteKey) {
        mInviteKey = inviteKey;
    }

    /**
     * Does nothing: no visitor method is called for a member, and the holder is left untouched.
     */
    @Override
    public void acceptVisitor(ShareVisitor visitor,
                              MemberViewHolder holder) {

    }

    @Override
    public Date getLastModifiedDate() {
        // Always null, so code that compares items by modification date must handle members having
        // none.
        return null;
    }

    @Override
    public String toString() {
        // Prefixes the output with Member rather than the class name and prints every field, with
        // strings in single quotes, so a null string prints as 'null'.
        return "Member{" +
                "mUid='" + mUid + '\'' +
                ", mUserUid='" + mUserUid + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mTags=" + mTags +
                ", mContactId='" + mContactId + '\'' +
                ", mGroupId='" + mGroupId + '\'' +
                ", mPermissions='" + mPermissions + '\'' +
                ", mViewedSinceShareLastModified=" + mViewedSinceShareLastModified +
                ", mMembershipStatus='" + mMembershipStatus + '\'' +
                ", mNotificationResponse=" + mNotificationResponse +
                ", mInviteKey='" + mInviteKey + '\'' +
                '}';
    }

}
