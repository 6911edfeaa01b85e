/*
 * Reads account usage figures into a GetAccountUsage.Response created on the ACCOUNT or
 * ACCOUNTINFO tag, which also becomes mResponse. Each figure is parsed strictly. A number that
 * fails to parse, including one thrown by the base STATUSCODE handling, becomes an error with code
 * 13002 on the response instead of escaping. End tags of the usage fields stop here, so only other
 * end tags, such as the status block's, reach the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.account.GetAccountUsage;
import com.att.eds.digitallocker.bsca.model.BscaError;

public class GetAccountUsageParser extends BaseActionParser {

  /**
   * The same object as mResponse once the root tag has opened; the figure tags need it to exist.
   */
  protected GetAccountUsage.Response response;

  public GetAccountUsageParser() {
    super();
  }

  @Override
  public void onStartTag(Tag t, String tagData) {
    try {
      switch (t) {
        case ACCOUNT:
        case ACCOUNTINFO:
          this.response = new GetAccountUsage.Response();
          mResponse = this.response;
          break;
        case USAGE:
          // Long.parseLong rejects empty or decimal text such as "1.5", which lands in the catch
          // below.
          this.response.setUsage(Long.parseLong(tagData));
          break;
        case QUOTA:
          this.response.setQuota(Long.parseLong(tagData));
          break;
        case IMAGES:
          this.response.setImages(Long.parseLong(tagData));
          break;
        case VIDEOS:
        case MOVIES:
          this.response.setMovies(Long.parseLong(tagData));
          break;
        case MUSIC:
          this.response.setMusic(Long.parseLong(tagData));
          break;
        case FILES:
          this.response.setFiles(Long.parseLong(tagData));
          break;
        case TRACKCOUNT:
          this.response.setTrackCount(Integer.parseInt(tagData));
          break;
        case FILECOUNT:
          this.response.setFileCount(Integer.parseInt(tagData));
          break;
        case IMAGECOUNT:
          this.response.setImageCount(Integer.parseInt(tagData));
          break;
        case VIDEOCOUNT:
          this.response.setVideoCount(Integer.parseInt(tagData));
          break;

        default:
          super.onStartTag(t, tagData);
          break;
      }
    } catch (NumberFormatException nfe) {
      if (this.response.getError() == null) {
        this.response.setError(new BscaError());
      }
      this.response.getError().setErrorCode(13002);
      this.response.getError().setErrorMsg("Error parsing " + t + ": "
          + nfe.getMessage());
    }
  }

  @Override
  public void onEndTag(Tag t) {
    switch (t) {
      case ACCOUNT:
      case ACCOUNTINFO:
      case USAGE:
      case QUOTA:
      case IMAGES:
      case VIDEOS:
      case MOVIES:
      case MUSIC:
      case FILES:
      case TRACKCOUNT:
      case FILECOUNT:
      case IMAGECOUNT:
      case VIDEOCOUNT:
        // nothing to do here ... the only reason for the default statement
        // is to delegate to the base parser which handles response status parsing.
        break;

      default:
        super.onEndTag(t);
        break;
    }
  }

}
