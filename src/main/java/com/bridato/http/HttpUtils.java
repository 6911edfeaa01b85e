/*
 * Wraps the platform's URL encoder and builds OAuth 1.0 Authorization headers from a consumer key
 * and secret. getAuthorizationHeader makes five protocol pairs with a random nonce and a timestamp
 * in seconds, encodes them together with the request parameters, sorts the lot, joins it into the
 * signature base string, signs that with HMAC-SHA1 and writes the header. One SecureRandom serves
 * every call made on an instance.
 */
package com.bridato.http;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Platform;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * URL encoding and request signing for the service clients.
 */
public class HttpUtils {

    private final Platform platform;
    private final SecureRandom random = new SecureRandom();

    public HttpUtils(Platform platform) {
        this.platform = platform;
    }

    /**
     * Percent-encodes text as UTF-8 (RFC 3986).
     */
    public final String encode(String text) {
        return platform.getEncoder().urlEncode(text);
    }

    /**
     * The Authorization header of a request signed with the consumer key and secret (OAuth 1.0,
     * HMAC-SHA1, no token), computed over the method, the URI and the parameters.
     *
     * @return null when no consumer key or secret is given: the request goes unsigned
     */
    public final String getAuthorizationHeader(String method, String uri, KeyValuePair[] params,
            String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            return null;
        }
        // A random 64-bit value written in hex without leading zeros, so its length can vary from
        // call to call.
        String nonce = Long.toHexString(random.nextLong());
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        KeyValuePair[] oauth = {
                new KeyValuePair("oauth_consumer_key", consumerKey),
                new KeyValuePair("oauth_nonce", nonce),
                new KeyValuePair("oauth_signature_method", "HMAC-SHA1"),
                new KeyValuePair("oauth_timestamp", timestamp),
                new KeyValuePair("oauth_version", "1.0") };
        // Only the part before '?' is signed as the URI; query parameters inside uri are not added
        // to the signed set, only those passed in params.
        int q = uri.indexOf('?');
        String baseUri = q < 0 ? uri : uri.substring(0, q);
        int n = params != null ? params.length : 0;
        KeyValuePair[] all = new KeyValuePair[oauth.length + n];
        System.arraycopy(oauth, 0, all, 0, oauth.length);
        for (int i = 0; i < n; i++) {
            // Names and values are percent-encoded before sorting, so the order is that of the
            // encoded text.
            all[oauth.length + i] = new KeyValuePair(encode(params[i].getKey()), encode(params[i].getValue()));
        }
        // The protocol pairs inside all are swapped for encoded copies, while oauth keeps the raw
        // values that the header encodes later.
        for (int i = 0; i < oauth.length; i++) {
            all[i] = new KeyValuePair(encode(oauth[i].getKey()), encode(oauth[i].getValue()));
        }
        // Sorted by name, then by value when names repeat; for percent-encoded ASCII,
        // String.compareTo gives the same order as comparing bytes.
        Arrays.sort(all, new Comparator<KeyValuePair>() {
            public int compare(KeyValuePair a, KeyValuePair b) {
                int c = a.getKey().compareTo(b.getKey());
                return c != 0 ? c : a.getValue().compareTo(b.getValue());
            }
        });
        StringBuffer normalized = new StringBuffer();
        for (int i = 0; i < all.length; i++) {
            normalized.append(i == 0 ? "" : "&").append(all[i].getKey()).append('=').append(all[i].getValue());
        }
        // The joined parameters are encoded once more, so their '=' and '&' become part of one
        // field: a=1&b=2 becomes a%3D1%26b%3D2.
        String base = method.toUpperCase() + "&" + encode(baseUri) + "&" + encode(normalized.toString());
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the encoded secret followed by '&' and an empty token secret, because no
            // token takes part.
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes("UTF-8"), "HmacSHA1"));
            signature = platform.getEncoder().base64Encode(mac.doFinal(base.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuffer header = new StringBuffer("OAuth ");
        for (int i = 0; i < oauth.length; i++) {
            header.append(oauth[i].getKey()).append("=\"").append(encode(oauth[i].getValue())).append("\", ");
        }
        // The Base64 signature is percent-encoded so that its '+', '/' and '=' reach the server
        // unchanged inside the quoted value.
        return header.append("oauth_signature=\"").append(encode(signature)).append('"').toString();
    }
}
