/*
 * Adapts a java.security.MessageDigest to the platform's MessageDigest interface. update, digest
 * and reset go straight to the wrapped instance, and clone wraps a clone of it.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.MessageDigest;

import java.security.NoSuchAlgorithmException;

class AndroidMessageDigest implements MessageDigest {

	private final java.security.MessageDigest digest;

	AndroidMessageDigest(String algorithm) {
		try {
			digest = java.security.MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name surfaces as an unchecked IllegalArgumentException, with
			// the checked exception as its cause.
			throw new IllegalArgumentException(e);
		}
	}

	private AndroidMessageDigest(java.security.MessageDigest digest) {
		this.digest = digest;
	}

	@Override
	public final void update(byte[] input, int offset, int length) {
		digest.update(input, offset, length);
	}

	@Override
	public final byte[] digest() {
		return digest.digest();
	}

	@Override
	public final void reset() {
		digest.reset();
	}

	@Override
	public final Object clone() {
		try {
			// Goes through the private constructor with a clone of the wrapped digest; a provider
			// whose digest cannot be cloned makes this throw IllegalStateException.
			return new AndroidMessageDigest((java.security.MessageDigest) digest.clone());
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
