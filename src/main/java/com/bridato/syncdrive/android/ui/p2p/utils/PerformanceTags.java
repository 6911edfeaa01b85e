/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

public class PerformanceTags {
}
