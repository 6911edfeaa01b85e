/*
 * Checks how ComparableVersion.compareTo orders version strings.
 */
package com.bridato.syncdrive.android.model.nab.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComparableVersionTest {

    private static int compare(String a, String b) {
        return new ComparableVersion(a).compareTo(new ComparableVersion(b));
    }

    @Test
    public void comparesNumbersByValue() {
        // Numeric parts compare as numbers: 5 is less than 10, though "5" sorts after "10" as
        // text.
        assertEquals(-1, compare("13.5.2", "13.10"));
        assertEquals(1, compare("2.0", "1.99.99"));
        // A trailing .0 does not change the version.
        assertEquals(0, compare("1.2", "1.2.0"));
    }

    @Test
    public void aQualifierSortsBeforeTheRelease() {
        assertEquals(-1, compare("2.0-beta1", "2.0.1"));
        assertEquals(-1, compare("2.0-alpha", "2.0-beta"));
    }
}
