/*
 * File manager variant whose keys and items are built from a filename alone.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import java.io.File;

public interface IPDFileSettingsStorageManager extends IPDFileStorageManager {
    
    IPDFileKey createKey(String filename);
    IPDFileItem createItem(File localFile, String filename);
}
