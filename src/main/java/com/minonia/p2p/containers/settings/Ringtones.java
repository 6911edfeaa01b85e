/*
 * Listable of Ringtone settings; the type argument is its only tie to Ringtone.
 */
package com.minonia.p2p.containers.settings;

public class Ringtones implements Settings$Listable<Ringtone> {

}
