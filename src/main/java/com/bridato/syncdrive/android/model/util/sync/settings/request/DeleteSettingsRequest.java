/*
 * Declares a public class with no fields, constructors of its own or methods.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

public class DeleteSettingsRequest {
}
