// Stand-in for the Fabric crash reporting library, which is not served: only what the app calls.
package io.fabric.sdk.android;

/** Stand-in: a library that Fabric starts. */
public abstract class Kit {
}
