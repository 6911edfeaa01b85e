/*
 * Filters directory listings for the browser's document walk, which falls back to it when
 * listFiles runs out of memory. It reads the browser's extension map, storage-path check,
 * exclusion helper and paths config, so the map must already be built.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;

import java.io.File;
import java.io.FileFilter;

class LocalDocumentsBrowser$FileFilterImpl implements FileFilter {
    final LocalDocumentsBrowser browser;

    LocalDocumentsBrowser$FileFilterImpl(LocalDocumentsBrowser localDocumentsBrowser) {
        this.browser = localDocumentsBrowser;
    }

    @Override
    public boolean accept(File file) {
        // Directories are judged by isScannable alone.
        if (file.isDirectory()) {
            return LocalDocumentsBrowser.isScannable(file);
        }
        String absolutePath = file.getAbsolutePath();
        // A file passes only when no path segment starts with a dot, the text after its last dot
        // ("pdf" for /sdcard/a.pdf) is a known extension, and it is neither in the storage path
        // nor excluded for documents.
        if (!absolutePath.contains("/.")) {
            String fileExtension = absolutePath.substring(absolutePath
                    .lastIndexOf(".") + 1, absolutePath.length());
            if (this.browser.extensions.containsKey(fileExtension)) {
                if (this.browser.syncUtils.isInStoragePath(absolutePath)
                        || (this.browser.excludePathsHelper != null
                        && this.browser.excludePathsHelper
                        .shouldExclude(absolutePath, ExcludePathsHelper.ContentType.DOCUMENTS, this.browser.pathsConfig))) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
}
