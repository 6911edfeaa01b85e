/*
 * Holds one request outcome; code in this package sets the fields directly, and only details has a
 * public getter.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

public class SettingsRequestStatus {

	protected String status;
	protected String type;
	protected String message;
	protected String summary;
	protected String payload;

	public final String getDetails() {
		return details;
	}

	protected String details;
}
