package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.auth.Refresh;
import com.bridato.rest.RESTOperation;

/**
 * Operation that exchanges a refresh token through the auth refresh request.
 */
class CSOperationFactory$2 extends CSOperationFactory$CSLCCOperation {
	
	final String refreshToken;
	
	final Object requestTag;
	
	final LCCCallback callback;

	CSOperationFactory$2(CSOperationFactory factory,
									com.bridato.lcc.LCCCallback callback,
	                                Object requestTag,
	                                LCCCallback callback2, 
									String refreshToken) {
		super(factory, callback);
		this.requestTag = requestTag;
		this.callback = callback2;
		this.refreshToken = refreshToken;
	}

	/**
	 * Built the same way as the auth operation. The current factory token is sent along with the
	 * refresh token, and redirects are not followed.
	 */
	@Override
	public final RESTOperation createRestOperation() {

        Refresh op = new Refresh(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null);

        boolean followRedirects = false;

        return op.refresh(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            refreshToken,
            CSOperationFactory.getMediaType());
	}

}
