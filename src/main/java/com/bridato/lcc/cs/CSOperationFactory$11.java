package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.shareuid.Members;
import com.bridato.rest.RESTOperation;

/**
 * Adds one member to a share. factory and shareUid must be assigned first.
 */
class CSOperationFactory$11 extends CSOperationFactory$CSLCCOperation {
	  
	  CSOperationFactory factory;
	  String shareUid;
	  Object context;
	  LCCCallback callback;
	  String name;
	  String value;
	  protected CSOperationFactory$11() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    Members op;
	    op = new Members(factory.dispatcher, factory.httpUtils, factory.configuration.getProperty("defaultServer"), null, 
	      null, shareUid);
	    // The name and value strings are passed as given, and the trailing argument is always
	    // null.
	    return op.addMember(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken,
	      name, value, null, factory.getMediaType());
	  }

	}
