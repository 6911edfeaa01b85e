package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.CloudSDKException;

/**
 * Error of the Browsable Manager.
 * 
 */
public class PDBrowsableManagerException extends CloudSDKException {

	/**
	 * Fixed value so serialized instances stay readable after compatible class changes; changing
	 * it breaks deserializing earlier ones.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Generic error with a type code.
	 * @param code error type
	 */
	public PDBrowsableManagerException(CloudSDKException.ErrorCode code) {
		super(code);
	}

	/**
	 * Error wrapping another exception.
	 * @param exception to wrap
	 */
	public PDBrowsableManagerException(Exception exception) {
		super(exception);
	}
}
