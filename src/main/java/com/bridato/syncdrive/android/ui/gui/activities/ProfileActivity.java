package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * The user's own profile as the contacts launcher opens it (ActivityLauncher.launchProfileView):
 * the profile settings screen.
 */
public class ProfileActivity extends ProfileSettings {
}
