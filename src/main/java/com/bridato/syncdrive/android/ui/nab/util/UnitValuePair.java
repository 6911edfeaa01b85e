package com.bridato.syncdrive.android.ui.nab.util;

import com.minonia.cloudsdk.utils.units.ByteUnit;

import java.text.DecimalFormat;

/**
 * A storage size in the largest unit (up to gigabytes) in which it is at least 1, for display:
 * "1.5 GB", "512 MB". Decimals and the byte and kilobyte units can be turned off.
 */
public class UnitValuePair {
    private static final ByteUnit[] UNITS = {ByteUnit.BYTES, ByteUnit.KILO_BYTES, ByteUnit.MEGA_BYTES, ByteUnit.GIGA_BYTES};

    private final long bytes;
    private ByteUnit unit;
    private double value;
    private boolean forceNoDecimals;

    private UnitValuePair(long bytes, ByteUnit unit) {
        this.bytes = bytes;
        setUnit(unit);
    }

    /** The size in the largest unit in which it is at least 1; negative sizes count as 0. */
    public static UnitValuePair truncateSize(long bytes) {
        long size = Math.max(bytes, 0L);
        ByteUnit unit = ByteUnit.BYTES;
        for (ByteUnit candidate : UNITS) {
            if (size >= candidate.getConversionUnit()) {
                unit = candidate;
            }
        }
        return new UnitValuePair(size, unit);
    }

    private void setUnit(ByteUnit unit) {
        this.unit = unit;
        this.value = (double) bytes / unit.getConversionUnit();
    }

    public final ByteUnit getUnit() {
        return unit;
    }

    public final double getValue() {
        return value;
    }

    public final void setForceNoDecimals(boolean forceNoDecimals) {
        this.forceNoDecimals = forceNoDecimals;
    }

    /** Shows sizes below a megabyte in megabytes (a fraction of one). */
    public final void setForceNoBytesOrKBytes(boolean force) {
        if (force && (unit == ByteUnit.BYTES || unit == ByteUnit.KILO_BYTES)) {
            setUnit(ByteUnit.MEGA_BYTES);
        }
    }

    /** Shows a zero size as 0 MB rather than 0 bytes. */
    public final void setForceNoBytesOrKBytesZero(boolean force) {
        if (force && bytes == 0) {
            setUnit(ByteUnit.MEGA_BYTES);
        }
    }

    @Override
    public String toString() {
        DecimalFormat format = new DecimalFormat(forceNoDecimals ? "0" : "0.##");
        return format.format(value) + " " + unit.getAbbrv();
    }
}
