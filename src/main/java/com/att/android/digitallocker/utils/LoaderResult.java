/*
 * Result codes for a load or download, each carrying a readable label.
 */
package com.att.android.digitallocker.utils;

public enum LoaderResult
{
	SUCCESS("Success"),
	INVALID_URL("Invalid URL"),
	FILE_ALREADY_EXISTS("File already exists"),
	NETWORK_ERROR("Network error"),
	NO_LOCAL_STORAGE("No local storage"),
	LOCAL_WRITE_ERROR("Local write error"),
	USER_ABORT("User abort");
	private final String name;

	private LoaderResult(String s)
	{
		name = s;
	}

	/**
	 * Returns the label, e.g. NO_LOCAL_STORAGE prints as "No local storage".
	 */
	public String toString()
	{
		return this.name;
	}
}
