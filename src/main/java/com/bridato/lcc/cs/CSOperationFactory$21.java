package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.shareuid.Accept;
import com.bridato.rest.RESTOperation;

/**
 * Accepts the share identified by shareUid.
 */
class CSOperationFactory$21 extends CSOperationFactory$CSLCCOperation {

	  CSOperationFactory factory;
	  String shareUid;
	  Object context;
	  LCCCallback callback;
	

	  protected CSOperationFactory$21() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Accept op;
	    op = new Accept(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, shareUid);
	    // The request is sent with the auth token as read at build time.
	    return op.accept(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, factory.getMediaType());
	  }

	}
