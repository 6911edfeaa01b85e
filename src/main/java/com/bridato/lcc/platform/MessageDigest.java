package com.bridato.lcc.platform;

/**
 * Abstraction for a message digest such as MD5.
 */
public interface MessageDigest {

    void update(byte[] input, int offset, int length);

    /**
     * Completes the hash; the digest is reset afterwards.
     */
    byte[] digest();

    void reset();

    /**
     * A copy holding the same intermediate state, so a hash so far can be taken without ending this
     * one.
     */
    Object clone();
}
