package com.att.android.digitallocker.upload;

public class UploadFilePathFilter {

    // only files under a DCIM directory are eligible for auto upload
    public static boolean shouldFileBeAutoUploaded(String filepath) {
        // Case-insensitive, so "/dcim/" also matches. A null path yields false.
        boolean uploadFile = (null != filepath) &&
                filepath.toUpperCase().contains("/DCIM/");
        return uploadFile;
    }
}
