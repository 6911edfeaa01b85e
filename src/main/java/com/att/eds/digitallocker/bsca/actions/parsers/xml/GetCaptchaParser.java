package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.GetCaptcha;

import org.apache.log4j.Logger;

/**
 * Parser for the returned response data of the getCaptcha call.
 *
 */
public class GetCaptchaParser extends BaseActionParser {
  private static final Logger logger = Logger.getLogger(GetCaptchaParser.class);

  GetCaptcha.Response response;

  public GetCaptchaParser() {
    super();
  }

  @Override
  public void onStartTag(Tag t, String tagData) {
    switch (t) {
      // CAPTCHAID, CONTENT and CONTENTTYPE depend on this tag creating the response first.
      case GETCAPTCHARESPONSE:
        logger.debug("Creating a GetCaptcha.Response");
        this.response = new GetCaptcha.Response();
        mResponse = this.response;
        break;
      case CAPTCHA:
        // CAPTCHA only wraps the fields, and it is handled here so the base parser never sees it.
        break;
      case CAPTCHAID:
        logger.debug("Setting captchaId");
        this.response.setCaptchaId(tagData);
        break;
      case CONTENT:
        logger.debug("Setting captcha content");
        this.response.setContent(tagData);
        break;
      case CONTENTTYPE:
        logger.debug("Setting captcha contentType");
        this.response.setContentType(tagData);
        break;
      default:
        super.onStartTag(t, tagData);
        break;
    }
  }

  @Override
  public void onEndTag(Tag t) {
    // These end tags need no work. Every other tag goes to the base parser for status handling.
    switch (t) {
      case GETCAPTCHARESPONSE:
      case CAPTCHA:
      case CAPTCHAID:
      case CONTENT:
      case CONTENTTYPE:
        // nothing to do here ... the only reason for the default statement
        // is to delegate to the base parser which handles response status
        // parsing.
        break;

      default:
        super.onEndTag(t);
        break;
    }
  }

}
