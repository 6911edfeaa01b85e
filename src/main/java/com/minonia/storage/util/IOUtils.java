/*
 * Helpers for closing streams while ignoring errors, and for listing a directory by running "ls
 * -a". listFiles turns each output line into a File under the given path and keeps only files that
 * exist and pass the filter.
 */
package com.minonia.storage.util;

import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class IOUtils {
    /**
     * A null argument is skipped, and any IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null if the process could not start or the array could not be built. Otherwise it
     * returns the filtered files, which may be an empty array, or a partial one if reading threw
     * an error or ran out of memory.
     */
    public static File[] listFiles(Log log, String path, FileFilter fileFilter) {
        BufferedReader bufferedReader = null;
        Process process = null;
        List<File> fileList = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ls", "-a", path});
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            fileList = new ArrayList<>();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                File file;
                if (path == null || readLine == null) {
                    file = null;
                } else if (path.endsWith(File.separator)) {
                    file = new File(String.format("%s%s", new Object[]{path, readLine}));
                } else {
                    file = new File(String.format("%s%s%s", new Object[]{path, File.separator, readLine}));
                }
                // "ls -a" also prints "." and "..", which resolve to existing paths, so only the
                // filter can keep them out.
                if (file != null && file.exists() && fileFilter.accept(file)) {
                    fileList.add(file);
                }
            }
        } catch (OutOfMemoryError e) {
            // whatever was collected so far is still returned
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bufferedReader);
            // Runs after the reader is closed, and ends "ls" even if its output was not read to
            // the end.
            if (process != null) {
                process.destroy();
            }
        }
        if (fileList != null) {
            // At most two attempts: after an OutOfMemoryError it asks for garbage collection and
            // tries once more, then gives up and returns null.
            for (int i = 0; i < 2; i++) {
                try {
                    return fileList.toArray(new File[0]);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }
        }
        return null;
    }
}
