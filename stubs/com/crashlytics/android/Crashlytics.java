// Stand-in for the Crashlytics crash reporting library, which is not served: only what the app calls.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Stand-in: the crash reporting kit; collects nothing. */
public class Crashlytics extends Kit {
}
