package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.CloudSDKException;

/**
 * Error of the search Manager.
 * 
 */
public class PDSearchManagerException extends CloudSDKException {

	/**
	 * Generic error with a type code.
	 * @param code error type
	 */
	public PDSearchManagerException(CloudSDKException.ErrorCode code) {
		// Both constructors only hand off to CloudSDKException; this subclass gives search
		// failures their own type in onError.
		super(code);
	}

	/**
	 * Error wrapping another exception.
	 * @param exception to wrap
	 */
	public PDSearchManagerException(Exception exception) {
		super(exception);
	}
}
