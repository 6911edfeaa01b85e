/*
 * Extracts an OAuth URL. The GETOAUTHURLRESPONSE tag creates a GetOAuthUrl.Response and makes it
 * mResponse, OAUTHURL stores its text there, and other start tags go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.account.GetOAuthUrl;

import org.apache.log4j.Logger;

public class GetOAuthUrlParser extends BaseActionParser {
  private static final Logger logger = Logger.getLogger(GetOAuthUrlParser.class);

  protected GetOAuthUrl.Response response;

  public GetOAuthUrlParser() {
    super();
  }

  @Override
  public void onStartTag(Tag t, String tagData) {
    switch (t) {
      case GETOAUTHURLRESPONSE:
        logger.debug("Creating a GetOAuthUrl.Response");
        this.response = new GetOAuthUrl.Response();
        mResponse = this.response;
        break;
      case OAUTHURL:
        this.response.setOauthUrl(tagData);
        break;
      default:
        super.onStartTag(t, tagData);
        break;
    }
  }

  @Override
  public void onEndTag(Tag t) {
    switch (t) {
      // The closing root tag needs no work; other end tags, including the status block's, go to
      // the base parser.
      case GETOAUTHURLRESPONSE:
        break;

      default:
        super.onEndTag(t);
        break;
    }
  }
}
