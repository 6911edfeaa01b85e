/*
 * SDK description: application identifier, version, supported data classes, and other values
 * looked up by string key.
 */
package com.minonia.cloudsdk.api;

import java.util.List;

public interface ISDKInfo {

    String getApplicationIdentifier();

    String getVersion();

    List<EDataClassKey> getSupportedDataClasses();

    Object getValue(String key);
}
