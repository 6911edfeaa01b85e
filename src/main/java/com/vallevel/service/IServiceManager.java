package com.vallevel.service;

import android.content.Context;

/**
 * The service that runs the managers.
 */
public interface IServiceManager {

    Context getContext();

    /** The object another manager shares under the name, or null. */
    ShareObject getShareObject(String name);
}
