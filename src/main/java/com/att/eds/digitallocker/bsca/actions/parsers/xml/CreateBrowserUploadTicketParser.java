/*
 * Fills a CreateBrowserUploadTicket.Response. An UPLOADTICKET or UPLOADTOKEN tag creates it and
 * makes it both mResponse and the current object. LIFETIME and TICKET or TOKEN tags then write
 * into it, and all other tags go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.data.CreateBrowserUploadTicket;

import org.apache.log4j.Logger;

/**
 * Parses a response from the create browser upload ticket command.
 *
 */
public class CreateBrowserUploadTicketParser extends BaseActionParser {
  private static final Logger logger = Logger.getLogger(CreateBrowserUploadTicketParser.class);

  @Override
  public void onStartTag(Tag t, String tagData) {
    switch (t) {
    case UPLOADTICKET:
    case UPLOADTOKEN:
      logger.debug("Content tag exists, create the response.");
      mResponse = new CreateBrowserUploadTicket.Response();
      mCurrentObject = mResponse;
      break;
    case LIFETIME:
      logger.debug("Setting the lifetime to: " + tagData);
      setLifetime(tagData);
      break;
    case TICKET:
    case TOKEN:
      logger.debug("Setting the ticket.");
      setTicket(tagData);
      break;
    default:
      super.onStartTag(t, tagData);
      break;
    }
  }

  /**
   * A ticket that arrives before the container tag is dropped, because the response is not yet the
   * current object.
   */
  private void setTicket(String tagData) {
    if (mCurrentObject instanceof CreateBrowserUploadTicket.Response) {
      ((CreateBrowserUploadTicket.Response) mCurrentObject)
          .setTicket(tagData);
    }
  }

  /**
   * The lifetime goes through stringToInt, so non-numeric text stores 0.
   */
  private void setLifetime(String tagData) {
    if (mCurrentObject instanceof CreateBrowserUploadTicket.Response) {
      ((CreateBrowserUploadTicket.Response) mCurrentObject)
          .setLifetime(stringToInt(tagData));
    }
  }

}
