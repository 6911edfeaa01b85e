/*
 * Declares a helper class with no fields or methods.
 */
package com.minonia.p2p.helpers;

public class Utils {
}
