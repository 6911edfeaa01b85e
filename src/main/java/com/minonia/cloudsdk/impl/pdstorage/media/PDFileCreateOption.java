/*
 * Carries three create-time flags, all false until set: conflict solving, automatic formatting of
 * the destination folder, and skipping duplicates. Being Serializable, the flags can be stored or
 * passed as one object, and the code that reads them decides their effect.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDCreateOption;

import java.io.Serializable;

/**
 * Options for creating a file
 *
 */
public class PDFileCreateOption implements IPDCreateOption, Serializable
{
	private boolean mbConflictSolve = false;
	private boolean mbDestinationFolderAutoFormat = false;
	private boolean mbSkipDuplicate = false;

	public boolean isConflictSolve() {
		return mbConflictSolve;
	}
	public void setConflictSolve(boolean mbConflictSolve) {
		this.mbConflictSolve = mbConflictSolve;
	}
	public boolean isDestinationFolderAutoFormat() {
		return mbDestinationFolderAutoFormat;
	}
	public void setDestinationFolderAutoFormat(
			boolean mbDestinationFolderAutoFormat) {
		this.mbDestinationFolderAutoFormat = mbDestinationFolderAutoFormat;
	}
	public boolean isSkipDuplicate() {
		return mbSkipDuplicate;
	}
	public void setSkipDuplicate(boolean mbSkipDuplicate) {
		this.mbSkipDuplicate = mbSkipDuplicate;
	}
}
