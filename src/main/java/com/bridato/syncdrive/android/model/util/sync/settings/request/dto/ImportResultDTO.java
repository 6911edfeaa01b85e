/*
 * An import result entry that serializes exactly like BaseDTO.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request.dto;

public class ImportResultDTO extends BaseDTO {
}
