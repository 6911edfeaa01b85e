package com.vallevel.api;

import com.vallevel.api.sync.launcher.ServiceObserver;

/**
 * Basic functions of the SDK: following the life of its service.
 */
public interface ApiInstance {

    void registerServiceObserver(ServiceObserver observer) throws ApiException;

    void unregisterServiceObserver(ServiceObserver observer) throws ApiException;
}
