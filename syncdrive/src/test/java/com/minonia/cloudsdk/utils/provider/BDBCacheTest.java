/*
 * Checks that a content type filter with a wildcard, given in quotes with trailing white space,
 * becomes a media type condition with one bound argument.
 */
package com.minonia.cloudsdk.utils.provider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BDBCacheTest {

    @Test
    public void quotedWildcardContentTypeFiltersByItsMediaType() {
        final List<String> whereClauses = new ArrayList<String>();
        final List<String> whereArgs = new ArrayList<String>();

        // The empty anonymous subclass makes the instance; the last argument is null, and the
        // clause and argument lists are filled in place.
        new BDBCache(null, null) { }.addMediaTypeClause("contentType:\"image/*\" ", whereClauses, whereArgs, null);

        assertEquals(Arrays.asList("(mediaType=?)"), whereClauses);
        assertEquals(Arrays.asList("1"), whereArgs);
    }
}
