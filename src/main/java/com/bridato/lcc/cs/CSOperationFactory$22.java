package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.shareuid.Decline;
import com.bridato.rest.RESTOperation;

/**
 * Declines the share identified by shareUid.
 */
class CSOperationFactory$22 extends CSOperationFactory$CSLCCOperation {

	  CSOperationFactory factory;
	  String shareUid;
	  Object context;
	  LCCCallback callback;
	  
	  protected CSOperationFactory$22() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Decline op;
	    op = new Decline(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, shareUid);
	    // The request is sent with the auth token as read at build time.
	    return op.decline(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken,  factory.getMediaType());
	  }

	}
