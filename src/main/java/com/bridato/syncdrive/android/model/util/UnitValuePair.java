/*
 * Holds a byte quantity with its ByteUnit and formats it as "value label", optionally converting
 * bytes or kilobytes to megabytes and optionally rounding to a whole number. The enable and with
 * methods set the same two flags; the with forms return this so they can be chained before
 * toString.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.cloudsdk.utils.units.ByteUnit;

import java.text.DecimalFormat;

public class UnitValuePair {
	ByteUnit unit;
	private final double value;
	private boolean roundValue = false;
	private boolean scaleToMegaBytes = false;

	public UnitValuePair(ByteUnit unit, double value) {
		this.unit = unit;
		this.value = value;
	}

	public final double getValue() {
		return value;
	}

	public final void enableMegaBytes(boolean enabled) {
		this.scaleToMegaBytes = enabled;
	}

	public final void enableRounding(boolean enabled) {
		this.roundValue = enabled;
	}

	public final UnitValuePair withMegaBytes() {
		this.scaleToMegaBytes = true;
		return this;
	}

	public final UnitValuePair withRounding() {
		this.roundValue = true;
		return this;
	}

    public final ByteUnit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		double myValue = value;
		String myLabel = unit.getAbbrv();
		// Only bytes and kilobytes are converted to megabytes; larger units keep their own value
		// and label.
		if (scaleToMegaBytes && (unit.equals(ByteUnit.KILO_BYTES) || unit.equals(ByteUnit.BYTES))) {
			myValue = (value * unit.getConversionUnit()) / ByteUnit.MEGA_BYTES.getConversionUnit();
			myLabel = ByteUnit.MEGA_BYTES.getAbbrv();
		}

		DecimalFormat df;
		// Rounding uses Math.round with the locale's default pattern, for example 2.6 prints as
		// "3"; otherwise bytes and kilobytes use the default pattern and other units show one
		// decimal, for example 3.14159 prints as "3.1".
		if (this.roundValue) {
			df = new DecimalFormat();
			myValue = Math.round(myValue);
		} else {
			if (unit.equals(ByteUnit.KILO_BYTES) || unit.equals(ByteUnit.BYTES)) {
				df = new DecimalFormat();
			} else {
				df = new DecimalFormat("#0.0");
			}
		}
		return df.format(myValue) + " " + myLabel;
	}

}
