/*
 * Declares no methods, so an injected instance offers its callers nothing beyond its type.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

public interface DeletePlaylistTaskFactory {
}
