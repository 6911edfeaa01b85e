/*
 * A concrete AbstractAtpPlatform with no behaviour of its own, used to wrap a given Platform so
 * that its HTTP requests go through AtpHttpManager.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.platform.Platform;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.util.Log;

public class AtpPlatform extends AbstractAtpPlatform {
    public AtpPlatform(Log log, Platform platform,
            AuthenticationConfigurationProvider configProvider) {
        super(log, platform, configProvider);
    }
}
