/*
 * Parses a summary-results XML stream into a list of SummaryResult objects, each with a value, a
 * count and the sized links found under it. Each summaryResult start tag opens a new result, which
 * the following value, count and link tags fill, and its end tag appends it to the list. The
 * totalCount attribute of summaryResults is written to a static field, so getTotalCount reports
 * the last document parsed by any instance.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import android.text.TextUtils;
import android.util.Xml;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.SummaryResult;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlSummaryParser extends BaseParser<Converter> {
   private final ApiConfigManager configManager;

   /**
    * Shared by all instances and overwritten by each parse that reaches a summaryResults tag.
    */
   protected static int totalCount = 0;

   public XmlSummaryParser(Converter converter, Log log, ApiConfigManager configManager, InputStream stream) {
      super(converter, log, stream);
      this.configManager = configManager;
   }

   public final ArrayList<SummaryResult> parseSummaryResults() throws IOException, XmlPullParserException {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(this.stream, (String)null);
      int eventType = parser.getEventType();
      ArrayList<SummaryResult> results = new ArrayList<SummaryResult>();
      SummaryResult result = null;
      try {

      // The value 1 is XmlPullParser.END_DOCUMENT.
      for (; eventType != 1; eventType = parser.next()) {
         String name;
         switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
            default:
               break;
            case XmlPullParser.START_TAG:
               name = parser.getName();
               if (name.equalsIgnoreCase("summaryResults")) {
                  String totalCountValue = parser.getAttributeValue((String)null, "totalCount");

                  try {
                     // The parsed long is cast to int, so values above Integer.MAX_VALUE wrap
                     // around.
                     totalCount = (int)Converter.parseLong(totalCountValue);
                  } catch (ParseException e) {
                     totalCount = 0;
                  }
               }

               if (name.equalsIgnoreCase("summaryResult")) {
                  result = new SummaryResult();
               }

               // Value, count and link tags must appear inside a summaryResult, because result is
               // used without a null check.
               if (name.equalsIgnoreCase("value")) {
                  result.setValue(parser.nextText());
               }

               if (name.equalsIgnoreCase("count")) {
                  // Integer.valueOf throws NumberFormatException on non-numeric text.
                  result.setCount(Integer.valueOf(parser.nextText()));
               }

               if (!name.equalsIgnoreCase("link")) {
                  break;
               }

               String mimeType = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "mimeType");
               String rel = parser.getAttributeValue((String)null, "rel");
               String href = parser.getAttributeValue((String)null, "href");
               String width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
               String height = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "height");
               // An empty or missing href falls back to the element text.
               if (TextUtils.isEmpty(href)) {
                  href = parser.nextText();
               }

               // Links without both width and height are dropped, and every sized link is added.
               // Example: with overrides of 300 and 200, a link sized 300 by 200 also becomes the
               // preferred link.
               if (width != null && height != null) {
                  if (width.equals(Integer.toString(this.configManager.getDownloadSizeOverride())) && height.equals(Integer.toString(this.configManager.getTranscodeSizeOverride()))) {
                     result.setPreferredLink(new Link(href, rel, mimeType, width));
                  }

                  result.addLink(new Link(href, rel, mimeType, width, height));
               }
               break;
            case XmlPullParser.END_TAG:
               if (parser.getName().equalsIgnoreCase("summaryResult") && result != null) {
                  results.add(result);
               }
               break;
         }
      }

      } finally {
         this.closeStream();
      }
      return results;
   }

   /**
    * Returns the count from the most recent parse, or 0 if that value could not be parsed.
    */
   public static int getTotalCount() {
      return totalCount;
   }
}
