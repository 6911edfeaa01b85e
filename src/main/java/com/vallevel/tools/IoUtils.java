/*
 * Copies one stream into another through an 8 KB buffer, telling an optional listener of the
 * start, the progress after every write, and then the end or an IOException. Each callback gets
 * the total size as text.
 */
package com.vallevel.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IoUtils {

    /** Follows a stream copy. */
    public interface IStreamCopyListener {
        void onStreamCopyStart(String totalSizeBytes);

        void onStreamCopyProgress(long readBytes, String totalSizeBytes);

        void onStreamCopyEnd(String totalSizeBytes);

        void onStreamCopyError(String totalSizeBytes);
    }

    private IoUtils() {
    }

    /** Copies the input to the output, telling the listener (which may be null) how it goes. */
    public static long copy(InputStream in, OutputStream out, long totalSize, IStreamCopyListener listener) throws IOException {
        String total = String.valueOf(totalSize);
        byte[] buffer = new byte[8192];
        long copied = 0;
        if (listener != null) {
            listener.onStreamCopyStart(total);
        }
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                copied += read;
                if (listener != null) {
                    listener.onStreamCopyProgress(copied, total);
                }
            }
            out.flush();
        } catch (IOException e) {
            if (listener != null) {
                listener.onStreamCopyError(total);
            }
            throw e;
        }
        if (listener != null) {
            listener.onStreamCopyEnd(total);
        }
        // With full reads, a 20000-byte input is copied as 8192, 8192 and 3616 bytes and 20000 is
        // returned.
        return copied;
    }
}
