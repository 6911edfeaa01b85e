/*
 * Parses playlist XML in two forms. parsePlaylist turns a playlist document into a PlaylistNode of
 * PlaylistElements, and parsePlaylistDefinitions turns a definitions listing into
 * PlaylistDefinitions. Both walk a pull parser once and keep one open entry plus per-entry
 * collections (links, attribute maps, path lists) that are handed to the entry and replaced at its
 * end tag. Both close the stream in a finally block. Repository paths of the form repo:/file are
 * rewritten into content URLs built from ApiConfigManager parts, the auth context token and the
 * encoded file path. When configManager.isBooleanFlagO() is true, link parsing is skipped
 * completely.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import android.util.Xml;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPlaylistParser extends BaseParser<Converter> {
    /**
     * The user id, client id and locale are copied onto each PlaylistElement as its start tag is
     * read.
     */
    private final String userId;
    private final String clientId;
    private final String locale;
    /**
     * Supplies the context token that is embedded in rewritten content URLs.
     */
    private final AuthenticationManager authManager;
    /**
     * Provides the URL parts, the two size overrides used to match images, and the flag that turns
     * off link parsing.
     */
    private final ApiConfigManager configManager;

    public XmlPlaylistParser(Converter converter, Log log, ApiConfigManager configManager, AuthenticationManager authManager, InputStream stream, String userId, String clientId, String locale) {
        super(converter, log, stream);
        this.configManager = configManager;
        this.authManager = authManager;
        this.userId = userId;
        this.clientId = clientId;
        this.locale = locale;
    }

    /**
     * Call at most once per instance, because the stream is closed at the end.
     */
    public final PlaylistNode parsePlaylist() throws IOException, XmlPullParserException {
       PlaylistNode result = new PlaylistNode();
       Map<String, String> attributes = null;
       List<PlaylistElement> elements = null;
       // Links found before the first playlistElement. They are attached to the node when the
       // document ends.
       List<Link> nodeLinks = new ArrayList<Link>();
       // Links of the element being parsed. They are handed to that element and replaced at its
       // end tag.
       List<Link> elementLinks = new ArrayList<Link>();
       XmlPullParser parser = Xml.newPullParser();
       attributes = new HashMap<String, String>();
       try {
       parser.setInput(stream, null);
       int eventType = parser.getEventType();
       // The element is never reset to null, so tags that follow its end tag still write into it
       // until the next playlistElement begins.
       PlaylistElement element = null;
       while ((eventType != XmlPullParser.END_DOCUMENT))
       {
          switch (eventType)
          {
             case XmlPullParser.START_DOCUMENT:
                {
                   // After setInput, the first event is START_DOCUMENT, so the element list always
                   // exists before any tag is read.
                   elements = new ArrayList<PlaylistElement>();
                   break;
                }
             case XmlPullParser.START_TAG:
                {
                   String name = parser.getName();
                   // Only a link seen before any playlistElement belongs to the node. Later links,
                   // even between elements, go to the element link list.
                   if ((element == null && "link".equalsIgnoreCase(name)))
                   {
                      if (!this.configManager.isBooleanFlagO())
                      {
                         String linkType = parser.getAttributeValue(null, "type");
                         String linkRel = parser.getAttributeValue(null, "rel");
                         String href = parser.getAttributeValue(null, "href");
                         String width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
                         // When the href attribute is absent, the URL is taken from the element
                         // text.
                         if (href == null)
                         {
                            href = parser.nextText();
                         }
                         nodeLinks.add(new Link(href, linkRel, linkType, width));
                      }
                   }
                   if ("playlist".equalsIgnoreCase(name))
                   {
                       String totalCount = parser.getAttributeValue(null, "totalCount");
                       try {
                          // A totalCount that Converter.parseLong rejects becomes 0.
                          result.setTotalCount(Converter.parseLong(totalCount));
                       } catch (ParseException e) {
                           result.setTotalCount(0);
                       }
                   }
                   if ("playlistElement".equalsIgnoreCase(name))
                   {
                       // The new element gathers its links and attributes in the shared lists
                       // until its end tag.
                       element = new PlaylistElement();
                      element.setUserId(this.userId);
                      element.setClientId(this.clientId);
                      element.setLocale(this.locale);
                   } else if (element != null) {
                       if ("link".equalsIgnoreCase(name))
                       {
                           if (!this.configManager.isBooleanFlagO())
                           {
                               String linkText = "";
                               String mimeType = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "mimeType");
                               String linkRel = parser.getAttributeValue(null, "rel");
                               String width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
                               // Only JPEG links are checked against the configured size pair.
                               // Other types always keep their text as a link.
                               if ((mimeType != null) && ("image/jpeg".equalsIgnoreCase(mimeType)))
                               {
                                   String height = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "height");
                                   // Example: with getDownloadSizeOverride() at 300 and
                                   // getTranscodeSizeOverride() at 200, a JPEG with width 300 and
                                   // height 200 matches. Width and height are compared as strings.
                                   if (((width != null) && (height != null)) && ((width.equals(Integer.toString(this.configManager.getDownloadSizeOverride()))) && (height.equals(Integer.toString(this.configManager.getTranscodeSizeOverride())))))
                                   {
                                       // An image of the configured size is only kept as its content id, not as a link
                                       String contentId = parser.nextText();
                                       // Example: the text cid:abc123 stores abc123 as the content
                                       // id. Text without the cid: prefix is discarded, and in
                                       // both cases linkText stays empty, so no link is added.
                                       if (contentId.startsWith("cid:"))
                                       {
                                           int length = contentId.length();
                                           element.setContentId(contentId.substring(4, length));
                                       }
                                   }
                                   else
                                   {
                                       linkText = parser.nextText();
                                   }
                               }
                               else
                               {
                                   linkText = parser.nextText();
                               }
                               // Empty text, including the matched-image case, adds no link.
                               if ((linkText != null) && (linkText.length() > 0))
                               {
                                   elementLinks.add(new Link(linkText, linkRel, mimeType, width));
                               }
                           }
                       }
                       if ("filename".equalsIgnoreCase(name))
                       {
                           element.setFileName(parser.nextText());
                       }
                       if ("mimeType".equalsIgnoreCase(name))
                       {
                           element.setMimeType(parser.nextText());
                       }
                       if ("fileAttribute".equalsIgnoreCase(name))
                       {
                           // Each fileAttribute must carry a name attribute, because its value is
                           // compared directly against the known names.
                           if (parser.getAttributeValue(null, "name").equalsIgnoreCase("contentPermissions"))
                           {
                               element.setContentPermissions(parser.nextText());
                           }
                           else if (parser.getAttributeValue(null, "name").equalsIgnoreCase("contentPermissionsDetail"))
                           {
                               element.setContentPermissionsDetail(parser.nextText());
                           }
                           else if (parser.getAttributeValue(null, "name").equalsIgnoreCase("CI_COMPLETE"))
                           {
                               element.setCiComplete(parser.nextText());
                           }
                           else
                           {
                               // Any other named fileAttribute goes into the element's attribute
                               // map. A repeated name keeps the last value.
                               attributes.put(parser.getAttributeValue(null, "name"), parser.nextText());
                           }
                       }
                       // Only a systemAttribute named Favorite is read. Boolean.parseBoolean gives
                       // true only for the text true in any letter case, and false for anything
                       // else.
                       if (("systemAttribute".equalsIgnoreCase(name)) && ("Favorite".equalsIgnoreCase(parser.getAttributeValue(null, "name"))))
                       {
                           boolean favorite = Boolean.parseBoolean(parser.nextText());
                           element.setFavorite(favorite);
                       }
                       if ("contentToken".equalsIgnoreCase(name))
                       {
                           element.setContentToken(parser.nextText());
                       }
                       if ("uri".equalsIgnoreCase(name))
                       {
                           element.setUri(parser.nextText());
                       }
                       if ("repositoryPath".equalsIgnoreCase(name))
                       {
                           String repository = "";
                           String repositoryPath = parser.nextText();
                           String url;
                           // Example: photos:/a/b.jpg gives separator 6, repository photos and
                           // file path /a/b.jpg, which is encoded into the path query value. Text
                           // without :/ after index 0 is used unchanged as the URL, with an empty
                           // repository.
                           int separator = repositoryPath.indexOf(":/");
                           if (separator > 0) {
                               repository = repositoryPath.substring(0, separator);
                               String filePath = repositoryPath.substring(separator + 2);
                               // %2F is an encoded slash, so a file path that starts with it also
                               // counts as rooted and gets no extra slash.
                               if (!filePath.startsWith("/") && !filePath.startsWith("%2F"))
                               {
                                   filePath = "/" + filePath;
                               }
                               // The parts are joined with no separators added, so the configured
                               // values must supply their own slashes.
                               url = this.configManager.getDvUrl() + this.configManager.getUserPath() + this.authManager.getContextToken() + this.configManager.getRepositoryPath() + repository + this.configManager.getFilePath() + this.configManager.getContentParam() + "?path=" + this.converter.encodeQueryValue(filePath);
                           } else {
                               repository = "";
                               url = repositoryPath;
                           }
                           // Example: photos:/a/b.jpg has the last slash at 9, which is past
                           // separator+1 (7), giving folder /a from substring(7, 9). For
                           // photos:/b.jpg the last slash is at 7, so the folder falls back to /.
                           // Without a separator, /x/y gives /x.
                           int lastSlash = repositoryPath.lastIndexOf("/");
                           if ((lastSlash > 0) && (lastSlash > (separator + 1)))
                           {
                               String folderPath = repositoryPath.substring(separator + 1, lastSlash);
                               element.setFolderPath(folderPath);
                           }
                           else
                           {
                               element.setFolderPath("/");
                           }
                           element.setRepository(repository);
                           Path path = Converter.toPath(url);
                           element.setPath(path);
                           // This relies on the link tags coming before repositoryPath. The first
                           // collected link is replaced by one that points at the built URL and
                           // keeps its rel, type and width.
                           if (elementLinks.size() > 0) {
                               Link link = elementLinks.get(0);
                               if ((url == null) || (url.length() <= 0)) {
                                   // Used only when the repositoryPath text was empty.
                                   // playlist/<word>/content in the link path becomes
                                   // repository/<repository>/file, and /dv/ext/user/ becomes
                                   // /dv/api/user/.
                                   url = link.getPath().replaceAll("(playlist/\\w+/content)", "repository/" + repository + "/file").replace("/dv/ext/user/", "/dv/api/user/");
                               }
                               elementLinks.set(0, new Link(url, link.getRel(), link.getContentType(), link.getWidth()));
                           }
                       }
                       if ("size".equalsIgnoreCase(name))
                       {
                           // Long.parseLong throws NumberFormatException on non-numeric text, and
                           // nothing here catches it.
                           element.setSize(Long.parseLong(parser.nextText()));
                       }
                       if ("order".equalsIgnoreCase(name))
                       {
                           element.setIndex(this.converter.parseInt(parser.nextText()));
                       }
                       if ("extension".equalsIgnoreCase(name))
                       {
                           element.setExtension(parser.nextText());
                       }
                       if ("title".equalsIgnoreCase(name))
                       {
                           element.setTitle(parser.nextText());
                       }
                       if ("artist".equalsIgnoreCase(name))
                       {
                           element.setArtist(parser.nextText());
                       }
                   }
                   break;
                }
             case XmlPullParser.END_TAG:
                {
                    // The element takes the shared collections, and fresh ones replace them so the
                    // next element starts empty.
                    if ((parser.getName().equalsIgnoreCase("playlistElement")) && (element != null)) {
                        // With the flag on, element links are never collected, so there is nothing
                        // to attach.
                        if (!this.configManager.isBooleanFlagO())
                        {
                            element.setLinks(elementLinks);
                            elementLinks = new ArrayList<Link>();
                        }
                        element.setAttributes(attributes);
                        attributes = new HashMap<String, String>();
                        elements.add(element);
                    }
                    break;
                }
          }
          eventType = parser.next();
          // The results are set inside the loop once the next event is END_DOCUMENT, just before
          // the loop ends. A parse that throws earlier never reaches this.
          if (eventType == XmlPullParser.END_DOCUMENT)
          {
              if (!this.configManager.isBooleanFlagO())
              {
                  result.setLinks(nodeLinks);
              }
              result.setElements(elements);
           }
       }
       } finally {
           // The stream is closed on both success and failure.
           closeStream();
       }
       return result;
    }

    /**
     * Uses the same single-pass pattern for a definitions listing. Each definition gets four
     * parallel lists with one entry per repositoryPath tag, in document order.
     */
    public final PlaylistDefinitions parsePlaylistDefinitions() throws IOException, XmlPullParserException {
       PlaylistDefinitions result = new PlaylistDefinitions();
       // At a given index, the paths, repositories, rawRepositoryPaths and relativePaths lists all
       // describe the same repositoryPath of the open definition.
       List<Path> paths = new ArrayList<Path>();
       List<String> repositories = new ArrayList<String>();
       List<String> rawRepositoryPaths = new ArrayList<String>();
       List<String> relativePaths = new ArrayList<String>();
       // Attributes of the open definition. The map is handed over and replaced at each definition
       // end tag.
       Map<String, String> attributes = new HashMap<String, String>();
       List<PlaylistDefinition> definitions = null;
       // Like the element in parsePlaylist, it is never reset, so tags after its end tag still
       // write into it.
       PlaylistDefinition definition = null;
       XmlPullParser parser = Xml.newPullParser();
       try {
       parser.setInput(stream, null);
       int eventType = parser.getEventType();
       while (eventType != XmlPullParser.END_DOCUMENT)
       {
          switch (eventType)
          {
             case XmlPullParser.START_DOCUMENT:
                {
                   definitions = new ArrayList<PlaylistDefinition>();
                   break;
                }
             case XmlPullParser.START_TAG:
                {
                   String name = parser.getName();
                   if ("playlistDefinitions".equalsIgnoreCase(name))
                   {
                       String totalCountValue = parser.getAttributeValue(null, "totalCount");
                       try {
                           // A totalCount that Converter.parseLong rejects becomes 0.
                           long totalCount = Converter.parseLong(totalCountValue);
                           result.setTotalCount(totalCount);
                       } catch (ParseException e) {
                           result.setTotalCount(0);
                       }
                   }
                   if ("playlistDefinition".equalsIgnoreCase(name))
                   {
                       definition = new PlaylistDefinition();
                   }
                   else if (definition != null)
                   {
                       if ("uid".equalsIgnoreCase(name)) {
                           definition.setUid(parser.nextText());
                       }
                       if ("name".equalsIgnoreCase(name)) {
                           definition.setName(parser.nextText());
                       }
                       if ("type".equalsIgnoreCase(name)) {
                           definition.setType(parser.nextText());
                       }
                       if ("repositoryPath".equalsIgnoreCase(name)) {
                           String repositoryPath = parser.nextText();
                           // The raw text is recorded before it is rewritten into a URL.
                           rawRepositoryPaths.add(repositoryPath);
                           String repository = "";
                           String relativePath = "";
                           // Example: music:/x.mp3 gives repository music, relative path x.mp3
                           // (kept without a leading slash) and file path /x.mp3 for the URL.
                           // Without :/ the repository and relative path stay empty, and the raw
                           // text is turned into a Path directly.
                           int separator = repositoryPath.indexOf(":/");
                           if (separator > 0) {
                               repository = repositoryPath.substring(0, separator);
                               relativePath = repositoryPath.substring(separator + 2);
                               String filePath = !relativePath.startsWith("/") && !relativePath.startsWith("%2F") ? "/" + relativePath : relativePath;
                               repositoryPath = this.configManager.getDvUrl() + this.configManager.getUserPath() + this.authManager.getContextToken() + this.configManager.getRepositoryPath() + repository + this.configManager.getFilePath() + this.configManager.getContentParam() + "?path=" + this.converter.encodeQueryValue(filePath);
                           }
                           // Empty strings are still added so the four lists stay aligned.
                           repositories.add(repository);
                           Path path = Converter.toPath(repositoryPath);
                           paths.add(path);
                           relativePaths.add(relativePath);
                       }
                       if ("email".equalsIgnoreCase(name)) {
                           definition.setEmail(parser.nextText());
                       }
                       if ("creationDate".equalsIgnoreCase(name)) {
                           try {
                               Date creationDate = this.converter.parseDate(parser.nextText());
                               definition.setCreationDate(creationDate);
                           } catch (ParseException e) {
                               // A creation date the converter rejects is replaced by the current
                               // time.
                               Date now = new Date();
                               definition.setCreationDate(now);
                           }
                       }
                       if ("validPathCount".equalsIgnoreCase(name)) {
                           definition.setValidPathCount(parser.nextText());
                       }
                       if ("systemAttribute".equalsIgnoreCase(name)) {
                           // Attributes are keyed by their name attribute. A repeated name keeps
                           // the last value.
                           attributes.put(parser.getAttributeValue(null, "name"), parser.nextText());
                       }
                   }
                   break;
                }
             case XmlPullParser.END_TAG:
                {
                   // The definition takes all five collections, and fresh ones replace them so the
                   // next definition starts empty.
                   if ("playlistDefinition".equalsIgnoreCase(parser.getName()) && (definition != null)) {
                       definition.setAttributes(attributes);
                       attributes = new HashMap<String, String>();
                       definition.setPaths(paths);
                       definition.setRepositories(repositories);
                       definition.setRelativePaths(relativePaths);
                       definition.setRepositoryPaths(rawRepositoryPaths);
                       paths = new ArrayList<Path>();
                       repositories = new ArrayList<String>();
                       relativePaths = new ArrayList<String>();
                       rawRepositoryPaths = new ArrayList<String>();
                       definitions.add(definition);
                   }
                   break;
                }
          }
          eventType = parser.next();
          if (eventType == XmlPullParser.END_DOCUMENT)
          {
              // The list is set once the next event is END_DOCUMENT, just before the loop ends.
              result.setDefinitions(definitions);
          }
       }
       } finally {
           closeStream();
       }
       return result;
    }
}
