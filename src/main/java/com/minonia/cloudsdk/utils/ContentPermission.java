/*
 * Holds a content item's access level and detail as two enum values, both NONE by default, and
 * answers questions about their combination. The string setters take enum constant names and keep
 * the old value on null or on a name that is not a constant.
 */
package com.minonia.cloudsdk.utils;

import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionAccessibility;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionDetail;
import com.minonia.util.Log;

import java.io.Serializable;

public class ContentPermission implements Serializable {

	private static final long serialVersionUID = 1L;
	private EPDContentPermissionAccessibility mPermission = EPDContentPermissionAccessibility.NONE;
	private EPDContentPermissionDetail mDetail = EPDContentPermissionDetail.NONE;

	public ContentPermission() {
	}

	public ContentPermission(EPDContentPermissionAccessibility permission,
			EPDContentPermissionDetail detail) {
		super();
		mPermission = permission;
		mDetail = detail;
	}

	public void describe(Log log) {
		Object[] args = { mPermission, mDetail };
	}

	public void setPermission(String value) {
		if (value != null) {
			try {
				// valueOf wants the exact constant name, so a name differing only in letter case
				// is ignored.
				EPDContentPermissionAccessibility permission = EPDContentPermissionAccessibility
						.valueOf(value);
				mPermission = permission;
			} catch (Exception e) {
			}
		}
	}

	public void setDetail(String value) {
		if (value != null) {
			try {
				EPDContentPermissionDetail detail = EPDContentPermissionDetail
						.valueOf(value);
				mDetail = detail;
			} catch (Exception e) {
			}
		}
	}

	public boolean isVirus() {
		return mDetail.equals(EPDContentPermissionDetail.VIRUS);
	}

	public boolean isCopyrigthed() {
		return ((mPermission
				.equals(EPDContentPermissionAccessibility.VIEW)) && (mDetail
				.equals(EPDContentPermissionDetail.COPYRIGHT)));
	}

	public boolean isShareForbidden() {
		// Any access but SHARE, NONE included, counts as forbidden.
		return !(mPermission.equals(EPDContentPermissionAccessibility.SHARE));
	}

	public boolean isBlockPending() {
		return ((mPermission
				.equals(EPDContentPermissionAccessibility.BLOCK)) && (mDetail
				.equals(EPDContentPermissionDetail.PENDING)));
	}

	public boolean isPending() {
		// Looks at the detail alone, whatever the access, unlike isBlockPending.
		return (mDetail.equals(EPDContentPermissionDetail.PENDING));
	}

}
