// Stand-in for Google Play services (common), which is not served here: only the members the app
// calls.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final boolean success;

    public ConnectionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
