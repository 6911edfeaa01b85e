package com.minonia.thumbnails;

/** Marks objects that an ObjectPoolFactory keeps for reuse. */
interface Poolable<T> {
}
