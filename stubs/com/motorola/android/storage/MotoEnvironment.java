package com.motorola.android.storage;

import java.io.File;

/**
 * Stand-in for the vendor storage library found only on some handsets (not served by any
 * repository). It reports no alternate storage, so the generic storage probe is used.
 */
public class MotoEnvironment {
    public File getExternalAltStorageDirectory() {
        return null;
    }

    public String getExternalAltStorageState() {
        return null;
    }
}
