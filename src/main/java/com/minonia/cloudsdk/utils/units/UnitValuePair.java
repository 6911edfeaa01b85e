/*
 * Formats a value and its byte unit as "number abbreviation", so 1.5 with MEGA_BYTES prints "1.5
 * MB".
 */
package com.minonia.cloudsdk.utils.units;

import java.text.DecimalFormat;

public class UnitValuePair
{
    ByteUnit unit =  null;
    private final double value;
    private boolean rounded = false;
    private boolean collapseToMegaBytes = false;

    public UnitValuePair(ByteUnit unit, double value) {
        this.unit = unit;
        this.value = value;
    }

    @Override
    public String toString() {

        double    theValue = value;
        ByteUnit  theUnit  = unit;

        // With collapse on, any byte or kilobyte value prints as "0 MB".
        if (collapseToMegaBytes) {
            if (unit.equals(ByteUnit.KILO_BYTES) || unit.equals(ByteUnit.BYTES)) {
                theValue = 0;
                theUnit = ByteUnit.MEGA_BYTES;
            }
        }


        DecimalFormat numbForm;

        if (rounded) {
            numbForm = new DecimalFormat();
            theValue = Math.round(theValue);
        }
        else if (unit.equals(ByteUnit.KILO_BYTES) || unit.equals(ByteUnit.BYTES)) {
            numbForm = new DecimalFormat();
        }
        else {
            numbForm = new DecimalFormat("#0.0");
        }

        return new StringBuilder()
                .append(numbForm.format(theValue))
                .append(" ")
                .append(theUnit.getAbbrv()).toString();
    }
}
