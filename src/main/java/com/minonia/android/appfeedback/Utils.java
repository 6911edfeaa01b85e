/*
 * Copies one stream into another in 10 KiB chunks and returns the number of bytes copied.
 */
package com.minonia.android.appfeedback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static long copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        long bytesRead = 0;
        int readIndex;
        final byte[] bufferSize = new byte[10 * 1024];
        // Stops when read returns zero or end of stream (-1). Neither stream is closed here.
        while ((readIndex = inputStream.read(bufferSize)) > 0) {
            outputStream.write(bufferSize, 0, readIndex);
            bytesRead += readIndex;
        }
        return bytesRead;
    }
}
