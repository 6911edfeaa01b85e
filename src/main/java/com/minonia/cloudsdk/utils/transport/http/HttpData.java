package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base data container for HTTP requests and responses.
 */
public abstract class HttpData {

    private final Converter converter;

    /**
     * Header elements in insertion order; duplicate names are kept.
     */
    private final List<HttpElement> elements = new ArrayList<HttpElement>();
    private final List<String> headersToRemove = new ArrayList<String>();

    private int statusCode;
    private String reasonPhrase;

    /**
     * Status code starts at 0 and the reason phrase as empty until a response sets them.
     */
    protected HttpData(final Converter converter) {
        this.converter = converter;
        statusCode = 0;
        reasonPhrase = "";
    }

    /** @return list of HttpElements. */
    public final List<HttpElement> getElements() {
        // Returns the internal list itself, so callers that add to or remove from it change this
        // object.
        return elements;
    }

    /**
     * Adds a name value pair to the list of elements.
     * 
     * @param name
     *            for the header value.
     * @param value
     *            the value for the parameter.
     */
    public final void addElement(final String name, final String value) {
        elements.add(new HttpElement(name, value));
    }

    /**
     * Header to be removed from the request.
     * 
     * @param header name of the header to be removed from the request.
     */
    public final void addHeaderToRemove(final String header) {
        headersToRemove.add(header);
    }

    /** @return list of header names to remove from a request header. */
    public final List<String> getHeadersToRemove() {
        // The internal list is returned, so later additions are seen by holders of the list.
        return headersToRemove;
    }

    /**
     * Sets the HTTP Status Code for the Response.
     * 
     * @param _statusCode
     *            the HTTP Status Code to Set.
     */
    public final void setStatusCode(final int _statusCode) {
        this.statusCode = _statusCode;
    }

    /** @return The Status Code returned from the HTTP Server. */
    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the HTTP Reason Phrase for the Response.
     * 
     * @param _reasonPhrase
     *            the HTTP Reason Phrase to Set.
     */
    public final void setReasonPhrase(final String _reasonPhrase) {
        this.reasonPhrase = _reasonPhrase;
    }

    /** @return The Reason Phrase from the HTTP Server. */
    public final String getReasonPhrase() {
        return reasonPhrase;
    }

}
