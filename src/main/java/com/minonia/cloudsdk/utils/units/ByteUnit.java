/*
 * Binary byte units, each with a display abbreviation and its size in bytes as a power of 1024.
 * For example, MEGA_BYTES is 1,048,576 bytes. Sizes are long because TERA_BYTES (2^40) exceeds
 * int.
 */
package com.minonia.cloudsdk.utils.units;

public enum ByteUnit {

    BYTES("b", 1L),
    KILO_BYTES("kB", 1024L),
    MEGA_BYTES("MB", 1024L * 1024L),
    GIGA_BYTES("GB", 1024L * 1024L * 1024L),
    TERA_BYTES("TB", 1024L * 1024L * 1024L * 1024L);

    private String mUnit = null;
    private long   mConvUnit = 0;

    ByteUnit(String unit, long convUnit) {
        this.mUnit = unit;
        this.mConvUnit = convUnit;
    }

    public final String       getAbbrv() { return mUnit; }
    public final long getConversionUnit() { return mConvUnit; }

}
