package com.bridato.lcc.platform;

import java.io.InputStream;

/**
 * Sends HTTP requests. In every method: params go to the query string (or, for POST and PUT
 * without a body, form-encoded into the body), mediaType is the Accept type (and the body's type
 * when bodyType is null), token fills the configured authorization header, extras is handed back
 * to the callback. With async true the operation also starts on a thread of its own.
 */
public interface HttpManager {

    HttpOperation post(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation post(boolean async, InputStream body, int length, String bodyType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation post(boolean async, byte[] body, String bodyType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation put(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation put(boolean async, InputStream body, int length, String bodyType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation put(boolean async, byte[] body, String bodyType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation get(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation delete(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback);

    HttpOperation head(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback);
}
