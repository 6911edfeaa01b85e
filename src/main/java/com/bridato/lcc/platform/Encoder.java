package com.bridato.lcc.platform;

/**
 * Abstraction for the text encodings the clients need.
 */
public interface Encoder {

    /**
     * Percent-encodes text as UTF-8 for a URL (space becomes %20).
     */
    String urlEncode(String text);

    String base64Encode(byte[] data);
}
