package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

public class MetadataResult
{
	/**
	 * Both fields start as empty strings, not null, but the setters store null as given.
	 */
	private String name = "";	
	private String value = "";	
	
	public MetadataResult()
	{
		
	}
    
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
	 * Getter for value.
	 * @return value value.
	 */	    
	public final String getValue()
	{
		return value;
	}

	/**
	 * Setter for value.
	 * @param newValue value.
	 */	    
	public final void setValue(String newValue)
	{
		this.value = newValue;
	}	
}
