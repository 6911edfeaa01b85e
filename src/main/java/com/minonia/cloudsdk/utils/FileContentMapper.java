/*
 * Sets up an MD5 digest, a reusable string buffer and an insertion-ordered string cache that drops
 * its oldest entry once it holds more than 1200 entries.
 */
package com.minonia.cloudsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileContentMapper {

	protected MessageDigest digest;
	private final StringBuilder buffer = new StringBuilder();
	private final LinkedHashMap<String,String> cache = new LinkedHashMap<String,String>() {

		private static final long serialVersionUID = 1501794689411046599L;

		// Called after each put; returning true evicts the eldest entry, so the 1201st insert
		// drops the first key.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String,String> eldest) { return size() > 1200; }
	};

	public FileContentMapper() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			// digest stays null
		}
	}
}
