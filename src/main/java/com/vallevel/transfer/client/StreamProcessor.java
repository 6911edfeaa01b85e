/*
 * Holds only a debug flag, which the "& false" forces false.
 */
package com.vallevel.transfer.client;

import com.vallevel.app.CoreConfig;

public class StreamProcessor {

	private static final boolean debug = CoreConfig.DEBUG & false;

}
