package com.bridato.lcc.cs;

import com.bridato.lcc.LCCCallback;
import com.bridato.rest.RESTOperation;

/**
 * Lists the shares an enterprise administrator can see. The path is built from tenantId, orgId and
 * adminUid.
 */
class CSOperationFactory$24 extends CSOperationFactory$CSLCCOperation {
	 CSOperationFactory factory;
	 String tenantId;
	 String orgId;
	 String adminUid;
	 String shareName;
	 String shareType;
	 String recipient;
	 String sender;
	 /**
	  * The dates arrive already as strings and are not formatted here, unlike getShares.
	  */
	 String startDate;
	 String endDate;
	 String sortField;
	 String sortOrder;
	 Object context;
	 LCCCallback callback;
	 

	  protected CSOperationFactory$24() {
	    // The superclass receives a null factory and callback. This class uses its own fields.
	    super(null, null);
	  }

	  @Override
	  public final RESTOperation createRESTOperation() {
	    com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid.Shares op;
	    op = 
	      new com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid.Shares(factory.dispatcher, factory.httpUtils, 
	      factory.configuration.getProperty("defaultServer"), null, null, tenantId, orgId, adminUid);
	    // The filter and sort strings go out in the order they are declared. The argument before
	    // the media type is always null.
	    return op.listShares(false, context, new CSOperationFactory$CSRESTCallback(factory, callback), factory.authToken, shareName, shareType, 
	      recipient, sender, startDate, endDate, sortField, sortOrder, null, factory.getMediaType());
	  }

}
