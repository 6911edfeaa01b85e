/*
 * Supplies UTF-8 form and URL encoding through URLEncoder and unwrapped Base64 through
 * android.util.Base64. The static helpers are also used by AndroidHttpManager.
 */
package com.bridato.lcc.platform.android;

import android.util.Base64;

import com.bridato.lcc.platform.Encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class AndroidEncoder implements Encoder {

	/**
	 * For example, "a b*~" form-encodes to "a+b*%7E" and comes out as "a%20b%2A~".
	 */
	@Override
	public final String urlEncode(String text) {
		// URLEncoder writes form encoding; a space in a URL is %20 and '~' stays as it is.
		return formEncode(text).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static String formEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
