package com.vallevel.service.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.vallevel.app.CoreConfig;

/** @brief Request Tools.<br>
 * 
 * Set of static helper function to deal with requests.
 */
public class RequestTools
{
	/**
	 * Logging identifier. 
	 */
	private static final String TAG = "RequestTools - ";
	/**
	 * Local debugging flag.
	 */
	private static final boolean LOCAL_DEBUG = RequestManager.LOCAL_DEBUG;

	/**
	 * Clears history from Request table.<br>
	 * Deletes all entries with status 0.
	 * 
	 * @param a_Context Context.
	 * @param a_Notify Force update notification.
	 * @return Nb of deleted rows
	 */
	public static int clearHistory(Context a_Context, boolean a_Notify)
	{
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "clearHistory()");

		int nbDeletedRequests = 0;
		// A null context deletes nothing and returns 0.
		if (a_Context == null)
			Log.w(CoreConfig.SYNC_CORE_TAG, TAG + "clearHistory(): context null");
		else
		{
			StringBuilder where = new StringBuilder();

			where.append("_status=0");

			// Only rows with status 0 are removed. The a_Notify choice is passed through
			// RequestProvider.appendNotification on the URI.
			nbDeletedRequests = a_Context.getContentResolver().delete(RequestProvider.appendNotification(RequestTables.RequestData.CONTENT_URI, a_Notify), where.toString(), null);
		}
		return nbDeletedRequests;
	}

	/**
	 * Deletes a request.<br>
	 * The where clause uses a_OperationId.
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation id.
	 * @param a_Notify Force update notification.
	 * @return Nb of deleted rows
	 */	
	public static int deleteRequest(Context a_Context, int a_OperationId, boolean a_Notify)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "deleteRequest() operation Id = " + a_OperationId);

		int nbDeletedRequests = 0;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "deleteRequest() Context null");
		else if (a_OperationId > 0)
		{
			Uri operationURI = RequestTables.RequestData.CONTENT_URI;
			// append operation id
			operationURI = Uri.withAppendedPath(operationURI, String.valueOf(a_OperationId));

			nbDeletedRequests = a_Context.getContentResolver().delete(RequestProvider.appendNotification(operationURI, a_Notify), null, null);
		}
		return nbDeletedRequests;
	}

	/**
	 * Deletes a request.<br>
	 * Uses the Uri to delete the request from the table.
	 * 
	 * @param a_Context Context.
	 * @param a_Uri Uri.
	 * @return Nb of deleted rows
	 */
	public static int deleteRequest(Context a_Context, Uri a_Uri)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "deleteRequest() uri = " + a_Uri);

		int nbDeletedRequests = 0;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "deleteRequest() Context null");
		else if (a_Uri != null)
			nbDeletedRequests = a_Context.getContentResolver().delete(a_Uri, null, null);

		return nbDeletedRequests;
	}

	/**
	 * Empty the Request Table.
	 * 
	 * @param a_Context Context.
	 * @return Nb of deleted row.
	 */
	public static int deleteAllRequests(Context a_Context)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "deleteAllRequests()");

		// The bare content URI with no selection removes every row of the request table.
		int nbDeletedRequests = deleteRequest(a_Context, RequestTables.RequestData.CONTENT_URI);

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "deleteAllRequests() # of deleted requests = " + nbDeletedRequests);

		return nbDeletedRequests;
	}

	/**
	 * Suspend a request.<br>
	 * 
	 * Sets the status to 3 when the request status is 1 or 2 and its mode has flag 16.
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation Id.
	 * @param a_UploadedSize Uploaded size.
	 * @return Nb of suspended rows.
	 */
	static public int suspendRequest(Context a_Context, int a_OperationId, long a_UploadedSize)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "suspendRequest() operation Id = " + a_OperationId);
		
		Uri operationURI = RequestTables.RequestData.CONTENT_URI;

		// append operation id
		operationURI = Uri.withAppendedPath(operationURI, String.valueOf(a_OperationId));

		// update status
		ContentValues value = new ContentValues(2);
		value.put("_status", 3);
		// update uploadedSize
		if (a_UploadedSize != 0)
			value.put("_uploaded_size", a_UploadedSize);

		// The update is conditional: a row is suspended only while its status is 1 or 2 and bit 16
		// of its mode is set. For example, mode 17 qualifies and mode 15 does not. A row in any
		// other state is left alone and 0 is returned.
		StringBuilder where = new StringBuilder();
		// only if status is 1 or 2
		where.append("(_status=" + "1");
		where.append(" OR _status" + "=" + "2" + ")");
		where.append(" AND ");
		// only if request mode has flag 16
		where.append("(_request_mode" + " & " + "16" + 
				"=" + "16" + ")");

		int nbSuspendedRequests = a_Context.getContentResolver().update(operationURI, value, where.toString(), null);
		
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "suspendRequest() operation Id = " + a_OperationId + " numberUpdated = " + nbSuspendedRequests);

		return nbSuspendedRequests;
	}

	/**
	 * Update a request status.<br>
	 * The where clause uses a_OperationId.
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation Id.
	 * @param a_Status New status.
	 * @return True if success, false otherwise.
	 */
	public static boolean updateRequestStatus(Context a_Context, int a_OperationId, int a_Status)
	{
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "updateRequest() operation Id = " + a_OperationId + " new status = " + a_Status);
		
		boolean boolReturn = false;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "updateRequestStatus() Context null");
		else
		{
			Uri operationURI = RequestTables.RequestData.CONTENT_URI;
			// append operation id
			operationURI = Uri.withAppendedPath(operationURI, String.valueOf(a_OperationId));
			// update value
			ContentValues value = new ContentValues(2);
			value.put("_status", a_Status);
			// Success means at least one row matched, so an unknown id returns false.
			int nbUpdatedRequests = a_Context.getContentResolver().update(operationURI, value, null, null);
			if (nbUpdatedRequests > 0)
				boolReturn = true;
		}
		return boolReturn;
	}

	/**
	 * Gets a request.<br>
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation Id.
	 * @return Cursor on the matching rows, null if the context is null.
	 */
	public static Cursor getRequest(Context a_Context, int a_OperationId)
	{
		Cursor requestCursor = null;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "getRequest() Context null");
		else
			requestCursor = getRequest(a_Context, a_OperationId, RequestTables.RequestData.PROJECTION);

		return requestCursor;
	}

	/**
	 * Gets a request.<br>
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation Id.
	 * @param a_Projection Specific Result needed.
	 * @return Cursor on the matching rows, null if the context is null.
	 */
	public static Cursor getRequest(Context a_Context, int a_OperationId, String[] a_Projection)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getRequest() operation Id = " + a_OperationId);

		Cursor requestCursor = null;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "getRequest() Context null");
		else
		{
			Uri uri = RequestTables.RequestData.CONTENT_URI;
			// The row is matched on the _operation_id column with a bound argument, not through
			// the URI path. The caller must close the returned cursor.
			requestCursor = a_Context.getContentResolver().query(uri, a_Projection, "_operation_id" + "=?", new String[] { String.valueOf(a_OperationId) },
					RequestTables.RequestData.DEFAULT_SORT_ORDER);
		}
		return requestCursor;
	}

	/**
	 * Sets a request response.<br>
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation Id.
	 * @param a_Status Status
	 * @param a_ResponseValue Response Value
	 * @param a_ErrorType Error Type
	 * @param a_Retried Retried
	 * @return True if success, false otherwise.
	 */
	public static boolean setRequestResponse(Context a_Context, int a_OperationId, int a_Status, String a_ResponseValue, int a_ErrorType, int a_Retried)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "setRequestResponse() operation Id = " + a_OperationId);

		boolean boolReturn = false;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "setRequestResponse() Context null");
		else
		{
			Uri operationURI = RequestTables.RequestData.CONTENT_URI;

			// append operation id
			operationURI = Uri.withAppendedPath(operationURI, String.valueOf(a_OperationId));

			ContentValues value = new ContentValues(5);
			// Only these four columns change. The other columns of the row keep their values.
			value.put("_status", a_Status);
			value.put("_response_value", a_ResponseValue);
			value.put("_error_type", a_ErrorType);
			value.put("_retried", a_Retried);

			int numberUpdated = a_Context.getContentResolver().update(operationURI, value, null, null);
			if (numberUpdated != 0)
				boolReturn = true;
		}

		return boolReturn;
	}

	/**
	 * Adds a request to the requests database.<br>
	 * 
	 * @param a_Context Context.
	 * @param a_RequestFactory RequestFactory Name
	 * @param a_OperationId Operation Id.
	 * @param a_Type Type of the request.
	 * @param a_Mode Mode of the request.
	 * @param a_RetryPolicy retry policy (see request retry controler possible values).
	 * @param a_StringParam1..5 Five String param.
	 * @param a_IntegerParam1..3 Three integer param.
	 * @param a_LongParam1..2 Two long param.
	 * @param a_BundleParam bundle param.
	 * @return Uri of the added request.
	 */
	public static Uri newRequest(Context a_Context, String a_RequestFactory, int a_OperationId, int a_Type, int a_Mode, int a_RetryPolicy, String a_StringParam1, String a_StringParam2,
			String a_StringParam3, String a_StringParam4, String a_StringParam5, int a_IntegerParam1, int a_IntegerParam2, int a_IntegerParam3, long a_LongParam1, long a_LongParam2,
			Bundle a_BundleParam)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "newRequest()");

		Uri uri = null;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "newRequest() Context null");
		else
		{
			ContentValues value = new ContentValues(16);

			value.put("_request_factory", a_RequestFactory);
			value.put("_operation_id", a_OperationId);
			value.put("_request_type", a_Type);
			value.put("_request_mode", a_Mode);
			value.put("_retry_policy", a_RetryPolicy);
			value.put("_string_param1", a_StringParam1);
			value.put("_string_param2", a_StringParam2);
			value.put("_string_param3", a_StringParam3);
			value.put("_string_param4", a_StringParam4);
			value.put("_string_param5", a_StringParam5);
			value.put("_integer_param1", a_IntegerParam1);
			value.put("_integer_param2", a_IntegerParam2);
			value.put("_integer_param3", a_IntegerParam3);
			value.put("_long_param1", a_LongParam1);
			value.put("_long_param2", a_LongParam2);

			// A null bundle leaves the bundle column out of the insert.
			if (a_BundleParam != null)
			{
				putBundle(a_BundleParam,value);
			}

			// Every new request starts with status 1.
			value.put("_status", 1);

			uri = a_Context.getContentResolver().insert(RequestTables.RequestData.CONTENT_URI, value);
		}

		return uri;
	}

	/**
	 * Updates a request.<br>
	 * 
	 * The bundle is only written when it is not null.
	 * 
	 * @param a_Context Context.
	 * @param a_RequestFactory RequestFactory Name
	 * @param a_OperationId Operation Id.
	 * @param a_Type Type of the request.
	 * @param a_Mode Mode of the request.
	 * @param a_RetryPolicy retry policy (see request retry controler possible values).
	 * @param a_StringParam1..5 Five String param.
	 * @param a_IntegerParam1..3 Three integer param.
	 * @param a_LongParam1..2 Two long param.
	 * @param a_BundleParam bundle param.
	 * @return numberRowsUpdated number of updated rows.
	 */
	public static int updateRequest(Context a_Context, String a_RequestFactory, int a_OperationId, int a_Type, int a_Mode, int a_RetryPolicy, String a_StringParam1, String a_StringParam2,
			String a_StringParam3, String a_StringParam4, String a_StringParam5, int a_IntegerParam1, int a_IntegerParam2, int a_IntegerParam3, long a_LongParam1, long a_LongParam2,
			Bundle a_BundleParam)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "updateRequest()");

		int numberRowsUpdated = 0;
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "updateRequest() Context null");
		else
		{
			Uri operationURI = null;
			ContentValues value = new ContentValues(16);

			value.put("_request_factory", a_RequestFactory);
			// The id is written into the row as well as used to address it in the URI below.
			value.put("_operation_id", a_OperationId);
			value.put("_request_type", a_Type);
			value.put("_request_mode", a_Mode);
			value.put("_retry_policy", a_RetryPolicy);
			value.put("_string_param1", a_StringParam1);
			value.put("_string_param2", a_StringParam2);
			value.put("_string_param3", a_StringParam3);
			value.put("_string_param4", a_StringParam4);
			value.put("_string_param5", a_StringParam5);
			value.put("_integer_param1", a_IntegerParam1);
			value.put("_integer_param2", a_IntegerParam2);
			value.put("_integer_param3", a_IntegerParam3);
			value.put("_long_param1", a_LongParam1);
			value.put("_long_param2", a_LongParam2);

			// A null bundle leaves the stored bundle as it was, rather than clearing it.
			if (a_BundleParam != null)
				putBundle(a_BundleParam,value);

			// Status is reset to 1 on every update, whatever it was before.
			value.put("_status", 1);

			operationURI = RequestTables.RequestData.CONTENT_URI;
			// append operation id
			operationURI = Uri.withAppendedPath(operationURI, String.valueOf(a_OperationId));
			numberRowsUpdated = a_Context.getContentResolver().update(operationURI, value, null, null);

			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "updateRequest(): updated " + numberRowsUpdated + " row(s).");
		}
		return numberRowsUpdated;
	}
	
	/**
	 * Deletes the file cache table.
	 * 
	 * @param a_Context Context.
	 * @return Nb of deleted items.
	 */
	public static int deleteFileCache(Context a_Context)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "deleteFileCache()");

		// Every file cache row is removed.
		int nbDeletedCacheItems = a_Context.getContentResolver().delete(RequestTables.FileCache.CONTENT_URI, null, null);

		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "deleteFileCache() # of deleted items = " + nbDeletedCacheItems);

		return nbDeletedCacheItems;
	}
	
	/** Stores the marshalled bundle in the bundle column. */
	private static void putBundle(Bundle a_BundleParam, ContentValues value)
	{
		Parcel parcel = Parcel.obtain();
		// The stored bytes are the raw Parcel form of the bundle. Reading them back needs
		// Parcel.unmarshall and then readBundle.
		try
		{
			parcel.writeBundle(a_BundleParam);
			value.put("_bundle_param", parcel.marshall());
		}
		finally
		{
			parcel.recycle();
		}
	}
	
	
	/**
	 * Gets a request status.<br>
	 * 
	 * @param a_Context Context.
	 * @param a_OperationId Operation Id.
	 * @return Status if found, -1 otherwise.
	 */
	public static int getRequestStatus(Context a_Context, int a_OperationId)
	{	
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestStatus() operation Id = " + a_OperationId);
		
		int tRequestStatus = -1;
		
		if (a_Context == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestStatus() Context null");
		else
		{
			// The column is qualified as request._status, so the provider's query must expose a
			// table or alias named request.
			final String[] ALIASED_PROJECTION = new String[] {"request._status"};
		
			Cursor requestCursor = a_Context.getContentResolver().query(RequestTables.RequestData.CONTENT_URI, ALIASED_PROJECTION, "_operation_id" + "=?", new String[] { String.valueOf(a_OperationId) }, null);
			if (requestCursor != null)
			{
				// If no row matches, -1 is returned, so callers must not use -1 as a real status.
				if (requestCursor.moveToFirst())
				{
					tRequestStatus = requestCursor.getInt(0);
				}
				else
				{
					tRequestStatus = -1;
				}
				
				requestCursor.close();
			}
			else
			{
				tRequestStatus = -1;
			}
			
			if (LOCAL_DEBUG)
				Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestStatus() ret " + tRequestStatus);
		}
		return tRequestStatus;
	}
	
	/**
	 * Test hook, does nothing.
	 * 
	 * @param a_Context
	 */
	public static void testRequests(Context a_Context)
	{
	}
}
