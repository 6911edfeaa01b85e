/*
 * Checks that path normalising gives every path one leading slash, collapses doubled slashes,
 * turns an empty path into the root and passes null through.
 */
package com.minonia.cloudsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void normalizePathGivesOneLeadingSlashAndNoDoubledOnes() {
        // Both constructor arguments are null, so normalizePath is exercised without any
        // collaborators.
        final Converter converter = new Converter(null, null);
        assertEquals("/a/b.mp3", converter.normalizePath("a//b.mp3"));
        assertEquals("/a/b.mp3", converter.normalizePath("/a/b.mp3"));
        assertEquals("/", converter.normalizePath(""));
        assertNull(converter.normalizePath(null));
    }
}
