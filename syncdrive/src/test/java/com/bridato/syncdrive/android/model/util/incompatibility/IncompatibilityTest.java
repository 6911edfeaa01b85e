/*
 * Checks that parsePackageNames splits a free-form list on commas, semicolons and whitespace, and
 * returns an empty array for null or blank input.
 */
package com.bridato.syncdrive.android.model.util.incompatibility;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class IncompatibilityTest {

    @Test
    public void splitsPackageNamesOnCommasSemicolonsAndSpaces() {
        // Leading, trailing and newline whitespace must not leave empty entries in the result.
        assertArrayEquals(new String[] { "a.b", "c.d", "e.f" },
                Incompatibility.parsePackageNames(" a.b, c.d;\n e.f "));
    }

    @Test
    public void emptyOrMissingListHasNoNames() {
        assertArrayEquals(new String[0], Incompatibility.parsePackageNames(null));
        assertArrayEquals(new String[0], Incompatibility.parsePackageNames("  "));
    }
}
