/*
 * Listable of Bookmark settings, with no members beyond the marker interface.
 */
package com.minonia.p2p.containers.settings;

public class Bookmarks implements Settings$Listable<Bookmark> {

}
