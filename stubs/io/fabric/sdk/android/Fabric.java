// Stand-in for the Fabric crash reporting library, which is not served: only what the app calls.
package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in: keeps the kits it was given; reports nothing anywhere. */
public final class Fabric {
    private static Fabric instance;
    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(context.getApplicationContext(), kits);
        }
        return instance;
    }
}
