/*
 * Checks how the selection builder combines clause fragments with their arguments, and that
 * passing arguments without a selection is rejected.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectionBuilderTest {

    @Test
    public void selectionsAreJoinedWithTheirArgumentsInOrder() {
        SelectionBuilder builder = new SelectionBuilder(null);
        builder.a("_id=?", "7");
        builder.a("file").a("name=? OR name=?", new String[] {"a", "b"});
        builder.a(null, (String[]) null);
        // Only the two clauses that came with arguments show up, each in parentheses and joined by
        // AND, in call order; the bare "file" and the null pair add nothing.
        assertEquals("(_id=?) AND (name=? OR name=?)", builder.getSelection());
        assertArrayEquals(new String[] {"7", "a", "b"}, builder.getSelectionArgs());
    }

    @Test(expected = IllegalArgumentException.class)
    public void argumentsNeedASelection() {
        // An empty selection that still carries an argument must throw IllegalArgumentException.
        new SelectionBuilder(null).a("", "x");
    }
}
