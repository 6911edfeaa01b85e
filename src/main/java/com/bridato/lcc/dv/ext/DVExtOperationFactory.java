package com.bridato.lcc.dv.ext;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

/**
 * Holds the shared state used by the DV playlist operations of the LCC API:
 * the REST dispatcher, the configuration, the HTTP utilities, the user uid and the session id.
 */

public class DVExtOperationFactory {

  Configuration  configuration;
  HttpUtils      httpUtils;
  RESTDispatcher dispatcher;

  /**
   * Read only through the final getter below.
   */
  private String userUid;
  private String sessionId;

  /**
   * Versioned DV media type that every playlist operation in this package passes as its content
   * type.
   */
  static String getContentType(){
	  return "application/vnd.bridato.dv-1.6+xml";
  }

  public final String getSessionId() {
   return sessionId;
  }
  public final String getUserUid() {
   return userUid;
  }
}
