/*
 * Empty generic marker interface that tags each settings collection with the element type it
 * lists.
 */
package com.minonia.p2p.containers.settings;

public interface Settings$Listable<T> {

}
