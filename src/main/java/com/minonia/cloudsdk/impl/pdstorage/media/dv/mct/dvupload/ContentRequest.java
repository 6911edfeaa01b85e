package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

/**
 * This class represents a request packet.
 */
public class ContentRequest {

  /**
   * Stays null until setCharset is called, so getCharset returns null before that.
   */
  private String charset = null;
  private String filename;

  /**
   * returns filename.
   * @return String
   */
  public final String getFilename() {
    return filename;
  }

  public final void setFilename(String inFilename) {
    this.filename = inFilename;
  }

  /**
   * Sets charset.
   * @param inCharset String
   */
  public final void setCharset(String inCharset) {
    this.charset = inCharset;
  }

  /**
   * Returns charset.
   * @return String
   */
  public final String getCharset() {
    return this.charset;
  }

  // What the content service is asked about: a checksum (the file at filePath answers its
  // challenge), or the hash of a path.
  private String checksum;
  private String filePath;
  private String path;
  private String pathHash;

  public final String getChecksum() { return checksum; }
  public final void setChecksum(String checksum) { this.checksum = checksum; }
  public final String getFilePath() { return filePath; }
  public final void setFilePath(String filePath) { this.filePath = filePath; }
  public final String getPath() { return path; }
  public final void setPath(String path) { this.path = path; }
  public final String getPathHash() { return pathHash; }
  public final void setPathHash(String pathHash) { this.pathHash = pathHash; }
}
