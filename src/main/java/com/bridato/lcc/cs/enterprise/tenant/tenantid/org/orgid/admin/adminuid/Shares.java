/*
 * Builds the request for the shares an enterprise administrator can see: a GET to the
 * administrator's shares path under the given server, with the tenant, organisation and
 * administrator ids filled into the path template and the filters, date range, sort and count sent
 * as query parameters.
 */
package com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResource;

/**
 * The shares an enterprise administrator sees: GET with filters and sort order.
 */
public class Shares extends RESTResource {

    public Shares(RESTDispatcher dispatcher, HttpUtils httpUtils, String server, String consumerKey,
            String consumerSecret, String tenantId, String orgId, String adminUid) {
        // Each placeholder name is given just before its value, in the order the template lists
        // them.
        super(dispatcher, httpUtils, server, consumerKey, consumerSecret, "enterprise/tenant/{tenantId}/org/{orgId}/admin/{adminUid}/shares", "tenantId", tenantId, "orgId", orgId, "adminUid", adminUid);
    }

    public final RESTOperation listShares(boolean async, Object context, RESTCallback callback, String token, String shareName, String shareType, String recipient, String sender, String startDate, String endDate, String sortField, String sortOrder, String count,
            String mediaType) {
        // Every filter goes in as a string under the name the server reads; count is a string too,
        // not a number.
        return request("GET", async, context, callback, token, pairs("shareName", shareName, "shareType", shareType, "recipient", recipient, "sender", sender, "startDate", startDate, "endDate", endDate, "sortField", sortField, "sortOrder", sortOrder, "count", count), null, mediaType);
    }
}
