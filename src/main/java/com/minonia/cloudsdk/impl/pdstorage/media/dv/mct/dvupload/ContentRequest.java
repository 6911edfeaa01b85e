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
}
