/*
 * Checks that notifyObservers calls notifyObserver once per distinct observer. An observer removed
 * during a pass still gets that pass but not the next one.
 */
package com.vallevel.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AbstractObserverListTest {

    private final List<String> delivered = new ArrayList<String>();

    /**
     * Records each delivery as observer:state, and delivering to a removes b from inside the pass.
     */
    private final AbstractObserverList list = new AbstractObserverList() {
        @Override
        public void notifyObserver(Object observer, Object state, Map<? extends Object, Object> map) {
            delivered.add(observer + ":" + state);
            if ("a".equals(observer)) {
                removeObserver("b");
            }
        }
    };

    @Test
    public void deliversOnceToEachObserverEvenWhenRemovedDuringThePass() {
        list.add("a");
        // a is added twice, yet the expected output has a single a:S1, so a duplicate gets one
        // delivery.
        list.add("a");
        list.addObserver("b");
        list.notifyObservers("S1", Collections.emptyMap());
        assertEquals("[a:S1, b:S1]", delivered.toString());
        delivered.clear();
        // A null map is accepted here.
        list.notifyObservers("S2", null);
        assertEquals("[a:S2]", delivered.toString());
        list.removeAllObservers();
        assertTrue(list.isEmpty());
    }
}
