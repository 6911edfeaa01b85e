package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.invite.invitekey.pin.Send;
import com.bridato.rest.RESTOperation;

/**
 * Requests a pin send for the invite identified by inviteKey.
 */
class CSOperationFactory$18 extends CSOperationFactory$CSLCCOperation {

	  CSOperationFactory factory;
	String inviteKey;
	  Object context;
	  LCCCallback callback;
	  

	  protected CSOperationFactory$18() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Send op;
	    op = new Send(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, inviteKey);
	    // The argument after the auth token is always null here.
	    return op.send(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, null, factory.getMediaType());
	  }

	}
