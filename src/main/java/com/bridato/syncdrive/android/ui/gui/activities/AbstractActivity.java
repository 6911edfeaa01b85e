package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * Base of the app's plain screens (dialog-like screens, search): RootActivity's injection and
 * app-wide handling, without BaseActivity's menus and navigation.
 */
public abstract class AbstractActivity extends RootActivity {
}
