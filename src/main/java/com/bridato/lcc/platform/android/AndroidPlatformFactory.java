/*
 * Offers a single static factory that builds the Android Platform from a Context and a
 * Configuration. The private constructor keeps the class from being instantiated.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.Platform;

/**
 * Creates the Android Platform of a service client.
 */
public final class AndroidPlatformFactory {

	private AndroidPlatformFactory() {
	}

	public static Platform createPlatform(Context context, Configuration configuration) {
		return new AndroidPlatform(context, configuration);
	}
}
