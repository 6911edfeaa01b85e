package com.minonia.cloudshare.containers;

import com.minonia.containers.DescriptionItem;

/**
 * The invitation to the app, shared as a resource of its own type whose URI is the referral URL.
 */
public class ReferralDescriptionItem extends DescriptionItem {

	private static final long serialVersionUID = -2514385307921264738L;

	public String getType() {
		return mType;
	}
}
