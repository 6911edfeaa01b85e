/*
 * Singly linked list of distinct values, compared by reference, with new items put at the head so
 * traversal runs newest first. Removal both flags the node and unlinks it. The removed node keeps
 * its own next link, so code walking from it with getNextActive still reaches the rest.
 */
package com.bridato.syncdrive.android.model.util;

public class ExclusiveList<T> {

    private ExclusiveList$Item head = null;

    public final ExclusiveList$Item getFirstActive() {
        ExclusiveList$Item current = head;
        while (current != null) {
            if (current.removed != true) {
                return current;
            }
            current = current.next;
        }
        return current;
    }

    /**
     * Returns null without adding when an active node already holds this same reference.
     */
    public final ExclusiveList$Item add(T value) {
        ExclusiveList$Item current = head;
        while (current != null) {
            if (current.removed != true) {
                if (current.value == value) {
                    return null;
                }
            }
            current = current.next;
        }
        current = new ExclusiveList$Item(this, head, value);
        head = current;
        return current;
    }

    /**
     * Affects only the first active match and returns false when there is none.
     */
    public final boolean remove(T value) {
        ExclusiveList$Item current = head;
        ExclusiveList$Item previous = null;
        while (current != null) {
            if (current.removed != true) {
                if (current.value == value) {
                    current.removed = true;
                    if (previous != null) {
                        previous.next = current.next;
                    } else {
                        head = current.next;
                    }
                    return true;
                }
            }
            previous = current;
            current = current.next;
        }
        return false;
    }
}
