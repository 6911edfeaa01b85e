package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * Issues a GET for uid directly through the dispatcher, without a resource class.
 */
class CSOperationFactory$6 extends CSOperationFactory$CSLCCOperation {
	  
	  CSOperationFactory factory;
	  String uid;
	  Object context;
	  LCCCallback callback;
	  
	  protected CSOperationFactory$6() {
	    super(null, null);
	  }
	  @Override
	  public final RESTOperation createRESTOperation() {
	    // The token is read through getAuthToken when the request is built.
	    return factory.dispatcher.get(false, null, uid, null, factory.getMediaType(), factory.getAuthToken(), context,
	     new CSOperationFactory$CSRESTCallback(factory, callback));
	  }

	}
