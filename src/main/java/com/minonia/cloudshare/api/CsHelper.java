/*
 * Assembles a CSOperationFactory whose platform and settings both come from one CsConfiguration
 * built from the given provider.
 */
package com.minonia.cloudshare.api;

import android.content.Context;

import com.bridato.lcc.cs.CSOperationFactory;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.auth.atp.AtpPlatform;
import com.minonia.util.Log;

public class CsHelper
{
    public CsHelper() {
        super();
    }

    /**
     * The Android platform is wrapped in an AtpPlatform with the authentication provider, and the
     * same configuration instance goes to both the platform and the factory; the factory's last
     * two arguments are null.
     */
    public static CSOperationFactory createOperationFactory(final Log log, final Context context, final AuthenticationConfigurationProvider authenticationConfigurationProvider, final CsConfigurationProvider csConfigurationProvider) {
        final CsConfiguration csConfiguration = new CsConfiguration(log, csConfigurationProvider);
        return new CSOperationFactory(new AtpPlatform(log, AndroidPlatformFactory.createPlatform(context, csConfiguration), authenticationConfigurationProvider), csConfiguration, null, null);
    }
}
