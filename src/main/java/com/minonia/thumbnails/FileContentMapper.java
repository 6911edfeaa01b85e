package com.minonia.thumbnails;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

public class FileContentMapper{


	/**
	 * Used internally to minimize the number of String allocations during hashing
	 */
	private final StringBuilder hexBuffer = new StringBuilder();
	protected MessageDigest digest;
	/**
	 * Maintains a map of key to hash relationships.
	 */
	private final LinkedHashMap<String, String> keyCache = new LinkedHashMap<String, String>(16, .75f, true) {

	};
		/**
		 * The constructor creates the digest to generate hashes of the content keys.
		 */
		public FileContentMapper() {
			try {
				// If MD5 is unavailable, digest stays null and both hash methods fall back to the
				// decimal String.hashCode().
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException nsae) {
				nsae.printStackTrace();
			}
		}


		/**
		 * Returns the hash of the key, computing and storing it if it is not known yet.
		 *
		 * @param key
		 * @return
		 */
		public final synchronized String hashKey(String key) {
			String cacheKey = keyCache.get(key);
			if (cacheKey == null) {
				if (digest != null) {
					digest.reset();
					digest.update(key.getBytes());
					cacheKey = toHex(digest.digest());
					storeKey(key, cacheKey);
				} else {
					cacheKey = String.valueOf(key.hashCode());
					storeKey(key, cacheKey);
				}
			}
			return cacheKey;
		}


		/**
		 * Computes the hash of the key without storing it.
		 *
		 * @param key
		 * @return
		 */
		public final synchronized String computeHash(String key) {
			String cacheKey;
			if (digest != null) {
				digest.reset();
				digest.update(key.getBytes());
				cacheKey = toHex(digest.digest());
			} else {
				cacheKey = String.valueOf(key.hashCode());
			}

			return cacheKey;
		}


		/**
		 * Store a key to cacheKey mapping
		 *
		 * @param key
		 * @param cacheKey
		 * @return
		 */
		private String storeKey(String key, String cacheKey) {

			return keyCache.put(key, cacheKey);
		}

		private String toHex(byte[] digest) {

			hexBuffer.setLength(0);
			for (byte b : digest) {
				// Masking keeps negative bytes in 0..255, and single digits are padded. For
				// example, 0x0A gives "a", which becomes "0a", so an MD5 digest is always 32 hex
				// characters.
				int v = b & 0xFF;
				String hex = Integer.toHexString(v);
				if (hex.length() == 1) {
					hexBuffer.append('0');
				}
				hexBuffer.append(hex);
			}
			String hexDigest = hexBuffer.toString();

			hexBuffer.setLength(0);
			return hexDigest;
		}


		/**
		 * Clears the hex buffer and all stored key mappings.
		 */
		public final synchronized  void clear() {
			hexBuffer.setLength(0);
			hexBuffer.trimToSize();
			keyCache.clear();
		}

		/** The cache key of a url or path: its hash. */
		public final String map(String key) {
			return hashKey(key);
		}

		/** Drops the stored mappings; the mapper can still be used afterwards. */
		public final void close() {
			clear();
		}
}
