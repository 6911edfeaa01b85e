package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * Streams one chunk of a file channel as a multipart body: length bytes starting at offset,
 * reporting each write to the optional progress callback.
 */
public class ChunkContentBody extends AbstractContentBody {

  private int length;
  private long offset;
  private String filename;
  private String charset;
  private FileChannel channel;
  private IProgress progress;

  /**
   *  Initialize the body with the given data.
   *  The charset and filename arguments are ignored; both start out null.
   * @param is
   * @param mimeType
   * @param charset
   */
  private ChunkContentBody(FileChannel is, long offset, int len, final String mimeType,
      final String charset, String filename, IProgress progress) {

    super(mimeType);
    this.channel = is;
    this.filename = null;
    this.charset  = null;
    this.length = len;
    this.offset = offset;
    this.progress = progress;

  }

  /**
   *  Initialize the body with the given data.
   * @param is
   */
  public ChunkContentBody(FileChannel is, long offset, int len, IProgress progress) {
    this(is, offset, len, "application/octet-stream", null,null, progress);
  }

  public final void setFilename(String inFileName) {
    filename = inFileName;
  }

  /**
   * Returns filename.
   * @return String
   */
  @Override
  public String getFilename() {
    return filename;
  }

  /**
   * Returns charset.
   * @return String
   */
  @Override
  public String getCharset() {
    return charset;
  }

  /**
   * Returns length.
   * @return long
   */
  @Override
  public long getContentLength() {
    return length;
  }

  /**
   * Returns binary.
   * @return String
   */
  @Override
  public String getTransferEncoding() {
    return "binary";
  }

    /**
     * Writes bytes.
     * @param out OutputStream
     * @throws IOException if an error occurs
     */
    @Override
    public void writeTo(final OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }

        this.readBufferAndWriteTo(out);
    }


  /**
   * Copies this chunk of the channel, starting at the offset, to the stream and reports progress.
   * @throws IOException if an error occurs
   */
  private void readBufferAndWriteTo(final OutputStream out) {

    try {
      int count = 0;
      // Seeking on every write lets the body be written again from the same start, but it also
      // moves the position of the shared channel.
      channel.position(offset);
      final int block = 16 * 1024;

      final ByteBuffer buffer = ByteBuffer.allocate(block);

      // Caps the first read to the chunk. With length 10000 and a 16384-byte block, at most 10000
      // bytes are read.
      if (length < block) {
        ((Buffer) buffer).limit(length);
      }

      while (true) {

        int sizeToRead = channel.read(buffer);
        if (sizeToRead > 0) {

          count += sizeToRead;
          out.write(buffer.array(), 0, sizeToRead);

          if (progress != null) {
            progress.addBytes(sizeToRead);
          }
          ((Buffer) buffer).clear();

          if (length == count) {
            break;
          }

          // Shrinks the last read to the remainder. With length 40000, reads are 16384, 16384,
          // then 7232.
          if (length - count <= block) {
            ((Buffer) buffer).limit(length - count);
          }
        } else {
          // A read of zero or -1 at end of file ends the loop, so fewer than length bytes may be
          // written. A zero length writes nothing.
          break;
        }
      }
      out.flush();

    } catch (Throwable th) {
      // Rethrows the checked IOException without wrapping, since writeTo declares none.
      sneakyThrow(th);
    }

  }

  /**
   * The unchecked cast lets a checked throwable escape undeclared.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T)t;
  }
}
