/*
 * Sends answers to content challenges as a hand-built JSON body in a POST to the base URI followed
 * by user/{userUid}/content/response. sendResponse expands the URI, adds an Authorization header
 * when httpUtils returns one, serializes every ContentChallengeResponse held by the given list,
 * and posts the bytes. It records the body's byte length, which getContentLength reports only
 * after a send has run.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.content.query;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponses;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class Response {

  private String uri;
  /**
   * Byte length of the body from the last sendResponse call; 0 until the first call.
   */
  private long contentLength;
  private final RESTDispatcher dispatcher;
  private final HttpUtils httpUtils;
  private final String username;
  private final String password;
  private final Hashtable uriParams;
  private final UriBuilder uriBuilder;
  private final Log log;

  public Response(final Log log, final RESTDispatcher dispatcher, final HttpUtils util,
      final String baseUri, final String username, final String password, final String uid) {
    this.dispatcher = dispatcher;
    this.httpUtils = util;
    // credentials are not used for signing requests
    this.username = null;
    this.password = null;
    uriBuilder = new UriBuilder(util);
    uriBuilder.addPathSegment(baseUri);
    uriBuilder.addPathSegment("user/{userUid}/content/response");
    uriParams = new Hashtable();
    uriParams.put("userUid", uid);
    this.log = log;
  }

  /**
   * Reflects only the most recent sendResponse; reading it before any send yields 0.
   */
  public final long getContentLength() {
    return contentLength;
  }

  /*(_*
   * Answer Content Challenges
   *
   * @param mediaType
   *            Response content type
   *
   * @return Result
   * _)
   */
  public final RESTOperation sendResponse(final boolean async, final Object cookie,
      final RESTCallback callback, final String method, final ContentChallengeResponses response,
      final String mediaType) {
    KeyValuePair[] encodedQueryParams = null;
    KeyValuePair[] headers = null;
    final Vector queryParams = new Vector();
    final Vector headerVector = new Vector();
    // Nothing is ever added to queryParams here, so encodedQueryParams stays null for both the
    // Authorization header and the post.
    if (!queryParams.isEmpty()) {
      encodedQueryParams = new KeyValuePair[queryParams.size()];
      for (int i = 0; i < queryParams.size(); i++) {
        encodedQueryParams[i] = (KeyValuePair) queryParams.elementAt(i);
      }
    }

    uri = uriBuilder.buildUri(uriParams, null);

    {
      final String authorization =
          httpUtils.getAuthorizationHeader("POST", uri, encodedQueryParams, username, password);
      if (authorization != null) {
        headerVector.addElement(new KeyValuePair("Authorization", authorization));
      }
    }

    if (!headerVector.isEmpty()) {
      headers = new KeyValuePair[headerVector.size()];
      for (int i = 0; i < headerVector.size(); i++) {
        headers[i] = (KeyValuePair) headerVector.elementAt(i);
      }
    }

    // JSONObject.quote wraps each value in double quotes and escapes it; a token t with answer a
    // yields {"contentChallengeResponses":[{"encryptedToken":"t","answer":"a"}]} plus newlines and
    // indentation, and an empty list yields an empty array.
    String body = "";
    body += "{";
    body += "\n  \"contentChallengeResponses\":[";
    for (int i = 0; i < response.getResponses().size(); i++) {

      // Every element must be a ContentChallengeResponse; any other type throws
      // ClassCastException.
      final ContentChallengeResponse resp = (ContentChallengeResponse) response.getResponses().get(i);
      // A comma goes before every entry except the first, so entries are separated without a
      // trailing comma.
      if (i > 0) {
        body += ",";
      }
      body += "\n    {";
      body += "\n      " + "\"encryptedToken\":" + JSONObject.quote(resp.getEncryptedToken()) + ",";
      body += "\n      " + "\"answer\":" + JSONObject.quote(resp.getAnswer());
      body += "\n    }";

    }
    body += "\n  ]";
    body += "\n}";

    // getBytes uses the platform default charset, so non-ASCII text makes the length exceed the
    // character count; the post below encodes with the same charset, so the two agree.
    contentLength = body.getBytes().length;

    return dispatcher.post(false, body.getBytes(), null, encodedQueryParams, uri, headers,
        mediaType, method, cookie, callback);

  }

}
