/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

public interface QuertDtoConstants {
}
