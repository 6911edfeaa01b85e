/*
 * Holds one array, WifiAdapter, of four integer resource identifiers.
 */
package com.minonia.wifidirect;

public final class R$styleable {
	public static final int[] WifiAdapter = {
		0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f
	};
}
