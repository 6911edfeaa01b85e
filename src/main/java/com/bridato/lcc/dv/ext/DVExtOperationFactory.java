package com.bridato.lcc.dv.ext;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

/**
 * Holds the shared state used by the DV playlist operations of the LCC API:
 * the REST dispatcher, the configuration, the HTTP utilities, the user uid and the session id.
 */

public class DVExtOperationFactory {

  Configuration  configuration;
  HttpUtils      httpUtils;
  RESTDispatcher dispatcher;

  /**
   * Set by the package's code, like the fields above; the operations read them through the final
   * getters below.
   */
  String userUid;
  String sessionId;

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

  /**
   * Builds its REST request when run and runs it on the calling thread.
   */
  abstract static class DVExtLCCOperation implements LCCOperation {
    RESTOperation operation;

    protected abstract RESTOperation createOperation();

    @Override
    public void run() {
      operation = createOperation();
      operation.run();
    }
  }

  /**
   * Hands the parsed answer on to the LCC callback; failures pass unchanged.
   */
  static class DVExtRESTCallback implements RESTCallback {
    final DVExtOperationFactory factory;
    final LCCCallback callback;

    DVExtRESTCallback(DVExtOperationFactory factory, LCCCallback callback) {
      this.factory = factory;
      this.callback = callback;
    }

    @Override
    public void onSuccess(RESTResponse response) {
      callback.onSuccess(new LCCResponse(response));
    }

    @Override
    public final void onError(Throwable t) {
      callback.onError(t);
    }
  }

  /**
   * A delete answers with no body: only status and headers are passed on.
   */
  static class DVExtRESTDeleteCallback extends DVExtRESTCallback {
    DVExtRESTDeleteCallback(DVExtOperationFactory factory, LCCCallback callback) {
      super(factory, callback);
    }

    @Override
    public final void onSuccess(RESTResponse response) {
      callback.onSuccess(new LCCResponse(response.getStatusCode(), response.getHeaders(), null, null));
    }
  }
}
