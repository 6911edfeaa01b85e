package com.att.android.digitallocker.utils;

import java.text.NumberFormat;

public enum StorageUnit {
	BYTE("Bytes",1),
	KILOBYTE("KB",1024),
	MEGABYTE("MB",1024*1024), 
	GIGABYTE("GB",1024*1024*1024),
	TERABYTE("TB",1024l*1024*1024*1024), 
	PETABYTE("PB",1024l*1024*1024*1024*1024),
	EXABYTE("EB",1024l*1024*1024*1024*1024*1024);

	public static final StorageUnit BASE = BYTE;
	private static NumberFormat formatter = NumberFormat.getInstance();
	static {
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
	}

	private final String abbrev;
	private final long divider;

	private StorageUnit(String abbrev, long divider) {
		this.abbrev = abbrev;
		this.divider = divider;
	}
	
	public static StorageUnit scaleOf(long value)
	{
		long cmp = (value > 0 ? -value : value);
		
		return
			cmp > -1024 ? BYTE :		
			cmp > -1024*1024 ? KILOBYTE :		
			cmp > -1024*1024*1024 ? MEGABYTE :
			cmp > -1024l*1024*1024*1024 ? GIGABYTE :
			cmp > -1024l*1024*1024*1024*1024 ? TERABYTE :
			cmp > -1024l*1024*1024*1024*1024*1024 ? PETABYTE :
			EXABYTE;
	}
	
	public static String formatUnit(StorageUnit unit, long value) {
		return unit.formatNumber(value);
	}
	
	/**
	 * like format
	 * only returns a string representing the number
	 * not the abbreviation
	 * @param value
	 * @return
	 */
	public String formatNumber(long value){
		StringBuilder buf = new StringBuilder();

		long interimresult = (value/divider);

		if ( interimresult >= 100 ){//three+ digits -left side of decimal
			buf.append(String.valueOf(interimresult));
		}else{
			//normal number formatter will not allow for mix and match
			//pattern is 2 decimal places for single digit
			//1 decimal place for double digit
			formatter.setMaximumFractionDigits(interimresult < 10 ? 2 : 1);
			buf.append(formatter.format((double)value/divider));
		}

		return buf.toString();
	}

	/**
	 * scales the number of bytes to the largest unit
	 * (1KB == 1024B, 1MB == 1024KB, 1GB == 1024MB, ...)
	 * in which it is still below 1024, and formats it
	 * with that unit's abbreviation
	 * 
	 * @param value
	 * @return
	 */
	public static String formatString(long value){
		return scaleOf(value).format(value);
	}
	
	/**
	 * formats the value in this StorageUnit, followed by its abbreviation
	 * 
	 * @param value
	 * @return
	 */	
	public String format(long value) {
		StringBuilder buf = new StringBuilder();
		
		long interimresult = (value/divider);
		
		if ( interimresult >= 100 ){//three+ digits -left side of decimal
			buf.append(String.valueOf(interimresult));
		}else{
			//normal number formatter will not allow for mix and match
			//pattern is 2 decimal places for single digit
			//1 decimal place for double digit
			formatter.setMaximumFractionDigits(interimresult < 10 ? 2 : 1);
			buf.append(formatter.format((double)value/divider));
		}
		
		buf.append(' ').append(abbrev);
		return buf.toString();
	}

}
