package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import com.minonia.cloudsdk.impl.pdstorage.media.IProgress;

import java.nio.channels.FileChannel;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * Request that carries one chunk of a file as a multipart content body.
 */
public class ContentCreateRequest {

  private String charset = null;
  private ContentBody body;
  private String filename;

  /**
   * Creates a content request for a chunk of the given channel.
   *
   * @param in FileChannel
   */
  public ContentCreateRequest(FileChannel in,long offset, int length, IProgress progres) {
    body = (ContentBody)new ChunkContentBody(in, offset, length, progres);
  }

  /**
   * Returns body.
   * @return ContentBody
   */
  public final ContentBody getBody() {
    return body;
  }

  /**
   * Returns filename.
   * @return String
   */
  public final String getFilename() {
    return filename;
  }

  /**
   * The filename is copied into the body so the multipart part carries it. The cast holds because
   * the constructor always builds a ChunkContentBody.
   */
  public final void setFilename(String inFilename) {
    this.filename = inFilename;
    ((ChunkContentBody)body).setFilename(this.filename);
  }

  /**
   * Returns length.
   * @return long
   */
  public final long getContentLength() {
    // Reports the chunk length given to the constructor, not the file size.
    return body.getContentLength();
  }

  private String filePath;

  /** A chunk with no progress listener. */
  public ContentCreateRequest(FileChannel in, long offset, int length) {
    this(in, offset, length, null);
  }

  public final String getFilePath() {
    return filePath;
  }

  /** Also names the chunk after the file name of the path. */
  public final void setFilePath(String filePath) {
    this.filePath = filePath;
    String name = com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path.retrieveFileNameFromPath(filePath);
    setFilename(name == null ? "" : name);
  }

}
