/*
 * Builds each HttpRequestData with the one Converter given at construction, so all requests from
 * one factory share that Converter.
 */
package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.Converter;

public class HttpRequestDataFactoryImpl implements HttpRequestDataFactory {
    private final Converter converter;

    public HttpRequestDataFactoryImpl(final Converter converter) {
        this.converter = converter;
    }

    @Override
    public final HttpRequestData create(final String url) {
        return new HttpRequestData(converter, url);
    }
}
