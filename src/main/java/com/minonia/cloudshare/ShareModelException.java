/*
 * Checked exception for share operations that carries a string code, an optional message and an
 * optional cause; the code is either an ERR_ constant or an HTTP status.
 */
package com.minonia.cloudshare;

public class ShareModelException extends Exception {
	
	private static final long serialVersionUID = 8765081836149608918L;
	private final String mCode;
	private final String mMessage;
	private final Exception mException;

	public static final String ERR_IO = "err_io";
	public static final String ERR_GENERIC = "err_generic";
	public static final String ERR_ILLEGAL = "err_illegalargument";

	/**
	 * The cause is kept only in mException for getException and is not passed to Exception.
	 */
	public ShareModelException(String code, String message, Exception exception) {
		this.mCode = code;
		this.mMessage = message;
		this.mException = exception;
	}

	public ShareModelException(String code, String message) {
		this(code, message, null);
	}

	/**
	 * Example: status 404 gives code "404" and getMessage() "ShareModelException Code 404 / null".
	 */
	public ShareModelException(int code) {
		this(String.valueOf(code), null, null);
	}

	public ShareModelException(String code) {
		this(code, null, null);
	}

	public String getCode() {
		return mCode;
	}

	@Override
	public String getMessage() {
		return String.format("ShareModelException Code %s / %s", mCode, mMessage);
	}
	
	public Exception getException() {
		return mException;
	}
}
