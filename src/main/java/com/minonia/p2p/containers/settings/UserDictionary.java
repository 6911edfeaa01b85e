/*
 * Listable whose element type is Word; it declares nothing of its own.
 */
package com.minonia.p2p.containers.settings;

public class UserDictionary implements Settings$Listable<Word> {

}
