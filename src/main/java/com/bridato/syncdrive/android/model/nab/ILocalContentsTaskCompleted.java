package com.bridato.syncdrive.android.model.nab;

import java.util.HashMap;

/**
 * Receives the sizes of the handset's contents, keyed by data class ("PHOTOS", "CALL_LOGS", ...).
 */
public interface ILocalContentsTaskCompleted {

    void onTaskCompleted(HashMap<String, Long> sizes);
}
