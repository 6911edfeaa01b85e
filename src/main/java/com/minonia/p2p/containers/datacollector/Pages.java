/*
 * Holds Page records keyed by string. propagate runs Base's hook first, then passes the same key
 * path on to every contained page.
 */
package com.minonia.p2p.containers.datacollector;

import java.util.HashMap;
import java.util.Map;

public class Pages extends Base {

    Map<String, Page> pages = new HashMap<String, Page>();


    @Override
    public final void propagate(final String keyPath) {
        super.propagate(keyPath);
        // HashMap gives no fixed iteration order, so pages receive the key path in an unspecified
        // order. An empty map makes this loop a no-op.
        for (Map.Entry<String, Page> entry : pages.entrySet()) {
            entry.getValue().propagate(keyPath);
        }
    }
}
