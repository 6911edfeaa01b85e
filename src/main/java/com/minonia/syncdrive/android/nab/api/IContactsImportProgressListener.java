package com.minonia.syncdrive.android.nab.api;

/**
 * Told of each contact sent while the SIM contacts are imported.
 */
public interface IContactsImportProgressListener {

    /**
     * @param total number of contacts to import
     * @param position position of the contact being sent
     * @param displayName name of that contact
     */
    void onProgress(long total, long position, String displayName);
}
