package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.shareuid.Visibility;
import com.bridato.rest.RESTOperation;

/**
 * Sets the visibility of the share identified by shareUid.
 */
class CSOperationFactory$16 extends CSOperationFactory$CSLCCOperation {
	  CSOperationFactory factory;
	  String shareUid;
	  Object context;
	  LCCCallback callback;
	  String visibility;

	  protected CSOperationFactory$16() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Visibility op;
	    op = new Visibility(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null, 
	      shareUid);
	    // The visibility string is sent unchanged, with the auth token as read at build time.
	    return op.setVisibility(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, 
	      visibility, factory.getMediaType());
	  }

	}
