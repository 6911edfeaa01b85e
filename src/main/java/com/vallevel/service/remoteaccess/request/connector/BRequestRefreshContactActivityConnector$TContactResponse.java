package com.vallevel.service.remoteaccess.request.connector;

/**
 * A contact of the icon query: where its icon is, the icon's etag, and when the contact changed.
 */
class BRequestRefreshContactActivityConnector$TContactResponse {

    public String iconUri;
    public String iconEtag;
    public String modificationDate;

    BRequestRefreshContactActivityConnector$TContactResponse(BRequestRefreshContactActivityConnector connector, byte unused) {
    }
}
