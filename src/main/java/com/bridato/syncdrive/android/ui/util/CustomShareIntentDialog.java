package com.bridato.syncdrive.android.ui.util;

/**
 * Declares no members, so it carries no state or behaviour.
 */
public class CustomShareIntentDialog {
}
