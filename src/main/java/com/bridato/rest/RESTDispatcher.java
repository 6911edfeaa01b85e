/*
 * Sends one service's requests through an HttpManager and turns each answer into a RESTCallback
 * outcome. Every public request method wraps the callback in a Handler and wraps the HttpManager's
 * operation in a RESTOperation. The LCCObject overloads first render the object with toXml, then
 * send the bytes. Handler.onResponse decides from the Content-Type whether a body is model data,
 * parses it with fromXml through a DataModelSerializer, and chooses onSuccess or onError by
 * status. Writing and parsing both draw on the shared parserFactory.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.serialization.DataModelSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends the requests of one service through an HttpManager. Answers whose Content-Type is one of
 * the service's XML media types are read into its data model (objects describes the root elements
 * of each namespace); other answers reach the callback as a stream. A status of 400 or more
 * becomes a RESTException holding the parsed error body, or the raw body.
 */
public class RESTDispatcher {

    private final HttpManager httpManager;
    /**
     * Root element descriptions given to every DataModelSerializer this dispatcher creates, for
     * both writing and reading.
     */
    private final LCCObject[] objects;
    /**
     * When not null, a parsed error body is kept only if it is an instance of this class;
     * otherwise the raw bytes are passed on.
     */
    private final Class errorsClass;
    private final XmlPullParserFactory parserFactory;
    /**
     * Content types whose bodies are parsed, compared ignoring case and parameters; may be null.
     */
    private final String[] mediaTypes;
    /**
     * Handed to readObject as its last argument for every document read.
     */
    private final String namespace;
    private final Log log;

    public RESTDispatcher(HttpManager httpManager, LCCObject[] objects, Class errorsClass,
            XmlPullParserFactory parserFactory, String[] mediaTypes, String namespace, Log log) {
        this.httpManager = httpManager;
        this.objects = objects;
        this.errorsClass = errorsClass;
        this.parserFactory = parserFactory;
        this.mediaTypes = mediaTypes;
        this.namespace = namespace;
        this.log = log;
    }

