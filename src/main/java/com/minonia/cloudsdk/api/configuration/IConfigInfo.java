package com.minonia.cloudsdk.api.configuration;

import android.net.Uri;

import java.util.List;

/**
 * Values of the retrieved configuration. A key the configuration does not hold gives null.
 */
public interface IConfigInfo {

    Object getValue(EConfigInfoKey key);

    Object getValue(String key);

    List<?> getListOfValues(EConfigInfoKey key);

    Integer getIntValue(EConfigInfoKey key);

    Long getLongValue(EConfigInfoKey key);

    Float getFloatValue(EConfigInfoKey key);

    Boolean getBooleanValue(EConfigInfoKey key);

    String getStringValue(EConfigInfoKey key);

    Uri getUriValue(EConfigInfoKey key);
}
