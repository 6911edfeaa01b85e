package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.auth.Resource;
import com.bridato.rest.RESTOperation;

/**
 * Posts a resource identified by resourceUid. Every field must be assigned before
 * createRESTOperation runs.
 */
class CSOperationFactory$2 extends CSOperationFactory$CSLCCOperation {
	
	  CSOperationFactory factory;
	  String resourceUid;
	  Object context;
	  LCCCallback callback;
	  protected CSOperationFactory$2() {
	    // The superclass receives a null factory and callback. This class uses its own fields
	    // instead.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Resource op;
	    // Dereferencing factory throws a NullPointerException if the field was never assigned.
	    op = new Resource(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, null);
	    return 
	      op.postResource(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, resourceUid, 
	       factory.getMediaType());
	  }

	}
