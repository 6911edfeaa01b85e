/*
 * Checks that isValidEmailValid accepts a two-letter local part and a six-letter top-level domain.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NabUiUtilsTest {

    @Test
    public void acceptsShortNamesAndLongTopLevelDomains() {
        assertTrue(NabUiUtils.isValidEmailValid("al@example.com"));
        assertTrue(NabUiUtils.isValidEmailValid("ann.lee@example.museum"));
    }
}
