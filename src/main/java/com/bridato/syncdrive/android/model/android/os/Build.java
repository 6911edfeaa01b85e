package com.bridato.syncdrive.android.model.android.os;

import javax.inject.Inject;

/**
 * Injectable access to android.os.Build, so that users of it can be given another one.
 */
public class Build {

    @Inject
    public Build() {
    }

    public static Version getVersion() {
        return new Version();
    }

    /** The values of android.os.Build.VERSION. */
    public static class Version {

        public String getRelease() {
            return android.os.Build.VERSION.RELEASE;
        }

        public int getSdkInt() {
            return android.os.Build.VERSION.SDK_INT;
        }
    }
}
