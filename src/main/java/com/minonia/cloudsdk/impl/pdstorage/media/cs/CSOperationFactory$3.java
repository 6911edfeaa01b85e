package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.cs.Shares;
import com.bridato.rest.RESTOperation;

import java.util.Date;

/**
 * Operation that lists shares. Every filter, date and limit may be null.
 */
class CSOperationFactory$3 extends CSOperationFactory$CSLCCOperation {
	
	final Date startDate;
	
	final Date endDate;
	
	final Object requestTag;
	
	final LCCCallback callback;

	final String userUid;
	
	final String groupUid;
	
	final String filter;
	
	final Integer limit;

	CSOperationFactory$3(CSOperationFactory factory,
									com.bridato.lcc.LCCCallback callback,
	                                Object requestTag,
	                                LCCCallback callback2,
	                                String userUid,
	                                String groupUid,
	                                String filter,
	                                Date startDate, 
									Date endDate, 
									Integer limit) {
		super(factory, callback);
		this.requestTag = requestTag;
		this.callback = callback2;
		this.userUid = userUid;
		this.groupUid = groupUid;
		this.filter = filter;
		this.startDate = startDate;
		this.endDate = endDate;
		this.limit = limit;
	}

	/**
	 * A null date is passed as null. Any other date is formatted with dateFormatPattern. The limit
	 * is sent as its decimal string, so 25 becomes "25", and a null limit stays null. Redirects
	 * are not followed.
	 */
	@Override
	public final RESTOperation createRestOperation() {

        Shares op = new Shares(factory.dispatcher, factory.httpUtils,
        		factory.configuration.getProperty("defaultServer"),
            null,
            null);

        boolean followRedirects = false;

        return op.listShares(followRedirects,
        		requestTag,
            new CSOperationFactory$CSRESTCallback(factory, callback),
            factory.authToken,
            userUid,
            groupUid,
            filter,
            startDate == null ? null : factory.dateFormatter.format(startDate,
                            CSOperationFactory.dateFormatPattern),
            endDate == null ? null : factory.dateFormatter.format(endDate,
                            CSOperationFactory.dateFormatPattern),
            limit != null ? limit.toString() : null,
    		null,
    		CSOperationFactory.getMediaType());
	}

}
