package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.model.Members;
import com.bridato.rest.RESTOperation;

/**
 * Operation that sends a Members model for one share.
 */
class CSOperationFactory$6 extends CSOperationFactory$CSLCCOperation {
	
	final Object requestTag;
	
	final LCCCallback callback;

	final String shareUid;
	
	final Members members;

	CSOperationFactory$6(CSOperationFactory factory,
									LCCCallback callback,
	                                String shareUid,
	                                Object requestTag,
	                                LCCCallback callback2,
	                                Members members) {
		super(factory, callback);
		this.shareUid = shareUid;
		this.requestTag = requestTag;
		this.callback = callback2;
		this.members = members;
	}

	@Override
	public final RESTOperation createRestOperation() {

        // The request class is written fully qualified because it has the same simple name as the
        // imported Members model. The share uid goes to its constructor.
        com.bridato.lcc.cs.shares.shareuid.Members op = new com.bridato.lcc.cs.shares.shareuid.Members(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null,
    		shareUid);

        boolean followRedirects = false;

        return op.updateMembers(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            members,
            CSOperationFactory.getMediaType());
	}

}
