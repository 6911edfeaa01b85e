package com.att.android.digitallocker.model;

/**
 * A tag given to an item to upload; an upload keeps its tags by id.
 */
public class Tag {

	private final String id;

	public Tag(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
