/*
 * Checked exception for an upload that did not complete, optionally carrying the HTTP response
 * that caused it.
 */
package com.att.android.digitallocker.async;

import org.apache.http.HttpResponse;

@SuppressWarnings("serial")
public class PartialUploadException extends Exception
{
	private HttpResponse response;
	
	private static final long serialVersionUID = 5501139035953607237L;
	private static final String MESSAGE = "Non-OK HTTP Response";
	
	public PartialUploadException(String msg)
	{
		super(msg);
		
		response = null;
	}
	
	public PartialUploadException(String msg, Throwable t)
	{
		super(msg, t);
		
		response = null;
	}
	
	public PartialUploadException(Throwable t)
	{
		super(t);
		
		response = null;
	}
	
	/**
	 * Uses a fixed message and keeps the response; the other constructors leave it null.
	 */
	public PartialUploadException(HttpResponse response)
	{
		super(MESSAGE);
		
		this.response = response;
	}
	
	public HttpResponse getResponse()
	{
		return response;
	}
	
	public void setResponse(HttpResponse response)
	{
		this.response = response;
	}
}
