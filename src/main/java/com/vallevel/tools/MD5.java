package com.vallevel.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of some bytes.
 */
public class MD5 {

    private final byte[] digest;

    /** Computes the MD5 digest of the data. */
    public MD5(byte[] data) {
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public final byte[] getDigest() {
        return digest.clone();
    }
}
