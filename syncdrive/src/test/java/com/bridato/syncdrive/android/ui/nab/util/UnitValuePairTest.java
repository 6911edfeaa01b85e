/*
 * Checks how truncateSize picks a byte unit and a value, and how toString formats them with and
 * without decimals.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import static org.junit.Assert.assertEquals;

import com.minonia.cloudsdk.utils.units.ByteUnit;

import org.junit.Test;

public class UnitValuePairTest {

    @Test
    public void picksLargestUnitOfAtLeastOne() {
        // 3 × 1024³ / 2 is 1,610,612,736 bytes, exactly 1.5 GB in 1024-based units.
        UnitValuePair size = UnitValuePair.truncateSize(3L * 1024 * 1024 * 1024 / 2);
        assertEquals(ByteUnit.GIGA_BYTES, size.getUnit());
        assertEquals(1.5, size.getValue(), 0.0001);
        // 512 MB is under one GB, so MB stays; a negative size falls to BYTES.
        assertEquals(ByteUnit.MEGA_BYTES, UnitValuePair.truncateSize(512L * 1024 * 1024).getUnit());
        assertEquals(ByteUnit.BYTES, UnitValuePair.truncateSize(-5).getUnit());
    }

    @Test
    public void formatsWithOrWithoutDecimals() {
        UnitValuePair size = UnitValuePair.truncateSize(3L * 1024 * 1024 * 1024 / 2);
        // The separator comes from the default locale's symbols, so the expected string matches
        // the formatting on any locale.
        assertEquals("1" + new java.text.DecimalFormatSymbols().getDecimalSeparator() + "5 GB", size.toString());
        size.setForceNoDecimals(true);
        assertEquals("2 GB", size.toString());
    }

    @Test
    public void smallSizesShowInMegabytesWhenAsked() {
        UnitValuePair size = UnitValuePair.truncateSize(512L * 1024);
        size.setForceNoBytesOrKBytes(true);
        assertEquals(ByteUnit.MEGA_BYTES, size.getUnit());
        assertEquals(0.5, size.getValue(), 0.0001);
    }
}
