/*
 * Searches the external storage directory and then the phone storage directory for files whose
 * extension is in the configured list. It skips hidden paths, system directories, files in storage
 * roots, and optionally documents. collectFiles fills the shared extension map, resets the result
 * list, and runs scanDirectory once per storage root; each scan walks directories breadth first
 * through a queue. The phone scan is given the external storage path, so that directory and its
 * subtree are not listed a second time. hasMatchingFiles uses the same walk but returns from each
 * scan at its first hit, while findFiles collects every match.
 */
package com.minonia.storage;

import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper.ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HandsetFileBrowser {

  /**
   * Accepted extensions as keys; values are unused and always 1. collectFiles adds to it on each
   * call and never clears it, and HandsetFileFilterImpl reads it through hasExtension.
   */
  private final HashMap<String, Integer> extensions = new HashMap<String, Integer>();

  private ArrayList<File> foundFiles = null;
  /**
   * Directories still waiting to be listed; scanDirectory replaces it with a new queue on each
   * call.
   */
  private Queue<File> pendingDirs;

  private final Log log;
  private final Storage storage;
  private final DataStorage dataStorage;
  private final PathsConfig pathsConfig;
  private final ExcludePathsHelper excludePathsHelper;
  private final FileFactory fileFactory;

  /**
   * Polled before each directory entry; returning true ends the scan in progress, and the next
   * scan stops at its own first entry.
   */
  public interface CancelHandler {
    boolean isCancelled();
  };

  public HandsetFileBrowser(final Log log, final Storage storage, final DataStorage dataStorage,
      final PathsConfig pathsConfig, final ExcludePathsHelper excludePathsHelper, final FileFactory fileFactory) {
    this.log = log;
    this.storage = storage;
    this.dataStorage = dataStorage;
    this.pathsConfig = pathsConfig;
    this.excludePathsHelper = excludePathsHelper;
    this.fileFactory = fileFactory;
    // Loads the exclusion rules here, so the isInStorageRoot and shouldExclude calls made during
    // scans see them.
    this.excludePathsHelper.loadConfig(pathsConfig);
  }

  /**
   * Exact, case-sensitive key lookup, so "JPG" does not match a configured "jpg".
   */
  public final boolean hasExtension(final String extension) {
    return extensions.containsKey(extension);
  }

  /**
   * Any match counts, whichever storage it came from; a SecurityException during the walk is
   * reported as no match.
   */
  public final boolean hasMatchingFiles(final boolean excludeDocuments, final CancelHandler cancelHandler) {
    try {
      return collectFiles(excludeDocuments, true, cancelHandler).size() > 0;
    } catch (SecurityException e) {
      return false;
    }
  }

  public final ArrayList<File> findFiles(final boolean excludeDocuments, final CancelHandler cancelHandler) {
    return collectFiles(excludeDocuments, false, cancelHandler);
  }

  private ArrayList<File> collectFiles(final boolean excludeDocuments, final boolean earlyExit,
      final CancelHandler cancelHandler) {
    String externalStoragePath = null;
    final HashMap<String, Integer> extensionMap = extensions;
    // Splitting on commas without trimming: "mp3,jpg" gives "mp3" and "jpg", but "mp3, jpg" gives
    // "mp3" and " jpg".
    String[] exList = pathsConfig.getFileExtensions().split(",");
    for(String x : exList) {
    	extensionMap.put(x, 1);
    }
    extensions.put(" ", 1);

    // A new list each call, so a list returned earlier is not changed by later scans.
    foundFiles = new ArrayList<File>();

    if (dataStorage.isMounted("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
      externalStoragePath = storage.getExternalStorageDirectory("HandsetFileBrowser",
          HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
      // The external scan runs first and has nothing excluded.
      scanDirectory(fileFactory.createFile(externalStoragePath), excludeDocuments, null, earlyExit, cancelHandler);
    }
    // Each getPhoneStorageDirectory call runs a full storage detection, so this condition and the
    // argument below detect twice.
    if (storage.getPhoneStorageDirectory("HandsetFileBrowser",
        HandsetStorageDetectionReason.READ_ONLY_ACCESS) != null) {
      scanDirectory(
          fileFactory.createFile(storage.getPhoneStorageDirectory("HandsetFileBrowser",
              HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath()), excludeDocuments,
          externalStoragePath, earlyExit, cancelHandler);
    }

    // With earlyExit, the phone scan still runs after an external hit, so the list can hold up to
    // two files.
    return foundFiles;
  }

  private void scanDirectory(final File baseDirectory, final boolean excludeDocuments, final String exDir,
      final boolean earlyExit, final CancelHandler cancelHandler) {
    if (baseDirectory != null) {

      pendingDirs = new ConcurrentLinkedQueue<File>();

      // Null and empty are both treated as "no directory to skip".
      boolean hasExclude = exDir != null && exDir.length() != 0;

      File baseDir = baseDirectory;

      boolean loop = true;
      do {

        // The excluded directory is not listed, so its subtree is skipped
        if ((!hasExclude || !exDir.equals(baseDir.getAbsolutePath()))) {

          log.debug(this, baseDir.getAbsolutePath());

          File[] files;
          try {
            // listFiles returns null when the path is not a readable directory; that case is
            // handled below.
            files = baseDir.listFiles();
          } catch (OutOfMemoryError e) {
            // Fall back to a filtered listing when the plain listing runs out of memory
            files = IOUtils
                .listFiles(log, baseDir.getAbsolutePath(), new HandsetFileFilterImpl(pathsConfig, excludeDocuments, this,
                    excludePathsHelper));
          }

          if (files != null) {
            for (File file : files) {
              if (cancelHandler != null && cancelHandler.isCancelled()) {
                log.info(this, "cancelled while file in processing : " + baseDir);
                return;
              }

              if (file.isDirectory()) {
                if (isScannableDirectory(file)) {
                  // Subdirectories are queued rather than entered, which makes the walk breadth
                  // first.
                  pendingDirs.offer(file);
                }
              } else {
                final String path = file.getAbsolutePath();

                // Skips any file under a hidden component, e.g. /sdcard/.thumbs/a.jpg.
                if (!path.contains("/.")) {
                  final String name = file.getName();
                  // Text after the last dot: "song.mp3" gives "mp3", "a." gives "", and "README"
                  // (no dot, index -1) gives the whole name.
                  final String ending = name.substring(name.lastIndexOf(".") + 1, name.length());
                  if (hasExtension(ending)
                    && !excludePathsHelper.isInStorageRoot(path, pathsConfig.getStorageRootPaths())
                    && (!excludeDocuments || !excludePathsHelper.shouldExclude(path, ContentType.DOCUMENTS,
                        pathsConfig))) {
                    foundFiles.add(file);
                    if (earlyExit) {
                      log.debug(this, file);
                      return;
                    }
                  }
                }
              }
            }
          } else {
            // A null listing is logged, except for paths containing "/emmc".
            if (!baseDir.getAbsolutePath().contains("/emmc")) {
              log.info(this, baseDir.getPath() + " can't get files");
            }
          }
        }

        // Takes the next queued directory; the walk ends once the queue is empty after a directory
        // is processed.
        if (pendingDirs.size() > 0) {
          baseDir = pendingDirs.poll();
          if (pendingDirs.size() < 0) {
            loop = false;
          }
        } else {
          loop = false;
        }
      } while (loop);
    }
  }

  /**
   * Prefix tests are plain string tests, so "/system" is rejected as well because it starts with
   * "/sys". Both the scanner and the file filter use this check.
   */
  public static boolean isScannableDirectory(File directory) {
    final String path = directory.getAbsolutePath();
    return (path.length() != 0 && !path.startsWith("/sys") && !path.startsWith("/proc") && !path.startsWith("/dev") && !path
        .contains("/."));
  }
}
