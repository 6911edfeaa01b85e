package com.bridato.lcc.nm;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;

public class NMOperationFactory {
    String basePath;

    HttpUtils httpUtils;

    Configuration configuration;

    RESTDispatcher dispatcher;
    private String serviceUrl;

    /**
     * Passed to every Messenger that this factory's operations build, as its service URL.
     */
    public final String getServiceUrl() {
        return this.serviceUrl;
    }
}
