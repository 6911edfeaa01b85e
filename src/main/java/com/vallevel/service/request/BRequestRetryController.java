package com.vallevel.service.request;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.NetworkManager.INetworkEventRegister;
import com.vallevel.service.impl.NetworkManager.NetworkEventListener;
import com.vallevel.service.request.RequestManager.RequestManagerShareObject;
import com.vallevel.service.request.RequestManager.TRequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief RequestRetryController is responsible to manage retries.<br>
 * 
 * Requests are queued according to their retry policy and re-executed when the network is connected.<br>
 * RequestRetryController retries if request retry policy is set to a value different than 0.<br>
 * 
 * RequestRetryController observes the network connectivity.
 *
 */
public class BRequestRetryController implements NetworkEventListener
{
	/** Logging identifier. */
	private static final String TAG = "BRequestRetryController - ";
	/** Local debugging flag. */
	private static final boolean LOCAL_DEBUG =RequestManager.LOCAL_DEBUG;

	/**
	 * Retry policy.
	 * <br>No retry.
	 */
	public static final int RETRY_POLICY_NONE = 0;

	/**
	 * Retry policy.
	 * <br>Retry when network is available.
	 */
	public static final int RETRY_POLICY_NETWORK_AVAILABLE = 1;

	/**
	 * Retry policy.
	 * <br> Retry when backend is available (network and backend).
	 */
	public static final int RETRY_POLICY_SERVICE_AVAILABLE =2;

	/** Maximum number of attempts for a request. */
	private int _maxUnsuccessfulAttemps = 0;

	/**
	 * Pending retries keyed by operation id, so queuing the same id again replaces the earlier
	 * handle. Every read or change of the map, and the queue methods, lock on this map.
	 */
	protected Map<Integer, TRequestHandle> _requestHandles = new HashMap<Integer, TRequestHandle>();

	private Context _context;

	private RequestManagerShareObject _requestManagerShareObject;

