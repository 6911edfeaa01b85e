/*
 * Integer identifiers for two boolean resources, hotspotEnabled and wifiCheckEnabled.
 */
package com.minonia.wifidirect;

public final class R$bool {
	public static final int hotspotEnabled=0x7f0b003d;
	public static final int wifiCheckEnabled=0x7f0b0096;
}
