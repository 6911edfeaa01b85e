package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * The profile details of the account named by the "profilename" extra, as the contacts launcher
 * opens them (ActivityLauncher.launchProfileActivity): the profile detail screen.
 */
public class ProfileViewActivity extends ProfileDetailInformation {
}
