package com.minonia.cloudsdk.api.pdbrowsable;

/**
 * Various error codes returned in callbacks of clouds
 * dictionaries services.
 *
 */

public enum EPDBrowsableErrorCode {
	/** Operation successfully completed. */
	OK,

	/** Unexpected behavior, most of time bugs inside SDK. */
	INTERNAL,

	/** SDK process stopped because memory is saturated */
	NOT_ENOUGH_MEMORY,

	/** No more internet connection but DM is working. */
	COMMUNICATION,

	/** Operation cancelled. */
	CANCELLED,

	/** API error. */
	SERVER_FAILURE,

	/** Operation refused by server, for example: bad login */
	NOT_ALLOWED,

	/** Operation can't continue without user action. */
	FORBIDDEN,

	/** Operation denied by server. */
	BAD_REQUEST,

	/** Operation denied by server due to a bad input format. */
	INVALID_FORMAT,

	/** The authentication token has expired and can not be renewed. A new login is required. */
	BAD_TOKEN,

	/** The chunk send does not correspond to the current session chunk expectation. */
	CHUNK_NOT_FOUND,

	/** The command failed for a business logic reason. */
	COMMAND_FAILED,

	/** Invalid url. */
	INVALID_URL,

	/** No response from the server. */
	NO_RESPONSE,

	/** The API cannot respond (maybe database error). */
	SERVICE_UNAVAILABLE,

	/** At this moment the user did not allow the operation because battery level is low. */
	LOW_BATTERY,

	/** Internal code to distinguish HTTP error. */
	HTTP_COMMUNICATION;
}
