/*
 * An empty interface that declares no constants, methods or nested types.
 */
package com.bridato.syncdrive.android.model.homescreen;

public interface HomeScreenConstants {
}
