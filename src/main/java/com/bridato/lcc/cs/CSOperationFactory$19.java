package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.invite.invitekey.pin.Verify;
import com.bridato.rest.RESTOperation;

/**
 * Verifies a pin against the invite identified by inviteKey.
 */
class CSOperationFactory$19 extends CSOperationFactory$CSLCCOperation {

	  CSOperationFactory factory;
	  String inviteKey;
	  Object context;
	  LCCCallback callback;
	  String pin;
	  
	  protected CSOperationFactory$19() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Verify op;
	    op = new Verify(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, inviteKey);
	    // The pin is sent as given. A null pin is passed on as null.
	    return op.verify(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, pin, factory.getMediaType());
	  }

	}
