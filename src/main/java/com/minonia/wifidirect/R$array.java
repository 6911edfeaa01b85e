/*
 * An empty resource holder class with no identifiers in it.
 */
package com.minonia.wifidirect;

public final class R$array {}
