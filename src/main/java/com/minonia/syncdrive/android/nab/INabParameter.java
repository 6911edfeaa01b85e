package com.minonia.syncdrive.android.nab;

/**
 * The client headers (platform and identifier) sent with login and sync requests.
 */
public interface INabParameter {

    String getPlatformHeader();

    String getPlatform();

    String getIdentifierHeader();

    String getIdentifier();
}
