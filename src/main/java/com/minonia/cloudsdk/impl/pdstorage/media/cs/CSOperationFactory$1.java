package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.Auth;
import com.bridato.rest.RESTOperation;

/**
 * Operation for the auth request. It keeps the login details until run builds the request.
 */
class CSOperationFactory$1 extends CSOperationFactory$CSLCCOperation {
	
	final String accountId;
	
	final String loginName;
	
	final String deviceUid;
	
	final String appVersion;
	
	final Object requestTag;
	
	final LCCCallback callback;

	CSOperationFactory$1(CSOperationFactory factory,
									com.bridato.lcc.LCCCallback callback,
	                                Object requestTag,
	                                LCCCallback callback2, 
									String accountId, 
									String loginName, 
									String deviceUid, 
									String appVersion) {
		super(factory, callback);
		this.requestTag = requestTag;
		this.callback = callback2;
		this.accountId = accountId;
		this.loginName = loginName;
		this.deviceUid = deviceUid;
		this.appVersion = appVersion;
	}

	/**
	 * Builds a new Auth request on every call, against the server configured under
	 * "defaultServer". Redirects are not followed. The response goes to the stored callback
	 * through a CSRESTCallback.
	 */
	@Override
	public final RESTOperation createRestOperation() {

        Auth op = new Auth(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null);

        boolean followRedirects = false;

        return op.authenticate(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            accountId,
            loginName,
            deviceUid,
            appVersion,
            CSOperationFactory.getMediaType());
	}

}
