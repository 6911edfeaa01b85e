package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import com.minonia.containers.ContentType;

import java.util.List;

/**
 * Mutable holder for one file's request data, with no validation. The tokens list and request are
 * kept as the caller's own objects. Size and checksum can be set but have no getters here. Fields
 * start null or 0 until set.
 */
public class FileRequestItemMetadata
{
	private String name;	
	private ContentType contentType;	
	private long size;	
	private String checksum;
	private List<String> tokens;
	private ContentCreateRequest request;
	private long offset;

	/**
	 * Getter for name.
	 * @return name name.
	 */	
	public final String getName()
	{
		return name;
	}

	/**
	 * Setter for name.
	 * @param newName name.
	 */	
	public final void setName(String newName)
	{
		this.name = newName;
	}

	/**
	 * Getter for contentType.
	 * @return contentType contentType.
	 */	
	public final ContentType getContentType()
	{
		return contentType;
	}

	/**
	 * Setter for contentType.
	 * @param newContentType contentType.
	 */	
	public final void setContentType(ContentType newContentType)
	{
		this.contentType = newContentType;
	}

	/**
	 * Setter for size.
	 * @param newSize size.
	 */	
	public final void setSize(long newSize)
	{
		this.size = newSize;
	}

	/**
	 * Setter for checksum.
	 * @param newChecksum checksum.
	 */	
	public final void setChecksum(String newChecksum)
	{
		this.checksum = newChecksum;
	}

	/**
	 * Getter for tokens.
	 * @return tokens tokens.
	 */	
	public final List<String> getTokens()
	{
		return tokens;
	}

	/**
	 * Setter for tokens.
	 * @param newTokens tokens.
	 */	
	public final void setTokens(List<String> newTokens)
	{
		this.tokens = newTokens;
	}

	/**
	 * Setter for request.
	 * @param newRequest request.
	 */	
	public final void setRequest(ContentCreateRequest newRequest)
	{
		this.request = newRequest;
	}

	/**
	 * Getter for request.
	 * @return request request.
	 */	
	public final ContentCreateRequest getRequest()
	{
		return request;
	}

	/**
	 * Getter for offset.
	 * @return offset offset.
	 */	
	public final long getOffset()
	{
		return offset;
	}

	/**
	 * Setter for offset.
	 * @param newOffset offset.
	 */	
	public final void setOffset(long newOffset)
	{
		this.offset = newOffset;
	}	    
}
