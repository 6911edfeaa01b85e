/*
 * Builds a CreateAlbum.Response around one Album. The ALBUM start tag creates both and makes the
 * album current so the base setters fill it. The ALBUM end tag stores the album in the response
 * and makes the response current; all other tags go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.media.CreateAlbum;
import com.att.eds.digitallocker.bsca.model.Album;

import org.apache.log4j.Logger;

/**
 * Parses an XML response from createAlbum.
 *
 */
public class CreateAlbumParser extends BaseActionParser {
  private static final Logger logger = Logger.getLogger(CreateAlbumParser.class);

  private Album mCurrentAlbum;

  public CreateAlbumParser() {
    super();
  }

  @Override
  public void onStartTag(Tag t, String tagData) {
    switch (t) {
      case ALBUM:
        // Any response set earlier, such as one created by a RESPONSE tag, is replaced here.
        mResponse = new CreateAlbum.Response();
        mCurrentAlbum = new Album();
        mCurrentObject = mCurrentAlbum;
        break;
      default:
        super.onStartTag(t, tagData);
        break;
    }
  }

  @Override
  public void onEndTag(Tag t) {
    switch (t) {
      case ALBUM:
        logger.debug("Adding an album to the response");
        if (mResponse instanceof CreateAlbum.Response) {
          ((CreateAlbum.Response) mResponse).setAlbum(mCurrentAlbum);
        }
        mCurrentObject = mResponse;
        break;
      default:
        super.onEndTag(t);
        break;
    }
  }

}
