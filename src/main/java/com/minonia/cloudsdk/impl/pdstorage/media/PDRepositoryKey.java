/*
 * Repository key whose id lives in the base PDKey and whose name is kept and can be changed here;
 * its type is always REPOSITORY.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.Serializable;

public class PDRepositoryKey extends PDKey implements IPDRepositoryKey, Serializable {

	private static final long serialVersionUID = 0L;
	private String mName;
	
	@Override
	public String toString() {
	    // Prints the name first, then the base key's description.
	    return String.format("%s, %s", mName, super.toString());
	}

	protected PDRepositoryKey(String id, String name) {
		super(id);
		mName = name;
	}

	/**
	 * A key made from a name alone has a null id; the protected constructor lets subclasses and
	 * this package also set the id.
	 */
	public PDRepositoryKey(String name) {
		super(null);
		mName = name;
	}

	@Override
	public String getName() {
		return mName;		
	}

	public void setName(String name) {
		mName = name;
	}

	@Override
	public EPDItemType getType() {
		return EPDItemType.REPOSITORY;
	}
}
