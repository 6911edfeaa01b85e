/*
 * Builds and sends a POST to the base URI followed by user/{userUid}/content/query, carrying one
 * "checksums" query parameter per checksum. The constructor fixes the URI template and the user
 * uid, and sendQuery does the rest on each call. It turns the checksums into query pairs, expands
 * the URI, asks httpUtils for an Authorization header computed with null credentials, and hands
 * everything to the dispatcher.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.content;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Query {

  /**
   * Holds the URI expanded by the most recent sendQuery call and is overwritten on every call.
   */
  private String uri;
  private final RESTDispatcher dispatcher;
  private final HttpUtils httpUtils;
  private final String username;
  private final String password;
  /**
   * Maps the placeholder userUid to the uid given at construction; buildUri substitutes it into
   * the path.
   */
  private final Hashtable uriParams;
  private final UriBuilder uriBuilder;

  public Query(final RESTDispatcher dispatcher, final HttpUtils utils, final String baseUri,
      final String username, final String password, final String uid) {
    this.dispatcher = dispatcher;
    this.httpUtils = utils;
    // credentials are not used for signing requests
    this.username = null;
    this.password = null;
    uriBuilder = new UriBuilder(utils);
    uriBuilder.addPathSegment(baseUri);
    uriBuilder.addPathSegment("user/{userUid}/content/query");
    uriParams = new Hashtable();
    uriParams.put("userUid", uid);
  }

  /*(_*
   * Query Content Challenges
   *
   * @param checksums
   *            Checksums
   *
   * @param mediaType
   *            Response content type
   *
   * @return Result
   * _)
   */
  public final RESTOperation sendQuery(final boolean async, final Object cookie,
      final RESTCallback callback, final String method, final String[] checksums,
      final String mediaType) {
    // Both arrays stay null when there is nothing to put in them, so null, not an empty array, is
    // passed on.
    KeyValuePair[] encodedQueryParams = null;
    KeyValuePair[] headers = null;
    final Vector queryParams = new Vector();
    final Vector headerVector = new Vector();

    // every checksum is sent
    for (int i = 0; i < checksums.length; i++) {
      // checksums must be non-null; each element is sent as its own "checksums" param.
      queryParams.addElement(new KeyValuePair("checksums", checksums[i]));
    }

    // An empty checksums array leaves encodedQueryParams null; {"a","b"} gives two pairs,
    // checksums=a and checksums=b, in that order.
    if (!queryParams.isEmpty()) {
      encodedQueryParams = new KeyValuePair[queryParams.size()];
      for (int i = 0; i < queryParams.size(); i++) {
        encodedQueryParams[i] = (KeyValuePair) queryParams.elementAt(i);
      }
    }

    // The URI must be expanded first because the Authorization header below is computed from it.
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
    // Returns whatever RESTOperation the dispatcher produces for this POST.
    return dispatcher.post(false, encodedQueryParams, uri, headers, mediaType, method, cookie,
        callback);

  }

}
