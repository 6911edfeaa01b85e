/*
 * Exercises the two static helpers that size chunk uploads: picking a chunk size within a lower
 * and upper bound, and counting the chunks needed for a file.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DvChunkUploadOperationTest {

    @Test
    public void chunkSizeSpreadsTheFileWithinBounds() {
        assertEquals(1000, DvChunkUploadOperation.chooseChunkSize(10, 1000, 5000, 3));
        // 10000 split over 3 chunks is 3333.33, rounded up to 3334; 10 would give a size below the
        // 1000 minimum, and 100000 would give one above the 5000 maximum.
        assertEquals(3334, DvChunkUploadOperation.chooseChunkSize(10000, 1000, 5000, 3));
        assertEquals(5000, DvChunkUploadOperation.chooseChunkSize(100000, 1000, 5000, 3));
    }

    @Test
    public void chunkCountCoversTheFile() {
        assertEquals(1, DvChunkUploadOperation.chunkCount(0, 1000));
        assertEquals(1, DvChunkUploadOperation.chunkCount(1000, 1000));
        // The count rounds up, so 2500 bytes in 1000-byte chunks needs 3 chunks, and an empty file
        // still counts as one chunk.
        assertEquals(3, DvChunkUploadOperation.chunkCount(2500, 1000));
    }
}
