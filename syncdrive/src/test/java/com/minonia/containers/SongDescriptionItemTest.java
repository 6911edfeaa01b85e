/*
 * Checks that equality between song items compares their id paths themselves rather than hash
 * codes, and that two items with no id path are not equal.
 */
package com.minonia.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SongDescriptionItemTest {

    @Test
    public void removingASongKeepsAnotherWhosePathHashesAlike() {
        // "Aa" and "BB" have the same String hash code.
        final SongDescriptionItem first = new SongDescriptionItem();
        first.setIdPathFile("/Music/Aa.mp3");
        final SongDescriptionItem second = new SongDescriptionItem();
        second.setIdPathFile("/Music/BB.mp3");
        final List<SongDescriptionItem> queue = new ArrayList<SongDescriptionItem>(Arrays.asList(first, second));

        // ArrayList.remove drops the first element that equals its argument, so if equality
        // compared only hash codes, first would be removed instead of second.
        queue.remove(second);

        assertEquals(1, queue.size());
        assertSame(first, queue.get(0));
    }

    @Test
    public void removingASongWithoutIdPathKeepsAnotherWithout() {
        final SongDescriptionItem first = new SongDescriptionItem();
        final SongDescriptionItem second = new SongDescriptionItem();
        final List<SongDescriptionItem> queue = new ArrayList<SongDescriptionItem>(Arrays.asList(first, second));

        // If two items with a null id path counted as equal, remove would drop first, and the
        // assertSame below would fail.
        queue.remove(second);

        assertEquals(1, queue.size());
        assertSame(first, queue.get(0));
    }
}
