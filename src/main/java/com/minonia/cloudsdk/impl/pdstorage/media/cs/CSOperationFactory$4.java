package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.ShareUid;
import com.bridato.rest.RESTOperation;

/**
 * Operation that fetches one share by its uid.
 */
class CSOperationFactory$4 extends CSOperationFactory$CSLCCOperation {
	
	final Object requestTag;
	
	final LCCCallback callback;

	final String shareUid;

	CSOperationFactory$4(CSOperationFactory factory,
									LCCCallback callback,
	                                String shareUid,
	                                Object requestTag,
	                                LCCCallback callback2) {
		super(factory, callback);
		this.shareUid = shareUid;
		this.requestTag = requestTag;
		this.callback = callback2;
	}

	/**
	 * The share uid goes to the ShareUid constructor, not to the call arguments. The rest follows
	 * the other operations: the "defaultServer" value, the current token and no redirects.
	 */
	@Override
	public final RESTOperation createRestOperation() {

        ShareUid op = new ShareUid(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null,
    		shareUid);

        boolean followRedirects = false;

        return op.getShare(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            null,
            CSOperationFactory.getMediaType());
	}

}
