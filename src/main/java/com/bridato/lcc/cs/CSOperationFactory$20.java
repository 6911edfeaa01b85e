package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.invite.invitekey.Share;
import com.bridato.rest.RESTOperation;

/**
 * Fetches the share reachable through an invite key.
 */
class CSOperationFactory$20 extends CSOperationFactory$CSLCCOperation {
	 CSOperationFactory factory;
	 String inviteKey;
	 Object context;
	 LCCCallback callback;
	 

	  protected CSOperationFactory$20() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Share op;
	    op = new Share(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, inviteKey);
	    // The argument after the auth token is always null.
	    return op.getShare(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, null,  factory.getMediaType());
	  }

	}
