/*
 * Carries sync manager failures in the CloudSDKException hierarchy; each constructor passes its
 * wrapped cause, error code, or code plus message straight to the parent constructor.
 */
package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.CloudSDKException;

/**
 * Exception relative to errors on {@link IPDSyncManager} 
 *
 */
public class PDSyncManagerException extends CloudSDKException
{

	public PDSyncManagerException(Exception e)
	{
		super(e);
	}	
	
	public PDSyncManagerException(CloudSDKException.ErrorCode errorCode)
	{
		super(errorCode);
	}
	
	public PDSyncManagerException(CloudSDKException.ErrorCode errorCode, String message)
	{
		super(errorCode,message);
	}
}
