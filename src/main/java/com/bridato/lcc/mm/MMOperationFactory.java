/*
 * Builds message-store operations against the configured default server. Each factory method
 * returns a RESTLCCOperation whose createRESTOperation is called only when the operation runs, so
 * the access token and server URI are read at that moment, not when the operation is built. Every
 * request goes through the dispatcher made in the constructor, sends mediaTypes[0] and passes no
 * extra headers.
 */
package com.bridato.lcc.mm;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.kobjects.isodate.IsoDate;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.RESTLCCOperation;
import com.bridato.lcc.mm.model.Errors;
import com.bridato.lcc.mm.model.MMObject;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Date;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates the operations of the message store service at the configured "defaultServer": import,
 * list (paged), delete and counts of messages. params is handed to the HttpManager as its extras
 * (extra headers such as a transaction id).
 */
public class MMOperationFactory {

    /**
     * The one media type; every request sends mediaTypes[0].
     */
    private static final String[] mediaTypes = {"application/vnd.bridato.mm-1.0+xml"};
    private final Configuration configuration;
    private final RESTDispatcher dispatcher;
    private final HttpUtils httpUtils;
    private final Log log;
    /** The user's access token, sent with each request; set before each attempt. */
    private volatile String accessToken;

    public MMOperationFactory(Platform platform, Configuration configuration, String username, String password) {
        this.configuration = configuration;
        this.log = platform.getLog();
        log.verbose("MMOperationFactory", "MMOperationFactory constructor");
        try {
            dispatcher = new RESTDispatcher(platform.getHttpManager(), new LCCObject[] {new MMObject()}, Errors.class,
                    platform.getXmlPullParserFactory("xml"), mediaTypes, "http://mm.bridato.com/ns/1.0", log);
        } catch (XmlPullParserException e) {
            // Wraps the parser error in an unchecked exception carrying only its message, so a
            // factory never exists without a dispatcher.
            throw new RuntimeException(e.getMessage());
        }
        httpUtils = new HttpUtils(platform);
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Joins the configured server and a relative path such as messages/counts; no placeholders are
     * filled, so path must be complete.
     */
    private String uri(String path) {
        UriBuilder builder = new UriBuilder(httpUtils);
        builder.addPathSegment(configuration.getProperty("defaultServer"));
        builder.addPathSegment(path);
        return builder.buildUri(null, null);
    }

    public final LCCOperation createImportOperation(final Messages messages, final Object params, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                return dispatcher.post(false, messages, null, uri("messages/import"), null, mediaTypes[0], accessToken, params, this);
            }
        };
    }

    public final LCCOperation createDeleteOperation(final String[] ids, final Object params, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // One id pair per id, in array order: {"a","b"} gives id=a then id=b. An empty
                // array gives an empty query; a null array throws a NullPointerException when the
                // operation runs, not when it is created.
                KeyValuePair[] query = new KeyValuePair[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    query[i] = new KeyValuePair("id", ids[i]);
                }
                return dispatcher.delete(false, query, uri("messages"), null, mediaTypes[0], accessToken, params, this);
            }
        };
    }

    /**
     * The first page of the messages of the given types between since and until (null for no
     * bound), sorted by date in the given order ("asc" or "desc").
     */
    public final LCCOperation createListOperation(final int limit, final String[] types, final Date until,
            final Date since, final String order, final Object params, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // The query is collected in a Vector because its length depends on how many types
                // and bounds are given, then copied into an array.
                Vector v = new Vector();
                // limit is always sent. Example: limit 20, types {"x","y"}, since set, until null
                // and order "desc" give limit, type, type, since, order: five pairs in that order.
                v.addElement(new KeyValuePair("limit", Integer.toString(limit)));
                // A null types array adds no type pairs.
                for (int i = 0; types != null && i < types.length; i++) {
                    v.addElement(new KeyValuePair("type", types[i]));
                }
                // Dates are written with IsoDate in its DATE_TIME form.
                if (since != null) v.addElement(new KeyValuePair("since", IsoDate.dateToString(since, IsoDate.DATE_TIME)));
                if (until != null) v.addElement(new KeyValuePair("until", IsoDate.dateToString(until, IsoDate.DATE_TIME)));
                if (order != null) v.addElement(new KeyValuePair("order", order));
                KeyValuePair[] query = new KeyValuePair[v.size()];
                v.copyInto(query);
                return dispatcher.get(false, query, uri("messages"), null, mediaTypes[0], accessToken, params, this);
            }
        };
    }

    /**
     * The page a "next" link of an earlier page points to.
     */
    public final LCCOperation createNextPageOperation(final String url, final Object params, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // The URL is used as given; unlike the other operations, the configured server is
                // not put in front of it.
                return dispatcher.get(false, null, url, null, mediaTypes[0], accessToken, params, this);
            }
        };
    }

    public final LCCOperation createCountsOperation(final Object params, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // No query: the counts path alone.
                return dispatcher.get(false, null, uri("messages/counts"), null, mediaTypes[0], accessToken, params, this);
            }
        };
    }
}
