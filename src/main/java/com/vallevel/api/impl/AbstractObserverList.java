package com.vallevel.api.impl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of one API, to which its states are delivered.
 */
public abstract class AbstractObserverList {

    private final List<Object> observers = new CopyOnWriteArrayList<Object>();

    /** Delivers one state to one observer. */
    public abstract void notifyObserver(Object observer, Object state, Map<? extends Object, Object> map);

    /** Adds an observer; one already registered is not added twice. */
    public final void add(Object observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public final void addObserver(Object observer) {
        add(observer);
    }

    public final void remove(Object observer) {
        observers.remove(observer);
    }

    public final void removeObserver(Object observer) {
        remove(observer);
    }

    public final void removeAllObservers() {
        observers.clear();
    }

    public final void clear() {
        observers.clear();
    }

    public final boolean isEmpty() {
        return observers.isEmpty();
    }

    /**
     * Delivers the state to every observer. The list may change during the pass: the pass goes
     * over the observers registered when it began.
     */
    @SuppressWarnings("unchecked")
    public final void notifyObservers(Object state, Map<?, ?> map) {
        for (Object observer : observers) {
            notifyObserver(observer, state, (Map<? extends Object, Object>) map);
        }
    }
}
