/*
 * Listable of Wifi settings, declaring nothing beyond the interface.
 */
package com.minonia.p2p.containers.settings;

public class Wifis implements Settings$Listable<Wifi> {

}
