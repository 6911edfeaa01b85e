package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * After a failed call the sync toggle shows the stored status again.
 */
class ProfileSettings$6 implements Runnable {

    final ProfileSettings settings;

    ProfileSettings$6(final ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.syncToggle.setChecked(settings.mNabUtil.isBuddySyncStatusOn());
    }
}
