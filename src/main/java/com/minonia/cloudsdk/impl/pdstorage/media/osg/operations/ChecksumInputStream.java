package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.http.Hex;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * InputStream over a file which digests all read data.
 *
 * It also maintains a second "partial" digest over the data read between calls to
 * beginPartialDigest() and getPartialDigest().
 */
public class ChecksumInputStream extends InputStream
{
    /**
     * Opened read-only; reset() seeks it back to the mark.
     */
    private final RandomAccessFile file;

    private int markPosition;
    private int markLimit = -1;
    private int position;

    /**
     * Highest file position whose bytes are already in the digest. It never decreases, so bytes
     * read again after reset() are not digested twice.
     */
    private int digestedCount;

    private final MessageDigest digest;
    private MessageDigest partialDigest;

    private final Platform platform;
    private final String algorithm;

    /**
     * Construct with the specified file path and digest algorithm. The digest is
     * only updated as data is read.
     *
     * @param filePath The path of the file containing the data to be digested.
     * @param platform The platform implementation.
     * @param algorithm The digest algorithm.
     */
    public ChecksumInputStream(String filePath, Platform platform, String algorithm)
        throws FileNotFoundException
    {
        file = new RandomAccessFile(filePath, "r");
        this.platform = platform;
        this.algorithm = algorithm;
        digest = this.platform.getMessageDigest(algorithm);
    }

    private void updateDigest(byte[] data, int offset, int length)
    {
        // Update file read position
        int positionBeforeRead = position;
        position += length;

        // If we've read past the mark limit, drop the mark
        if (position > markLimit && markLimit >= 0)
        {
            markPosition = 0;
            markLimit = -1;
        }

        // Update digest if we haven't read this data before
        if (digest != null && length > 0 && digestedCount < position)
        {
            // Skip the bytes of this read that were already digested. Example: digestedCount 100
            // and a 50-byte read starting at 80 give overlap 20, so the 30 bytes from offset + 20
            // are digested.
            int overlap = digestedCount - positionBeforeRead;
            digest.update(data, offset + overlap, length - overlap);
            if (partialDigest != null)
                partialDigest.update(data, offset + overlap, length - overlap);
            digestedCount = position;
        }
    }

    @Override
    public int read() throws IOException
    {
        int b = file.read();
        // At end of file read() returns -1 and nothing is digested.
        if (b >= 0)
            updateDigest(new byte[] { (byte) b }, 0, 1);
        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        int c = file.read(buffer);
        if (c > 0)
            updateDigest(buffer, 0, c);
        return c;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int c = file.read(buffer, offset, length);
        if (c > 0)
            updateDigest(buffer, offset, c);
        return c;
    }

    @Override
    public long skip(long count) throws IOException
    {
        byte[] skipBuffer = new byte[(int) count];
        int skipCount = file.read(skipBuffer, 0, skipBuffer.length);
        if (skipCount > 0)
            updateDigest(skipBuffer, 0, skipCount);
        return skipCount;
    }

    /**
     * @return The hex digest of all data read so far, or null if it isn't available.
     */
    public final String getDigest()
    {
        if (digest != null)
        {
            // Digest a clone so the running digest is not finalized.
            try
            {
                return Hex.encode(((MessageDigest) digest.clone()).digest(), false);
            }
            catch (Exception e)
            {
            }
        }
        return null;
    }

    /**
     * Starts a new partial digest of all data from this point onwards.
     */
    public final void beginPartialDigest()
    {
        if (partialDigest == null)
        {
            // Created on the first call. Later calls reset it, so only data read after the latest
            // call counts.
            partialDigest = platform.getMessageDigest(algorithm);
        }
        else
        {
            partialDigest.reset();
        }
    }

    /**
     * Unlike getDigest(), this throws rather than returning null when no partial digest exists.
     */
    public final String getPartialDigest()
    {
        if (partialDigest == null)
            throw new NullPointerException("Partial digest not available - " +
                "ensure beginPartialDigest() has been called");

        return Hex.encode(partialDigest.digest(), false);
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }

    @Override
    public void mark(int readLimit)
    {
        // readLimit is not stored; only the position is recorded.
        markPosition = position;
    }

    @Override
    public void reset() throws IOException
    {
        // Only the read position moves back. digestedCount is kept, so re-read data is not added
        // to either digest again.
        file.seek(markPosition);
        position = markPosition;
    }

    @Override
    public void close() throws IOException
    {
        file.close();
    }
}
