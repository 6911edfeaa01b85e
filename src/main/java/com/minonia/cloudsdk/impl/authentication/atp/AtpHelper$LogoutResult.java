/*
 * Records results exactly like the login callback, used for logout requests, and keeps a second
 * reference to the same helper.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

public class AtpHelper$LogoutResult extends AtpHelper$LoginResult {
    final AtpHelper helper3;

    protected AtpHelper$LogoutResult(AtpHelper paramAtpHelper) {
        super(paramAtpHelper);
        helper3 = paramAtpHelper;
    }
}
