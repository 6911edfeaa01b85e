/*
 * Feeds a batch response to parseResponse and checks the per-query results and the contacts parsed
 * from one query's body. RESPONSE is a JSON array of answers, each with a name, a status, headers
 * and an optional body. The third answer puts status before name and carries BODY as a quoted JSON
 * string.
 */
package com.vallevel.service.remoteaccess.request.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

public class BRequestBatchParserTest {

    /**
     * Two contacts: the first has modificationDate before icon and has an icon etag, while the
     * second has icon first and no etag.
     */
    private static final String BODY = "{\"contacts\":{\"contact\":["
            + "{\"modificationDate\":\"m1\",\"icon\":{\"direct-uri\":\"u1\",\"etag\":\"i1\"}},"
            + "{\"icon\":{\"direct-uri\":\"u2\"},\"modificationDate\":\"m2\"}]}}";

    private static final String RESPONSE = "["
            + "{\"name\":\"qretrieveperiod1\",\"status\":200,\"headers\":[{\"name\":\"ETag\",\"value\":\"e1\"},"
            + "{\"name\":\"Content-Range\",\"value\":\"0-1/57\"},{\"name\":\"Date\",\"value\":\"d1\"}],\"body\":{}},"
            + "{\"name\":\"qretrieveperiod2\",\"status\":304,\"headers\":[]},"
            + "{\"status\":200,\"name\":\"qretrieve6\",\"headers\":[{\"name\":\"Content-Range\",\"value\":\"*/2\"}],"
            + "\"body\":" + org.json.JSONObject.quote(BODY) + "}]";

    @Test
    @SuppressWarnings("unchecked")
    public void batchAnswersBecomeQueriesAndContacts() throws Exception {
        BRequestRefreshContactActivityConnector connector = new BRequestRefreshContactActivityConnector();
        connector.parseResponse(new ByteArrayInputStream(RESPONSE.getBytes("UTF-8")));

        // Queries are keyed by their name field, one per array element.
        assertEquals(3, connector._remoteQueries.size());
        BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery first =
                (BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery) connector._remoteQueries.get("qretrieveperiod1");
        assertEquals(200, first.status);
        assertEquals(57, first.contentRange);
        assertEquals("e1", first.etag);
        assertEquals("d1", first.date);
        BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery second =
                (BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery) connector._remoteQueries.get("qretrieveperiod2");
        assertEquals(304, second.status);
        assertNull(second.etag);
        assertEquals(0, second.contentRange);
        BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery icons =
                (BRequestRefreshContactActivityConnector$TContactActivityRemoteQuery) connector._remoteQueries.get("qretrieve6");
        assertEquals(200, icons.status);
        assertEquals(2, icons.contentRange);

        // a body given as a JSON string is read too; a date after the icon still reaches its contact
        Field field = BRequestRefreshContactActivityConnector.class.getDeclaredField("contactResponses");
        field.setAccessible(true);
        List<BRequestRefreshContactActivityConnector$TContactResponse> contacts =
                (List<BRequestRefreshContactActivityConnector$TContactResponse>) field.get(connector);
        // Both contacts come back in array order, with their fields found in either key order. The
        // missing etag of the second contact stays null.
        assertEquals(2, contacts.size());
        assertEquals("u1", contacts.get(0).iconUri);
        assertEquals("i1", contacts.get(0).iconEtag);
        assertEquals("m1", contacts.get(0).modificationDate);
        assertEquals("u2", contacts.get(1).iconUri);
        assertNull(contacts.get(1).iconEtag);
        assertEquals("m2", contacts.get(1).modificationDate);
    }
}
