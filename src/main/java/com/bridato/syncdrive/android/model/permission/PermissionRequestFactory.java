package com.bridato.syncdrive.android.model.permission;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.R;

/**
 * Creates {@link PermissionRequest}s for already known use cases.
 */
public class PermissionRequestFactory implements PermissionConstant {

	/**
	 * PermissionManager reads this field directly to build its own request texts.
	 */
	Resources resources;

	public PermissionRequestFactory(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Create a permission request for contact manipulation
	 * @return a request with the contact permissions and their primary and secondary text.
	 */
	public final PermissionRequest createContactRequest(){
		// The fixed codes 2, 4 and 8 are never within the 100 to 10099 range that
		// PermissionManager.request hands out, and request() overwrites them anyway.
		return new PermissionRequest.Builder(2)
		.permissions(CONTACT_PERMISSIONS)
		.secondaryText(resources.getString(R.string.permission_contacts_secondary))
		.primaryText(resources.getString(R.string.permission_contacts_primary))
		.build();
	}

	/**
	 * Create a permission request for sms manipulation
	 * @return a request with the sms permissions and their primary and secondary text.
	 */
	public final PermissionRequest createSmsRequest(){
		return new PermissionRequest.Builder(4)
		.permissions(SMS_PERMISSIONS)
		.secondaryText(resources.getString(R.string.permission_sms_secondary))
		.primaryText(resources.getString(R.string.permission_sms_primary))
		.build();
	}

	/**
	 * Creates a permission request with the specific permissions.
	 * @param permissions the permissions which have to be requested for a specific feature.
	 * @return a request with the given permissions and no texts.
	 */
	public static PermissionRequest createRequest(String... permissions){
		// No texts are set, so getPrimaryText and getSecondaryText return null.
		return new PermissionRequest.Builder(8)
		.permissions(permissions)
		.build();
	}
}
