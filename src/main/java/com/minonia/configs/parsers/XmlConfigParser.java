/*
 * Fills a Config from an XML settings document read with Android's pull parser. One loop walks
 * start-tag, text and end-tag events, and each start tag is routed by a case-insensitive name
 * match to the setter for its value. Element text is taken with nextText, URLs through readUrl,
 * and numbers through either the trimming helpers below or the JDK parsers directly. Two flags
 * mark when the loop is inside analytics or contacts, recipes collect in a list until the closing
 * config tag, and unmatched elements become named settings. The call returns true at that closing
 * tag, or false after finishParsing if the document ends first.
 */
package com.minonia.configs.parsers;

import android.util.Xml;

import com.minonia.configs.Config;
import com.minonia.configs.Recipe;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Inherits nextDecodedText, parseInt, parseLong and closeStream from AbstractBaseParser; the
 * private helpers at the bottom wrap them with trimming and null handling.
 */
public class XmlConfigParser extends AbstractBaseParser {

  /** Stream the config document is read from (the same as the base parser's). */
  private final InputStream inputStream;

  public XmlConfigParser(final Log log, final InputStream inStream) {
    // The same stream goes to the base class for its helpers and is also kept here, because
    // parseConfig hands it straight to the pull parser.
    super(log, inStream);
    this.inputStream = inStream;
  }

