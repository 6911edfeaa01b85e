/*
 * A groupspace key whose name and path are both the given rel string.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

public class PDGroupspaceLinkKey extends PDGroupspaceKey {

	public PDGroupspaceLinkKey(String rel) {
		super(rel, rel);
	}
	
}
