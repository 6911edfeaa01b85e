package com.minonia.cloudsdk.utils;

/**
 * Singly linked list holding each value at most once, compared by reference.
 */
public class ExclusiveList<T> {

    private Item head = null;

    public final Item getFirstActive() {
        Item curr = head;
        while (curr != null) {
            if (!curr.removed) {
                return curr;
            } else {
                curr = curr.next;
            }
        }
        return null;
    }

    public final Item add(final T value) {
        Item curr = head;
        while (curr != null) {
            // Matches by reference among entries that are not removed. A duplicate returns null
            // and leaves the list unchanged. New items go to the head, so traversal runs newest
            // first.
            if (!curr.removed && curr.value == value) return null;
            else curr = curr.next;
        }
        head = new Item(head, value);
        return head;
    }

    /**
     * Removes the value from the list.
     *
     * @param value the value to be removed
     * @return <code>true</code> if the value was removed otherwise <code>false</code> if it was not
     * found
     */
    public final boolean remove(T value) {

        Item curr = head;
        Item prev = null;

        while (curr != null) {
            if (!curr.removed && curr.value == value) {
                // Marked as well as unlinked. A caller already holding this node can still
                // continue through getNextActive, because its next link is kept.
                curr.removed = true;
                if (prev != null)
                    prev.next = curr.next;
                else head = curr.next;
                return true;
            } else {
                prev = curr;
                curr = curr.next;
            }
        }
        return false;
    }

    public class Item {

        final Object value;
        Item next;
        boolean removed;

        private Item(final Item next, final Object value){
            this.next = next;
            this.value = value;
            this.removed = false;
        }

        public final Item getNextActive(){
            Item curr = this;
            // Skips removed entries and returns null at the end.
            do {
                curr = curr.next;
                if (curr == null) return null;
            } while (curr.removed);
            return curr;
        }

        @SuppressWarnings("unchecked")
        public final T getValue() { return (T) value; }
    }
}
