/*
 * Declares a utility class with no fields or methods.
 */
package com.minonia.p2p.utilities;

public class Utilities {
}
