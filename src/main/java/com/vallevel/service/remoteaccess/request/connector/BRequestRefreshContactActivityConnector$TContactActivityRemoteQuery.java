package com.vallevel.service.remoteaccess.request.connector;

/**
 * Answer to one query of the contact activity batch; contentRange is the number of contacts that
 * the query matched (the total of its Content-Range header).
 */
class BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery extends BAbstractRequestBatchConnector$TRemoteQuery {

    public int contentRange;

    BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery(BRequestRefreshContactActivityConnector connector, byte unused) {
    }
}
