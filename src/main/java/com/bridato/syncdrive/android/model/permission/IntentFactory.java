package com.bridato.syncdrive.android.model.permission;

import android.content.Intent;

import javax.inject.Inject;

/** Makes the intents of the permission code, so that tests can replace them. */
public class IntentFactory {

    @Inject
    public IntentFactory() {
    }

    public static Intent createIntent() {
        return new Intent();
    }
}
