/*
 * Closes every tracked input stream and then every tracked output stream through one injected
 * singleton. On the AFTER_2_0_VERSION platform configuration it then looks up
 * MediaStore.Images.Thumbnails.cancelThumbnailRequest(ContentResolver, long) by reflection.
 */
package com.bridato.syncdrive.android.model.gui.sdcardclient;

import android.content.ContentResolver;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.configuration.AndroidVersion;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CloseAllStreams {

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final StreamInputCollection inputStreams;
    private final StreamOutputCollection outputStreams;

    @Inject
    public CloseAllStreams(Log log, ApiConfigManager apiConfigManager,
            StreamInputCollection inputStreams, StreamOutputCollection outputStreams) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.inputStreams = inputStreams;
        this.outputStreams = outputStreams;
    }

    public final void closeAll() {
        // Input streams are closed before output streams. Both calls run ahead of the version
        // check, so they happen on every configuration.
        inputStreams.closeAll();
        outputStreams.closeAll();
        // Any other configuration skips the reflection step entirely.
        if (apiConfigManager.getAndroidVersion() == AndroidVersion.AFTER_2_0_VERSION) {
            String methodName = "cancelThumbnailRequest";
            Class<?>[] parameterTypes = new Class[] {
                ContentResolver.class, long.class
            };
            try {
                // A missing method or a SecurityException is caught here, so neither of these
                // failures escapes from closeAll.
                MediaStore.Images.Thumbnails.class.getMethod(methodName, parameterTypes);
            } catch (SecurityException | NoSuchMethodException e) {
                // method is not available
            }
        }
    }

}
