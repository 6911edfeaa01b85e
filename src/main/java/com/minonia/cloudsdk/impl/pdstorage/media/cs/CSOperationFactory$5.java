package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.shares.Count;
import com.bridato.rest.RESTOperation;

import java.util.Date;

/**
 * Operation that counts shares for a user, optionally narrowed by a filter and a date range.
 */
class CSOperationFactory$5 extends CSOperationFactory$CSLCCOperation {
	
	final Date startDate;
	
	final Date endDate;
	
	final Object requestTag;
	
	final LCCCallback callback;

	final String userUid;
	
	final String shareFilter;

	CSOperationFactory$5(CSOperationFactory factory,
									com.bridato.lcc.LCCCallback callback,
	                                Object requestTag,
	                                LCCCallback callback2,
	                                String userUid,
	                                String shareFilter,
	                                Date startDate, 
									Date endDate) {
		super(factory, callback);
		this.requestTag = requestTag;
		this.callback = callback2;
		this.userUid = userUid;
		this.shareFilter = shareFilter;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * The dates are formatted like the share list's: only when they are not null, with
	 * dateFormatPattern. Redirects are not followed. The response reaches the stored callback
	 * through a CSRESTCallback.
	 */
	@Override
	public final RESTOperation createRestOperation() {

        Count op = new Count(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null);

        boolean followRedirects = false;

        return op.getCount(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            userUid,
            shareFilter,
            startDate == null ? null : factory.dateFormatter.format(startDate,
                            CSOperationFactory.dateFormatPattern),
            endDate == null ? null : factory.dateFormatter.format(endDate,
                            CSOperationFactory.dateFormatPattern),
            null,
    		CSOperationFactory.getMediaType());
	}

}