	/**
	 *
	 * Constructor
	 * @param a_Context
	 * @param a_MaxUnsuccessfulAttemps
	 * @param a_NetworkEventRegister
	 * @param a_RequestManagerShareObject
	 */
	public BRequestRetryController(Context a_Context, int a_MaxUnsuccessfulAttemps, INetworkEventRegister a_NetworkEventRegister, RequestManagerShareObject a_RequestManagerShareObject)
	{
		_context = a_Context;
		// Cap on attempts checked in addQueue; a value of 0 makes addQueue refuse every request.
		_maxUnsuccessfulAttemps = a_MaxUnsuccessfulAttemps;
		_requestManagerShareObject = a_RequestManagerShareObject;

		if (a_NetworkEventRegister != null)
			a_NetworkEventRegister.registerListener(this);
		else
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "BRequestRetryManager: NetworkEventRegister null");
	}

	/**
	 *
	 * Add a request in the retry queue.
	 *
	 * @param a_Operation
	 * @param a_Result
	 * @return
	 * <br>true: operation added in retry queue, false otherwise
	 */
	public boolean addQueue(TRequestHandle a_Operation, int a_Result)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addQueue");

		synchronized (_requestHandles)
		{
			if (a_Operation != null)
			{
				// A handle is queued when its policy accepts the result, or when the result asks
				// for an immediate retry. Result 26 qualifies under any policy, even
				// RETRY_POLICY_NONE.
				if (checkPolicy(a_Operation, a_Result) || checkRetryNow(a_Result))
				{
					// The count is checked before it is raised. With a maximum of 3, handles at 0,
					// 1 and 2 attempts are accepted and a handle at 3 is refused.
					if (a_Operation._nbAttempts < _maxUnsuccessfulAttemps)
					{
						// The handle stays queued even when it is run at once below, so the next
						// networkConnected runs it again unless removeQueue drops it first.
						_requestHandles.put(a_Operation._operationId, a_Operation);
						if (checkRetryNow(a_Result))
						{
							TRequestData requestData = getRequestData(_context, a_Operation._operationId);
							if (requestData != null)
							{
								// The attempt count goes up only when stored data was found, so a
								// missing row does not use up an attempt.
								a_Operation._nbAttempts++;
								executeRequest(requestData, a_Operation._nbAttempts);					
							}
							else
								Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "addQueue: no data associate with operation id = " + a_Operation._operationId);
						}
						// True means the handle is queued, even when no stored data was found to
						// run it now.
						return true;
					}
					else
					{
						if (LOCAL_DEBUG)
							Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addQueue: number of attemps exceeded");
					}
				}
				else
				{
					if (CoreConfig.DEBUG)
						Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addQueue: policy doesn't apply = " + a_Operation._retryPolicy);
				}
			}
			else
				Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "addQueue: operation null");

			return false;
		}
	}


	/**
	 *
	 * Remove a request from the retry queue.
	 *
	 * @param a_OperationId
	 * @return
	 * <br>true: operation removed from retry queue, false otherwise
	 */
	public boolean removeQueue(int a_OperationId)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "removeQueue");

		synchronized (_requestHandles)
		{
			boolean boolReturn = false;
			// An id of 0 is treated as no operation and is never looked up.
			if (a_OperationId != 0)
			{
				boolean tHandleRemoved = false;
				if (_requestHandles.remove(a_OperationId) != null)
					tHandleRemoved = true;

				boolReturn = tHandleRemoved;
			}
			else
				Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "removeQueue: operation null");

			return boolReturn;
		}
	}

	/**
	 *
	 * Check if a request has to be retried.
	 * The request retry policy and the result are checked.
	 *
	 * @param a_Operation
	 * @param a_Result
	 * @return
	 * 	<br>true: the operation has to be retried
	 * 	<br>false otherwise
	 */
	private boolean checkPolicy(TRequestHandle a_Operation, int a_Result)
	{
		boolean boolReturn = false;
		if (a_Operation != null)
		{
			// Any policy value other than the three constants goes to the default branch and is
			// not retried.
			switch (a_Operation._retryPolicy)
			{
				// no retry
				case RETRY_POLICY_NONE:
					break;
				// retry when network is available
				case RETRY_POLICY_NETWORK_AVAILABLE:				
					// Only results 33 and 20 are retried under this policy.
					if (a_Result == 33 || a_Result == 20)
						boolReturn = true;
					break;
				// retry when backend is available (network and backend)
				case RETRY_POLICY_SERVICE_AVAILABLE:
					// This policy also accepts result 503, on top of the two codes above.
					if (a_Result == 33 || a_Result == 20 || a_Result == 503)
						boolReturn = true;
					break;
				// do not retry, unknown retry policy
				default:
					Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "checkPolicy: unknown policy = " + a_Operation._retryPolicy);
					break;
			}
		}
		else
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "checkPolicy: operation null");
		
		return boolReturn;
	}


	/**
	 *
	 * Check if  request has to be retried immediatly.
	 * The result is checked.
	 *  
	 * @param a_Result
	 * @return
	 */
	private boolean checkRetryNow(int a_Result)
	{
		// Only result 26 asks for an immediate re-run in addQueue.
		if (a_Result == 26)
			return true;
		else
			return false;
	}

	/**
	 *
	 * Network event listener implementation.
	 *
	 * @param a_NetworkType
	 */
	@Override
	public void networkDisConnected(int a_NetworkType)
	{}

	/**
	 *
	 * Network event listener implementation.
	 *
	 * @param a_NetworkType
	 */
	@Override
	public void networkConnected(int a_NetworkType)
	{
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "networkConnected a_NetworkType " + a_NetworkType);

		if (_requestHandles != null)
		{
			// retrieve a table of handles on the requests to re-execute and clear the queue
			Object[] tRequestHandles;
			synchronized (_requestHandles)
			{
				// Copy and clear under the lock, so each queued handle runs once per connection
				// event. Requests can be queued again while this copy runs without the lock.
				tRequestHandles = _requestHandles.values().toArray();
				_requestHandles.clear();
			}

			if (LOCAL_DEBUG)
				Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "networkConnected: will retry " + tRequestHandles.length + " requests.");
	
			for (int i = 0; i < tRequestHandles.length; i++)
			{
				TRequestHandle tRequestHandle = (TRequestHandle)tRequestHandles[i];
				if (tRequestHandle != null)
				{
					if (LOCAL_DEBUG)
						Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "networkConnected: retry handle id = " + tRequestHandle._operationId);
	
					TRequestData requestData = getRequestData(_context, tRequestHandle._operationId);
					if (requestData != null)
					{
						// The handle is not put back in the queue here. A further retry needs
						// another addQueue call.
						tRequestHandle._nbAttempts++;
						executeRequest(requestData, tRequestHandle._nbAttempts);					
					}
					else
						Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "networkConnected: no data associate with operation id = " + tRequestHandle._operationId);
				}
				else
					Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "networkConnected: operation null");
			}
		}
		else
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "networkConnected - internal error: list of request handles not initialized");
	}

	/**
	 *
	 * @param a_OldNetworkType
	 * @param a_NewNetworkType
	 */
	@Override
	public void networkSwitch(int a_OldNetworkType, int a_NewNetworkType)
	{}

	/**
	 *
	 * @param a_Context
	 * @param a_OperationId
	 * @return
	 */
	private TRequestData getRequestData(Context a_Context, int a_OperationId)
	{
		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestData operation ID = " + a_OperationId);

		TRequestData requestData = null;
		if (a_Context != null)
		{
			Cursor itemCursor = null;
			try
			{			
				// Columns are read by position, so these indexes must follow the order of
				// RequestTables.RequestData.PROJECTION. Columns 0 and 21 are not read.
				itemCursor = RequestTools.getRequest(a_Context, a_OperationId);
				if (itemCursor != null)
				{
					// If several rows share the operation id, only the first in the sort order is
					// used.
					if (itemCursor.moveToFirst())
					{
						requestData = new TRequestData();

						requestData.RequestFactory = itemCursor.getString(22);
						
						requestData.OperationId = itemCursor.getInt(1);
						requestData.RequestType = itemCursor.getInt(2);
						requestData.RequestMode = itemCursor.getInt(3);

						requestData.StringParam1 = itemCursor.getString(4);
						requestData.StringParam2 = itemCursor.getString(5);
						requestData.StringParam3 = itemCursor.getString(6);
						requestData.StringParam4 = itemCursor.getString(7);
						requestData.StringParam5 = itemCursor.getString(8);

						requestData.IntegerParam1 = itemCursor.getInt(9);
						requestData.IntegerParam2 = itemCursor.getInt(10);
						requestData.IntegerParam3 = itemCursor.getInt(11);

						requestData.LongParam1 = itemCursor.getLong(12);
						requestData.LongParam2 = itemCursor.getLong(13);

						requestData.Status = itemCursor.getInt(15);
						requestData.ResponseValue = itemCursor.getString(16);
						requestData.ErrorType = itemCursor.getInt(17);
						requestData.RetryPolicy = itemCursor.getInt(18);
						requestData.Retried = itemCursor.getInt(19);
						requestData.Created = itemCursor.getInt(20);

						requestData.BundleParam = itemCursor.getBlob(14);
					}
					else
						Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestData: cursor empty");
				}
				else
					Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestData: cursor null");
			}
			finally
			{
				// The cursor is closed on every path, including when a column read throws.
				if (itemCursor != null)
				{
					itemCursor.close();
					itemCursor = null;
				}
			}
		}
		else
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "getRequestData: context null");

		return requestData;
	}

	/**
	 *
	 * @param a_RequestData
	 * @param a_Retried
	 */
	private void executeRequest(TRequestData a_RequestData, int a_Retried)
	{
		if (a_RequestData == null)
			Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "executeRequest request datas null");

		if (LOCAL_DEBUG)
			Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "executeRequest operation ID = " + a_RequestData.OperationId);

		Intent addRequest = new Intent();
		// The request data travels as an Intent extra, so TRequestData must be Parcelable or
		// Serializable.
		addRequest.putExtra("_request_data", a_RequestData);
		addRequest.putExtra("_retried", a_Retried);

		_requestManagerShareObject.addRequest(addRequest);
	}
}
