package com.minonia.cloudsdk.api.pdsync;

/**
 * The result code for an operation
 * 
 */
public enum EPDSyncResultCode
{
	/**
	 * The operation is successful
	 */
	OK,
	
	/**
	 * Base result code
	 */
	BASE,
	
	/**
	 * Internal error occurs, not yet managed
	 */
	INTERNAL,
	
	/**
	 * Not enough memory to perform the operation
	 */
	NOT_ENOUGH_MEMORY,
	
	/**
	 * Error occurs during communication
	 */
	COMMUNICATION,
	
	/**
	 * Operation has been cancelled
	 */
	CANCELLED,
	
	/**
	 * A bad request occurs while contacting server
	 */
	BAD_REQUEST,
	
	/**
	 * Command failed
	 */
	COMMAND_FAILED,
	
	/**
	 * Invalid URL
	 */
	INVALID_URL,
	
	/**
	 * Access is forbidden
	 */
	FORBIDDEN,
	
	/**
	 * Server responded a user deactivation
	 */
	USER_DEACTIVATED,
	
	/**
	 * tells user authentication failed from client side, implies sending again user credentials
	 */
	BAD_AUTHENTICATION,
	
	/**
	 * The device is not supported by the server
	 */
	DEVICE_NOT_SUPPORTED,
	
	/**
	 * Server does not respond
	 */
	NO_RESPONSE,
	
	/**
	 * Indicates that the client quota has been reached
	 */
	CLIENT_OVER_QUOTA,
	
	/**
	 * Indicates not 2xx and not 401/403 server error
	 */
	SERVER_FAILURE,
	
	/**
	 * Server does not want to answer an old version
	 */
	NEW_VERSION_REQUIRED,
	
	/**
	 * Object didn't change since last synchronization
	 */
	NO_MODIFICATION,
	
	/**
	 * Returned from preparesync in case the current network connectivity doesn't match the requested/configured connectivity requirements
	 */
	WIFI_NOT_ALLOWED,
	
	/**
	 * Returned from preparesync in case no network connectivity is available
	 */
	NETWORK_UNAVAILABLE,
	
	/**
	 * A synchronization has already been started
	 */
	SYNC_ALREADY_STARTED,
	
	/**
	 * Roaming is not allowed by the user settings
	 */
	ROAMING_NOT_ALLOWED,
	
	/**
	 * SIM swap not authorized by user settings
	 */
	SIM_SWAP_FORBIDDEN,
	
	/**
	 * Some data were skipped
	 */
	SKIPPED_FILES,
	
	/**
	 * The operation is not allowed, because of internal state of the SMS manager
	 */
	NOT_ALLOWED,
	
	/**
	 * The save operation failed because of sever quota reached
	 */
	SERVER_OVER_QUOTA,
	
	/**
	 * The operation has been succeeded at least for one item but there were errors
	 */
	PARTIAL_OK,
	
	/**
	 * the server api is unavailable
	 */
	SERVICE_UNAVAILABLE,
	
	/**
	 * The battery is too low to perform action
	 */
	LOW_BATTERY,
	
	/**
	 * Not initialized
	 */
	NOT_INITIALIZED,
	
	/**
	 * The token has expired and a refreshToken is needed
	 */
	TOKEN_EXPIRED,
	
	/**
	 * The wifi will be forced but must ask user the authorization
	 */
	WIFI_AUTH_REQUESTED,

	/**
	 * A gateway timeout occurs instead of a 500 code
	 */
	GATEWAY_TIMEOUT,
	
	/**
	 * The cookie identifying the session has expired
	 */
	COOKIE_EXPIRED,
	
	/**
	 * an unknown HTTP error occurred (not 401/403, not 5XX, not 200/201)
	 */
	HTTP_COMMUNICATION,
	
	/**
	 * A server certificate could not be validated
	 */
	CERTIFICATE_NOT_VALID,
	
	/**
	 * The pre-condition of the operation is not verified
	 */
	PRECONDITION_FAILED,
	
	/**
	 * The user has not yet selected a calendar. Only one calendar is allowed to be sync.
	 */
	CALENDAR_NOT_SELECTED,
	
	/**
	 * The calendar doesn't exist on the device
	 */
	CALENDAR_NOT_AVAILABLE,
	
	/**
	 * The max count of synchronization is reached during today
	 */
	SYNC_DAILY_COUNT_REACHED,
	
	/**
	 * The media storage is not available
	 */
	MEDIA_STORAGE_ACCESS,
	
	/**
	 * Operation enqueued, will be done later
	 */
	ENQUEUED,
	
	/**
	 * Returned by preparesync in case the event sync not started previously and now the path is complete and its time to actually start the sync
	 */
	READY_START_SYNC,
	
	/**
	 * Returned by prepareSync in case the requested mode (i.e. RESTORE) is different from the current queued mode (i.e. BACKUP/SYNC) or from the current_hook_state (i.e. on PREPARESYNC the state can be either NONE in case the sync is being started or STARTED in case the sync is still in progress)
	 */
	TRANSFER_MODE_MISMATCH,
	
	/**
	 * Denotes that the operation was delayed for internal retry. History fetching for example was waiting for SMS users synchronization
	 */
	DELAYED,
	
	/**
	 * the user is authentified but the server is unreachable
	 */
	COMMUNICATION_UNREACHABLE,
	
	/**
	 * The sync was not started yet
	 */
	NOT_STARTED,
	
	/**
	 * The sync is suspended by staging
	 */
	SUSPENDED,

	/**
	 * The calendar account is not defined
	 */
	CALENDAR_ACCOUNT_NOT_DEFINED
}
