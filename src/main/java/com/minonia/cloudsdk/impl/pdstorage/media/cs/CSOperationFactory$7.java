package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.shareuid.Members;
import com.bridato.rest.RESTOperation;

/**
 * Operation that uses the same share members request as the Members model operation, but passes an
 * array of member uids instead of a model.
 */
class CSOperationFactory$7 extends CSOperationFactory$CSLCCOperation {
	
	final Object requestTag;
	
	final LCCCallback callback;

	final String shareUid;
	
	final String[] memberUids;

	CSOperationFactory$7(CSOperationFactory factory,
									LCCCallback callback,
	                                String shareUid,
	                                Object requestTag,
	                                LCCCallback callback2,
	                                String[] memberUids) {
		super(factory, callback);
		this.shareUid = shareUid;
		this.requestTag = requestTag;
		this.callback = callback2;
		this.memberUids = memberUids;
	}

	@Override
	public final RESTOperation createRestOperation() {

        // Members here is the request class from the shares.shareuid package, not the model class.
        Members op = new Members(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null,
    		shareUid);

        boolean followRedirects = false;

        return op.getMembers(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            memberUids,
            CSOperationFactory.getMediaType());
	}

}
