/*
 * Node of ExclusiveList holding a value, its owner list, the next link and a removed flag, so code
 * holding a node that was since removed can still walk on.
 */
package com.bridato.syncdrive.android.model.util;

public class ExclusiveList$Item {
	final ExclusiveList owner;
	
	 ExclusiveList$Item next;

	final Object value;

	 boolean removed;

	ExclusiveList$Item(ExclusiveList pOwner,  ExclusiveList$Item pNext, Object pValue) {
		super();
		owner = pOwner;
		next = pNext;
		value = pValue;
		removed = false;
	}

	/**
	 * Follows next links past removed nodes and returns null at the end.
	 */
	public final ExclusiveList$Item getNextActive() {
		ExclusiveList$Item current = this;
		do {
			current = current.next;
			if (current == null) {
				return null;
			}
		} while (current.removed == true);
		return current;
	}

	public final Object getValue() {
		return value;
	}
}
