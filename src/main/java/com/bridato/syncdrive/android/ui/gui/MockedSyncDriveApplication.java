/*
 * An empty Application subclass that adds no behaviour to the platform Application.
 */
package com.bridato.syncdrive.android.ui.gui;

import android.app.Application;

public class MockedSyncDriveApplication extends Application{
}
