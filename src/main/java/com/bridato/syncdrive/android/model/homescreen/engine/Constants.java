/*
 * Re-exposes the home screen constants to engine classes that implement this interface.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;

public interface Constants extends HomeScreenConstants {
}