    public final RESTOperation get(boolean async, KeyValuePair[] params, String uri, KeyValuePair[] headers,
            String mediaType, String token, Object extras, RESTCallback callback) {
        // The Handler converts the raw HTTP outcome for callback; the returned operation is what
        // the caller runs or cancels.
        return new RESTOperation(httpManager.get(async, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation delete(boolean async, KeyValuePair[] params, String uri, KeyValuePair[] headers,
            String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.delete(async, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation head(boolean async, KeyValuePair[] params, String uri, KeyValuePair[] headers,
            String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.head(async, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    /**
     * POST with params as a form-encoded body.
     */
    public final RESTOperation post(boolean async, KeyValuePair[] params, String uri, KeyValuePair[] headers,
            String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.post(async, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation put(boolean async, KeyValuePair[] params, String uri, KeyValuePair[] headers,
            String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.put(async, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation post(boolean async, InputStream body, int length, String bodyType, KeyValuePair[] params,
            String uri, KeyValuePair[] headers, String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.post(async, body, length, bodyType, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation put(boolean async, InputStream body, int length, String bodyType, KeyValuePair[] params,
            String uri, KeyValuePair[] headers, String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.put(async, body, length, bodyType, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation post(boolean async, byte[] body, String bodyType, KeyValuePair[] params, String uri,
            KeyValuePair[] headers, String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.post(async, body, bodyType, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    public final RESTOperation put(boolean async, byte[] body, String bodyType, KeyValuePair[] params, String uri,
            KeyValuePair[] headers, String mediaType, String token, Object extras, RESTCallback callback) {
        return new RESTOperation(httpManager.put(async, body, bodyType, params, uri, headers, mediaType, token, extras, new Handler(callback)));
    }

    /**
     * POST of a model object, written as XML of the given media type.
     */
    public final RESTOperation post(boolean async, LCCObject body, KeyValuePair[] params, String uri,
            KeyValuePair[] headers, String mediaType, String token, Object extras, RESTCallback callback) {
        // The XML bytes go through the byte[] overload, with mediaType given both as bodyType and
        // as the mediaType argument.
        return post(async, toXml(body), mediaType, params, uri, headers, mediaType, token, extras, callback);
    }

    /**
     * PUT of a model object, written as XML of the given media type.
     */
    public final RESTOperation put(boolean async, LCCObject body, KeyValuePair[] params, String uri,
            KeyValuePair[] headers, String mediaType, String token, Object extras, RESTCallback callback) {
        // Same path as the POST above, through the byte[] PUT overload.
        return put(async, toXml(body), mediaType, params, uri, headers, mediaType, token, extras, callback);
    }

    /**
     * The XML document of a model object, its namespace being the default one.
     */
    public final byte[] toXml(LCCObject object) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A serializer is made for each call rather than kept in a field.
            XmlSerializer writer = parserFactory.newSerializer();
            writer.setOutput(out, "UTF-8");
            writer.startDocument("UTF-8", null);
            // Binding the empty prefix to the object's namespace makes its elements come out
            // unprefixed.
            writer.setPrefix("", object.getNamespace());
            new DataModelSerializer(objects, log).writeObject(writer, object, null);
            writer.endDocument();
            writer.flush();
            return out.toByteArray();
        } catch (IOException e) {
            // Both checked failures become unchecked and keep only the message; the cause is not
            // attached.
            throw new IllegalStateException(e.getMessage());
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Reads one XML document into the data model.
     */
    public final Object fromXml(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = parserFactory.newPullParser();
        // Namespace processing must be on so that getNamespace and getName below report the root
        // element's namespace URI and local name.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        // Skips the prolog and whitespace to the root start tag; a document without one makes
        // nextTag throw XmlPullParserException.
        parser.nextTag();
        // readObject gets the root element's namespace and name, plus the dispatcher's namespace.
        return new DataModelSerializer(objects, log).readObject(parser, null, parser.getNamespace(), parser.getName(), namespace);
    }

    private boolean isModelType(String contentType) {
        // Without a parser factory or a Content-Type header, no body is treated as model data, so
        // it stays a stream.
        if (parserFactory == null || contentType == null) {
            return false;
        }
        // Parameters are dropped first: "application/xml; charset=UTF-8" becomes "application/xml"
        // before matching.
        String type = contentType.split(";")[0].trim();
        for (int i = 0; mediaTypes != null && i < mediaTypes.length; i++) {
            if (type.equalsIgnoreCase(mediaTypes[i])) {
                return true;
            }
        }
        // Types outside the list still match when they end in /xml or +xml, such as
        // application/atom+xml; text/html does not unless it is listed.
        return type.endsWith("/xml") || type.endsWith("+xml");
    }

    /**
     * Returns the first header whose name matches ignoring case, or null when there is none or
     * headers is null.
     */
    static String header(KeyValuePair[] headers, String name) {
        for (int i = 0; headers != null && i < headers.length; i++) {
            if (headers[i].getKey().equalsIgnoreCase(name)) {
                return headers[i].getValue();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1; the stream is not closed here.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Turns one HTTP answer into the RESTCallback's outcome.
     */
    private final class Handler implements HttpCallback {

        private final RESTCallback callback;

        Handler(RESTCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(int statusCode, KeyValuePair[] headers, InputStream body, Object extras) {
            // Computed once, for both the success and the error path.
            boolean model = isModelType(header(headers, "Content-Type"));
            if (statusCode < 400) {
                Object result = null;
                // A model body is parsed up front; other bodies, or a null body, pass through
                // unread.
                if (body != null && model) {
                    try {
                        result = fromXml(body);
                    } catch (Exception e) {
                        log.logError("RESTDispatcher", "unreadable answer: " + e.getMessage(), e);
                        // A parse failure reaches the callback as that exception itself, not as a
                        // RESTException, and onSuccess is never called.
                        callback.onError(e);
                        return;
                    }
                    // The body has been handed to the parser, so the response carries only the
                    // result.
                    body = null;
                }
                // For example, status 204 with no body gives a response whose result and stream
                // are both null.
                callback.onSuccess(new RESTResponse(statusCode, headers, result, body));
                return;
            }
            LCCObject errors = null;
            InputStream raw = null;
            if (body != null) {
                try {
                    // The whole body is buffered so it can be tried as XML and still be offered
                    // raw if parsing fails.
                    byte[] data = readAll(body);
                    // An empty error body skips parsing and ends up as an empty raw stream.
                    if (model && data.length > 0) {
                        try {
                            Object o = fromXml(new ByteArrayInputStream(data));
                            // With errorsClass null, any parsed root is cast; a root that is not
                            // an LCCObject throws ClassCastException, which is caught below and
                            // leaves errors null.
                            if (errorsClass == null || errorsClass.isInstance(o)) {
                                errors = (LCCObject) o;
                            }
                        } catch (Exception e) {
                            log.warning("RESTDispatcher", "unreadable error body: " + e.getMessage());
                        }
                    }
                    // Once the body has been read, exactly one of errors and raw is set.
                    if (errors == null) {
                        raw = new ByteArrayInputStream(data);
                    }
                } catch (IOException e) {
                    // A read failure leaves both errors and raw null, but the error status is
                    // still reported.
                    log.warning("RESTDispatcher", "error body lost: " + e.getMessage());
                }
            }
            // A null message makes RESTException use "HTTP status " plus the code, for example
            // "HTTP status 404".
            callback.onError(new RESTException(statusCode, headers, errors, raw, null));
        }

        @Override
        public void onError(Throwable t, Object extras) {
            // Transport failures pass through unchanged; extras is not forwarded.
            callback.onError(t);
        }
    }
}
