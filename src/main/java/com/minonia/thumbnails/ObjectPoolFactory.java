package com.minonia.thumbnails;

import com.minonia.util.Log;

import java.util.ArrayDeque;

/**
 * A named pool of reusable objects: acquire takes a kept object (null when none is kept), release
 * keeps one while the pool is below its capacity.
 */
class ObjectPoolFactory<T> {

    private final String name;
    private final ArrayDeque<T> items = new ArrayDeque<T>();
    private int capacity = 16;

    ObjectPoolFactory(String name) {
        this.name = name;
    }

    final synchronized void setCapacity(int capacity) {
        this.capacity = Math.max(0, capacity);
        while (items.size() > this.capacity) {
            items.pop();
        }
    }

    final void setMaxSize(int maxSize) {
        setCapacity(maxSize);
    }

    final synchronized T acquire(Log log) {
        return items.poll();
    }

    final synchronized void release(T item) {
        if (item != null && items.size() < capacity && !items.contains(item)) {
            items.push(item);
        }
    }

    final synchronized void clear(Log log) {
        items.clear();
    }

    @Override
    public String toString() {
        return name + "[" + items.size() + "/" + capacity + "]";
    }
}
