/*
 * A groupspace item that tracks owner, member, share and invitation data, and records which
 * editable fields changed in a bit mask. The overridden setName and setMaxSize set bits only on a
 * real change, and the ...Ex setters write without marking. Callers read the bits through
 * nameHasChanged, maxSizeHasChanged and isDirty, and clear them with resetDirty. Permission and
 * repository key are derived each call from the key's repository id, so the key must be a
 * PDGroupspaceKey.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDOwnerItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.List;

public class PDGroupspaceItem extends BPDContentsItem<IPDGroupspaceKey> implements IPDGroupspaceItem {

	private IPDOwnerItem mGroupspaceOwner;
	private boolean mOwner = false;
	/**
	 * Stays -1 until set; setMaxSize rejects negative values, so only setMaxSizeEx can restore -1.
	 */
	private long mMaxSize = -1L;
	
	private long mMemberCount;
	private String mShareToken;
	private String mLeaveUrl;
	// Misc dirty flag
	private int mDirtyFlag = DIRTY_NONE;
	private static final int DIRTY_NONE = 0;
	private static final int DIRTY_NAME = 1;
	private static final int DIRTY_MAXSIZE = 2;
	private List<IPDMemberItem> mMemberList;
	private long mInvitationDate = -1L;

	public PDGroupspaceItem(IPDGroupspaceKey item) {
		super(item);
	}

	public PDGroupspaceItem(String data) {
		this(new PDGroupspaceKey(data, data));
	}

	@Override
	public String toString() {
		return String.format("<GROUPSPACE> %s", super.toString());
	}

	@Override
	public IPDOwnerItem getGroupspaceOwner() {
		return mGroupspaceOwner;
	}
	
	public void setGroupspaceOwner(IPDOwnerItem owner){
		mGroupspaceOwner = owner;
	}

	@Override
	public boolean isOwner() {
		return mOwner;
	}
	
	public void setOwner(boolean owner){
		mOwner = owner;
	}

	@Override
	public long getMaxSize() {
		return mMaxSize;
	}

	/**
	 * Null, empty or unchanged names are ignored, which leaves the mask untouched.
	 */
	@Override
	public void setName(String name) {
		if (!TextUtils.isEmpty(name) && !name.equals(getName())) {
			super.setName(name);
			mDirtyFlag |= DIRTY_NAME;
		}
	}
	/**
	 * Sets the name without any check or dirty mark.
	 */
	public void setNameEx(String name) {
		super.setName(name);
	}

	@Override
	public void setMaxSize(long size) {
		// A negative size or the current size is ignored; for example, going from -1 to 100 sets
		// DIRTY_MAXSIZE.
		if ( (size >= 0L) && (size != mMaxSize)) {
			mMaxSize = size;
			mDirtyFlag |= DIRTY_MAXSIZE;
		}
	}
	public void setMaxSizeEx(long size) {
		mMaxSize = size;
	}

	@Override
	public long getMemberCount() {
		return mMemberCount;
	}

	public void setMemberCount(long memberCount) {
		mMemberCount = memberCount;
	}
	
	@Override
	public List<IPDMemberItem> getMemberList(){
		return mMemberList;
	}

	public void setMemberList(List<IPDMemberItem> memberList) {
		mMemberList = memberList;
	}

	/**
	 * Does nothing while the member list is null; setMemberList must supply a list first.
	 */
	public void addMember(IPDMemberItem memberItem) {
		if (mMemberList != null) {
			mMemberList.add(memberItem);
		}
	}

	public boolean maxSizeHasChanged() {
		return ((mDirtyFlag & DIRTY_MAXSIZE) == DIRTY_MAXSIZE);
	}

	public boolean nameHasChanged() {
		return ((mDirtyFlag & DIRTY_NAME) == DIRTY_NAME);	
	}

	public boolean isDirty(){
		return mDirtyFlag != DIRTY_NONE;
	}
	
	public void resetDirty(){
		mDirtyFlag = DIRTY_NONE;
	}

	@Override
	public String getShareToken() {
		return mShareToken;
	}

	public void setShareToken(String shareToken) {
		mShareToken = shareToken;
	}

	@Override
	public IPDRepositoryKey getRepositoryKey() {
		// Builds a new key on every call from the groupspace key's repository id.
		return new PDRepositoryKey(((PDGroupspaceKey) getKey()).getRepositoryId());
	}

	public void setLeaveUrl(String leaveUrl) {
		mLeaveUrl = leaveUrl;
	}
	
	public String getLeaveUrl() {
		return mLeaveUrl ;
	}

	@Override
	public long getInvitationDate() {
		return mInvitationDate;
	}
	
	@Override
	public EPDPermission getPermission() {
		
		// Asks the authentication manager for the access info of this groupspace's repository; a
		// null result or any permission other than READWRITE yields READONLY.
		IAccessInfo accessInfo = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getAccessInfo(((PDGroupspaceKey) getKey()).getRepositoryId());
		if (accessInfo != null && accessInfo.getPermissions() == EPermission.READWRITE) {
			return EPDPermission.READWRITE;
		}
		return EPDPermission.READONLY;
	}

	public void setInvitationDate(long invitationDate) {
		mInvitationDate = invitationDate;
	}
}
