// Stand-in for the analytics library's tracking class, which is not served here: tracked states
// go nowhere. Only the members the app calls.
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
    }
}
