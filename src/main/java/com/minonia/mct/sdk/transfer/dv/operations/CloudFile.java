/*
 * A File subclass with only a protected constructor, which passes null up to File.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.transfer.File;

public class CloudFile extends File {

	protected CloudFile() {
		super(null);
	}

}
