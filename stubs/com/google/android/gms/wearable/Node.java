// Stand-in for Google Play services (wearable), which is not served here: only the members the
// app calls.
package com.google.android.gms.wearable;

public interface Node {
}
