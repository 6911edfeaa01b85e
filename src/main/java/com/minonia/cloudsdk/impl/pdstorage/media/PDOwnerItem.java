/*
 * Owner variant of PDMemberItem with no fields of its own.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDOwnerItem;

public class PDOwnerItem extends PDMemberItem implements IPDOwnerItem {
	
	public PDOwnerItem(String uid) {
		super(uid);
	}

	@Override
	public String toString()
	{
	    // super.toString() is PDMemberItem's full text, so names, email and MSISDN appear twice.
	    return String.format("<PDOwnerItem> %s firstname=%s lastname=%s email=%s msisdn=%s", super.toString(), firstName, lastName, email, msisdn);
	}

}
