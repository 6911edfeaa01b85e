/*
 * A FileFilter that applies the browser's per-entry tests: scannable directories, and files with a
 * configured extension that lie outside storage roots and, when requested, are not documents.
 * HandsetFileBrowser uses it for its fallback listing when a plain listing runs out of memory.
 */
package com.minonia.storage;

import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;
import com.minonia.storage.configuration.PathsConfig;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter accepting scannable directories and files with a known extension.
 */
class HandsetFileFilterImpl implements FileFilter {

  private final PathsConfig pathsConfig;
  private final boolean excludeDocuments;
  private final HandsetFileBrowser browser;
  private final ExcludePathsHelper excludeHelper;

  public HandsetFileFilterImpl(final PathsConfig pathsConfig,
      final boolean excludeDocuments,
      final HandsetFileBrowser browser,
      final ExcludePathsHelper excludeHelper) {
    this.pathsConfig = pathsConfig;
    this.excludeDocuments = excludeDocuments;
    this.browser = browser;
    this.excludeHelper = excludeHelper;
  }


  /**
   * The extension is taken from the full path, not the name. A dotless file in a dotted directory,
   * such as /sdcard/dir.v2/readme, gives "v2/readme" and is rejected.
   */
  @Override
  public boolean accept(final File file) {
    boolean accept = false;
    if (file.isDirectory()) {
      accept = HandsetFileBrowser.isScannableDirectory(file);
    } else {
      final String path = file.getAbsolutePath();
      if (!path.contains("/.")) {
        final String ending = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (browser.hasExtension(ending)
          && !excludeHelper.isInStorageRoot(path, pathsConfig.getStorageRootPaths())
          && (!excludeDocuments || !excludeHelper.shouldExclude(path, ContentType.DOCUMENTS, pathsConfig))) {
          return true;
        }
      }
    }
    return accept;
  }
}