  public final boolean parseConfig(Config config) throws IOException, XmlPullParserException {
    // A new parser is made on each call, so no parse state carries over between calls; a null
    // encoding in setInput lets the parser work out the encoding from the document itself.
    XmlPullParser pullParser = Xml.newPullParser();
    pullParser.setInput(inputStream, null);

    // Section flags are set by the analytics and contacts start tags and cleared by their end
    // tags, so generic child names such as enabled or url are mapped only inside those sections;
    // nesting is not counted, so an inner section of the same name clears the flag at its own end.
    boolean analyticsTag = false;
    boolean contactsTag = false;
    // The element whose text is kept as a setting under its own name (one that no branch takes).
    String setting = null;

    // Right after setInput the event is START_DOCUMENT, which matches no case and is simply
    // stepped past by next().
    int eventType = pullParser.getEventType();
    String tagName = null;
    // Recipes are gathered over the whole document and handed to config only at the closing config
    // tag; if the document ends without one, they are dropped.
    List<Recipe> recipes = new ArrayList<Recipe>();
    while (eventType != XmlPullParser.END_DOCUMENT) {
      // getName is null for text and document events, but it is only dereferenced in the START_TAG
      // and END_TAG cases, where a name is present.
      tagName = pullParser.getName();
      switch (eventType) {
        case XmlPullParser.START_TAG: {
          // Clearing on each start tag keeps a parent element's capture from being applied to a
          // nested element's text.
          setting = null;
          // Branches are tried in order and the first match wins, so an element named like one of
          // these keys is handled by that branch even inside analytics or contacts.
          if (tagName.equalsIgnoreCase("absDvUrl")) {
            config.setAbsDvUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absNotifierUrl")) {
            config.setAbsNotifierUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("videoTranscodeRecipe")) {
            // nextText returns "" for an empty element, throws XmlPullParserException if the
            // element holds child elements, and leaves the parser on this element's end tag.
            String videoTranscodeRecipe = pullParser.nextText();
            config.setVideoTranscodeRecipe(videoTranscodeRecipe);
          }
          else if (tagName.equalsIgnoreCase("absDvExtUrl")) {
            config.setAbsDvExtUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absPvaUrl")) {
            config.setAbsPvaUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absCsUrl")) {
            config.setAbsCsUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absAtpUrl")) {
            config.setAbsAtpUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absNabUrl")) {
            config.setAbsNabUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absMsgUrl")) {
            config.setAbsMsgUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absMediaUrl")) {
            config.setAbsMediaUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absMmUrl")) {
            config.setTempRoot(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absOsgUrl")) {
            config.setAbsOsgUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("absTvUrl")) {
            config.setAbsTvUrl(readUrl(pullParser));
          }
          // android upgrade server url
          else if (tagName.equalsIgnoreCase("upgrade")) {
            config.setUpgradeUrl(readUrl(pullParser));
          }
          else if (tagName.equalsIgnoreCase("myVideos")) {
            config.setMyVideos(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("myDocuments")) {
            config.setMyDocuments(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("myPictures")) {
            config.setMyPictures(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("myMusic")) {
            config.setMyMusic(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("recentlyUploaded")) {
            config.setRecentlyUploaded(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("browseAllFiles")) {
            // parseInteger trims before handing off, so "<messageList> 50 </messageList>" arrives
            // as 50; unlike the parseNumber branches below, nothing here is caught or rethrown.
            config.setBrowseAllFiles(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("messageList")) {
            config.setMessageList(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("callDelete")) {
            config.setCallDelete(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("smsDelete")) {
            config.setSmsDelete(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("mmsDelete")) {
            config.setMmsDelete(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("callImport")) {
            config.setCallImport(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("smsImport")) {
            config.setSmsImport(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("mmsImport")) {
            config.setMmsImport(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("smsBackupDaysSince")) {
            config.setSmsBackupDaysSince(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("mmsBackupDaysSince")) {
            config.setMmsBackupDaysSince(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("maxDownloadSizeKb")
              || tagName.equalsIgnoreCase("maxDownloadSize")) {
            // Either spelling, maxDownloadSizeKb or maxDownloadSize, feeds the same setter.
            try {
              // parseNumber gives a long, and the cast keeps only its low 32 bits, so the value
              // must fit in an int: 2147483648 would arrive as -2147483648.
              config.setMaxDownloadSizeKb((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              // ParseException is checked and not in this method's throws clause, so it is
              // rethrown as XmlPullParserException carrying only the message; the original
              // exception is not attached as a cause.
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("maxUploadSizeKb")
              || tagName.equalsIgnoreCase("maxUploadSize")) {
            try {
              config.setMaxUploadSizeKb((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("maxChunkSizeKb")) {
            try {
              config.setMaxChunkSizeKb((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("shareNotificationItemLimit")) {
            config.setShareNotificationItemLimit(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("smartAlbumNotificationItemLimit")) {
            config.setSmartAlbumNotificationItemLimit(parseInteger(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("minChunkSizeKb")) {
            try {
              config.setMinChunkSizeKb((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("concurrentChunks")) {
            try {
              config.setConcurrentChunks((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("maxTranscodeSizeKb")) {
            try {
              // The text is held in a local because nextText has already consumed it and cannot be
              // read a second time for putSetting.
              String text = pullParser.nextText();
              // putSetting runs after the parse, so malformed text stores neither value; the key
              // is tagName exactly as spelled in the document, so MAXTRANSCODESIZEKB is stored in
              // upper case.
              config.setMaxTranscodeSizeKb((int) parseNumber(text));
              // the app reads the limit as the setting of this name
              config.putSetting(tagName, text.trim());
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("confirmAfterMobileUploadSizeKb")) {
            try {
              // This setter, like those for initialStorageSize and remindMeLaterIntervalHours,
              // takes the long as it is, with no narrowing cast.
              config.setConfirmAfterMobileUploadSizeKb(parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          // max upload size for facebook
          else if (tagName.equalsIgnoreCase("maxUploadSizeFBImage")) {
            try {
              config.setMaxUploadSizeFbImage((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          // max upload size for facebook
          else if (tagName.equalsIgnoreCase("maxUploadSizeFBVideo")) {
            try {
              config.setMaxUploadSizeFbVideo((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          // max upload size for microsoft
          else if (tagName.equalsIgnoreCase("maxUploadSizeMSImage")) {
            try {
              config.setMaxUploadSizeMsImage((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          // max upload size for microsoft
          else if (tagName.equalsIgnoreCase("maxUploadSizeMSVideo")) {
            try {
              config.setMaxUploadSizeMsVideo((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("initialStorageSize")) {
            try {
              config.setInitialStorageSize(parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("upgradeStoragePercentage")) {
            try {
              config.setUpgradeStoragePercentage((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("upgradeStoragePercentagePersistent")) {
            try {
              config.setUpgradeStoragePercentagePersistent((int) parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
					else if(tagName.equalsIgnoreCase("defaultRepositoryName")) {
            config.setAppName(pullParser.nextText());
          }
          else if(tagName.equalsIgnoreCase("defaultTabletRepositoryName")) {
            config.setStorageRoot(pullParser.nextText());
          }
          else if(tagName.equalsIgnoreCase("defaultCameraRepositoryName")) {
            config.setCacheRoot(pullParser.nextText());
          }
          else if(tagName.equalsIgnoreCase("batteryLevel")) {
            config.setBatteryLevel(pullParser.nextText());
					}
          else if(tagName.equalsIgnoreCase("videoMimeType")) {
            // recognised, value is not read
          }
          else if(tagName.equalsIgnoreCase("audioMimeType")) {
            // recognised, value is not read
          }
					else if(tagName.equalsIgnoreCase("forceMediaStreamOverHttp")) {
            // Boolean.parseBoolean gives true only for the text "true" in any letter case; the
            // text is not trimmed, so " true" or an empty element gives false.
            config.setForceMediaStreamOverHttp(Boolean.parseBoolean(pullParser.nextText()));
					}
					else if(tagName.equalsIgnoreCase("maxEmailSizeKb")) {
            // Here and in the httpMaxAttempts through nightlyBackupWindowEndSecOfDay branches, the
            // text is parsed untrimmed and uncaught: an empty element or surrounding blanks throw
            // NumberFormatException, which is unchecked and ends parseConfig.
            config.setMaxEmailSizeKb(Integer.parseInt(pullParser.nextText()));
          }
          else if(tagName.equalsIgnoreCase("documentExtensions")) {
            config.setDocumentExtensions(pullParser.nextText());
          }
          else if(tagName.equalsIgnoreCase("audioExtensions")) {
            config.setAudioExtensions(pullParser.nextText());
          }
          else if(tagName.equalsIgnoreCase("granttype")) {
            config.setBaseUrl(parseGrantType(pullParser.nextText()));
          }
          else if(tagName.equalsIgnoreCase("downloadFolder")) {
            config.setDownloadFolder(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localExcludePathsPictures")) {
            config.setLocalExcludePathsPictures(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localExcludePathsVideos")) {
            config.setLocalExcludePathsVideos(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localExcludePathsMusic")) {
            config.setLocalExcludePathsMusic(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localExcludePathsDocuments")) {
            config.setLocalExcludePathsDocuments(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localIncludePathsPictures")) {
            config.setLocalIncludePathsPictures(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localIncludePathsVideos")) {
            config.setLocalIncludePathsVideos(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localIncludePathsMusic")) {
            config.setLocalIncludePathsMusic(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("localIncludePathsDocuments")) {
            config.setLocalIncludePathsDocuments(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("httpMaxAttempts")) {
            config.setHttpMaxAttempts(Integer.parseInt(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("httpInitialRetryIntervalMilliSecs")) {
            config.setHttpInitialRetryIntervalMilliSecs(Integer.parseInt(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("backupDontStartSecs")) {
            config.setBackupDontStartSecs(Integer.parseInt(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("nightlyBackupWindowStartSecOfDay")) {
            config.setNightlyBackupWindowStartSecOfDay(Integer.parseInt(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("nightlyBackupWindowEndSecOfDay")) {
            config.setNightlyBackupWindowEndSecOfDay(Integer.parseInt(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("remindMeLaterIntervalHours")) {
            try {
              config.setRemindMeLaterIntervalHours(parseNumber(pullParser.nextText()));
            }
            catch (ParseException e) {
              throw new XmlPullParserException(e.getMessage());
            }
          }
          else if (tagName.equalsIgnoreCase("recipe")) {
            // Recipe data comes from the start tag's attributes, not from text; the branch leaves
            // setting null, so any text inside a recipe element is ignored.
            String recipeName = pullParser.getAttributeValue(null, "name");
            String recipeMimeType = pullParser.getAttributeValue(null, "mimeType");
            // a recipe without name or mime type is skipped
            if (recipeName != null && recipeMimeType != null) {
              Recipe recipe = new Recipe(recipeName, recipeMimeType);
              String width = pullParser.getAttributeValue(null, "width");
              if (width != null)  {
                // Width and height are optional, but if present they must be plain integers:
                // Integer.parseInt throws NumberFormatException on "100px" or " 100", and it
                // escapes parseConfig.
                recipe.setWidth(Integer.parseInt(width));
              }
              String height = pullParser.getAttributeValue(null, "height");
              if (height != null)  {
                recipe.setHeight(Integer.parseInt(height));
              }
              // Recipes are kept in document order, and every valid recipe is added, even when two
              // share a name.
              recipes.add(recipe);
            }
          }
          else if (tagName.equalsIgnoreCase("cameraModels")) {
          //The method split splits a string using a delimiter. The parameter is a concrete regular expression.
            String models = pullParser.nextText();
            // Pieces are not trimmed and trailing empty pieces are dropped: "A, B," gives "A" and
            // " B", while an empty element gives a one-item list holding "".
            String[] list = models.split(",");
            // Arrays.asList gives a fixed-size list backed by the array, so the config receives a
            // list that cannot grow or shrink.
            config.setCameraModels(Arrays.asList(list));
          }
          else if(tagName.equalsIgnoreCase("fileCreateSocketTimeoutSecs")) {
            config.setFileCreateSocketTimeoutSecs(Integer.parseInt(pullParser.nextText()));
          }
          else if(tagName.equalsIgnoreCase("timelineDateUnknown")) {
            // This branch and the long-valued branches after it use Long.parseLong on untrimmed
            // text, so blanks or an empty element throw NumberFormatException.
            config.setTimelineDateUnknown(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("acraServerUrl")) {
            config.setAcraServerUrl(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("estimatedMmDownloadRate")) {
            config.setEstimatedMmDownloadRate(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("estimatedDvDownloadRate")) {
            config.setEstimatedDvDownloadRate(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("averageCallSize")) {
            config.setAverageCallSize(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("averageSmsSize")) {
            config.setAverageSmsSize(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("averageMmsSize")) {
            config.setAverageMmsSize(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("messageDateDelta")) {
            config.setMessageDateDelta(Long.parseLong(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("cloudShare")) {
            // Same rule as forceMediaStreamOverHttp: only untrimmed "true", in any letter case,
            // gives true.
            config.setCloudShare(Boolean.parseBoolean(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("musicShare")) {
            config.setMusicShare(Boolean.parseBoolean(pullParser.nextText()));
          }
          else if (tagName.equalsIgnoreCase("optional")) {
            config.setOptional(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("mandatory")) {
            config.setMandatory(pullParser.nextText());
          }
									// application upgrade url
          else if (tagName.equalsIgnoreCase("appUpgradeURL")) {
            config.setAppUpgradeUrl(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("analytics")) {
            // The analytics element carries no value itself; it only opens the section whose
            // children the next branches read.
            analyticsTag = true;
          }
          else if (analyticsTag && tagName.equalsIgnoreCase("enabled")) {
            // getAnalytics must return an object for these direct field writes;
            // periodicsendinterval below is parsed untrimmed with Integer.parseInt and throws on
            // blanks.
            config.getAnalytics().enabled = Boolean.parseBoolean(pullParser.nextText());
          }
          else if (analyticsTag && tagName.equalsIgnoreCase("provider")) {
            config.getAnalytics().provider = pullParser.nextText();
          }
          else if (analyticsTag && tagName.equalsIgnoreCase("appid")) {
            config.getAnalytics().appId = pullParser.nextText();
          }
          else if (analyticsTag && tagName.equalsIgnoreCase("appkey")) {
            config.getAnalytics().appKey = pullParser.nextText();
          }
          else if (analyticsTag && tagName.equalsIgnoreCase("url")) {
            // url is matched only inside analytics; outside it, the element falls through to the
            // catch-all and becomes a setting named url.
            config.getAnalytics().url = pullParser.nextText();
          }
          else if (analyticsTag && tagName.equalsIgnoreCase("periodicsendinterval")) {
            config.getAnalytics().periodicSendInterval = Integer.parseInt(pullParser.nextText());
          }
          else if (tagName.equalsIgnoreCase("contacts")) {
            contactsTag = true;
          }
          else if (contactsTag && tagName.equalsIgnoreCase("accountVersion")) {
            try {
              // Unlike the integer branches, a malformed or empty version is caught and recorded
              // as -1; Float.parseFloat itself ignores surrounding blanks, so " 2.1 " reads as
              // 2.1.
              float version = Float.parseFloat(pullParser.nextText());
              config.setAccountVersion(version);
            }
            catch(NumberFormatException e) {
              config.setAccountVersion(-1);
            }
          }
          else if (contactsTag && tagName.equalsIgnoreCase("accountUrl")) {
            // accountUrl counts only inside contacts; anywhere else it is stored as a setting of
            // that name.
            config.setAccountUrl(pullParser.nextText());
          }
          else {
            // Any other element (a feature switch, a page address): its text, if it has one, is
            // kept under the element's name.
            setting = tagName;
          }
          // The videoMimeType and audioMimeType branches also leave setting null, so their text is
          // neither read nor stored as a setting, unlike an unmatched element.
          break;
        }
        case XmlPullParser.TEXT: {
          // isWhitespace is true for text made only of blanks, so <beta>   </beta> stores nothing,
          // while <beta> yes </beta> stores "yes" under beta.
          if (setting != null && !pullParser.isWhitespace()) {
            config.putSetting(setting, pullParser.getText().trim());
          }
          break;
        }
        case XmlPullParser.END_TAG: {
          // Clearing on each end tag stops capture at the child's close: in
          // <feature><sub>x</sub>y</feature>, "x" is stored under sub, and "y" is not stored at
          // all.
          setting = null;
          // The first closing config tag ends the parse: recipes are stored and true is returned
          // at once, so nothing after it is read, and this path does not call finishParsing.
          if (tagName.equalsIgnoreCase("config")) {
            config.setRecipes(recipes);
            return true;
          }
          else if (tagName.equalsIgnoreCase("analytics")) {
            analyticsTag = false;
          }
          else if (tagName.equalsIgnoreCase("contacts")) {
            contactsTag = false;
          }
          break;
        }
      }
      // For branches that used nextText, the parser already sits on that element's end tag, and
      // this call steps over it, so that end event never reaches the switch.
      eventType = pullParser.next();
    }
    // Reached only when END_DOCUMENT comes before a closing config tag; values already set on
    // config stay set, the collected recipes are not stored, and false is returned.
    finishParsing();
    return false;
  }

  /** Reads the text of the current element as a URL, decoded and without surrounding blanks. */
  private String readUrl(final XmlPullParser parser) throws IOException, XmlPullParserException {
    final String url = nextDecodedText(parser);
    // A null from nextDecodedText is passed through rather than trimmed, since calling trim on it
    // would throw NullPointerException.
    return url != null ? url.trim() : null;
  }

  /** Parses an int without throwing: blank, malformed or out-of-range text gives 0. */
  private static int parseInteger(final String text) {
    // Trimming happens here, so " 42 " reaches the base class's parseInt as "42"; null is passed
    // on unchanged.
    return parseInt(text != null ? text.trim() : null);
  }

  /** Parses a long, surrounding blanks allowed; malformed text throws ParseException. */
  private static long parseNumber(final String text) throws ParseException {
    // The same trimming applies to longs, so "\n 1024 \n" reaches parseLong as "1024"; callers
    // narrow the result themselves where the setter takes an int.
    return parseLong(text != null ? text.trim() : null);
  }

  /** Normalises a grant type name: trimmed and lower case, null for blank text. */
  private static String parseGrantType(final String text) {
    final String grantType = text != null ? text.trim().toLowerCase(java.util.Locale.US) : "";
    // Blank or null text ends up as the empty string and is turned into null here, so this method
    // never returns "".
    return grantType.length() > 0 ? grantType : null;
  }

  /** Ends a parse that found no closing config tag: the stream is closed. */
  private void finishParsing() throws IOException {
    // Called only from the end-of-document path of parseConfig.
    closeStream();
  }

}
