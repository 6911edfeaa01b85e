package com.bridato.syncdrive.android.ui.util;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface CustomShareIntentDialog$ShareIntentDialogListener {
}
