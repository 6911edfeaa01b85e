/*
 * Turns a response XML string into an Action.Response by acting as the delegate of an XMLParser.
 * getResponseFromXML resets state, hands itself to the parser, and the parser calls onStartTag and
 * onEndTag for each tag. Subclasses create response and model objects on their container tags and
 * keep the object being filled in mCurrentObject. Shared field tags then go through the setX
 * helpers, which write a value only when the current object's runtime type has a matching setter
 * and otherwise drop it. Error tags and the response-status block record failures on mResponse,
 * and the stringToX helpers turn text into typed values, falling back to a default instead of
 * throwing.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.files.RetrieveAllFolders;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.actions.media.ListAllMedia;
import com.att.eds.digitallocker.bsca.actions.music.ListAllTracks;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylists;
import com.att.eds.digitallocker.bsca.actions.sharing.RetrieveShareHistory;
import com.att.eds.digitallocker.bsca.actions.timeline.GetTimeline;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The base parser containing common logic for all response parsers
 *
 */
public class BaseActionParser implements XMLParser.XMLParserDelegate {
  /**
   * Pattern for creation dates: month-day-year, 24-hour time, then an RFC 822 zone offset.
   * stringToDate builds a new SimpleDateFormat from it for each parse.
   */
  private static final String DATE_FORMAT = "MM-dd-yyyy HH:mm:ss Z";
  /**
   * Status code that counts as success; any other code in a response-status block becomes the
   * response error when that block closes.
   */
  public static final int SUCCESS_CODE = 200;

  /**
   * Result returned by getResponseFromXML. Subclasses replace it with their own Response type on
   * their root tag, and the base code creates a plain Action.Response on RESPONSE or an error tag
   * when none exists yet.
   */
  protected Action.Response mResponse;
  /**
   * Target for field tags. Every setter checks its type with instanceof, so a tag that arrives
   * while an unrelated object is current is silently ignored.
   */
  protected Object mCurrentObject;
  /**
   * Filled by the RESPONSESTATUS block; STATUSCODE and STATUSMESSAGE write into it, so they need
   * RESPONSESTATUS to have opened first.
   */
  protected BscaError status;

  /**
   * Maps each key's wire name to its Metadata.Key, built once from the enum values so setName can
   * resolve a metadata NAME tag; a name not in the enum maps to null.
   */
  private static Map<String, Metadata.Key> metadataKeyMap = new HashMap<String, Metadata.Key>();

  static {
    for (Metadata.Key k : Metadata.Key.values())
      metadataKeyMap.put(k.getKeyName(), k);
  }

  /**
   * Convenience form that starts with no response, so the result is null unless some tag creates
   * one.
   */
  public Action.Response getResponseFromXML(String responseXML) {
    return getResponseFromXML(responseXML, null);
  }

  /**
   * Parses synchronously with a fresh XMLParser. The empty argument seeds mResponse so a caller
   * can supply its own result object; if no tag replaces it, that object, or null, is returned
   * unchanged.
   */
  public Action.Response getResponseFromXML(String responseXML,
      Action.Response empty) {
    XMLParser parser = new XMLParser();
    mResponse = empty;
    mCurrentObject = null;
    parser.setDelegate(this);
    parser.parse(responseXML);
    return mResponse;
  }

  /**
   * Routes a tag's text to the helper for that field. The helper picks the target from the current
   * object's type, so one tag such as NAME can fill an album, folder, playlist, file or metadata
   * entry. Tags not listed here hit default and are ignored.
   */
  @Override
  public void onStartTag(Tag t, String tagData) {
    switch (t) {
      case BITRATE:
        setBitrate(tagData);
        break;
      case CHANNELS:
        setChannels(tagData);
        break;
      case CONTENTSIZE:
        setContentSize(tagData);
        break;
      case COUNT:
        setCount(tagData);
        break;
      case CREATIONDATE:
        setCreationDate(tagData);
        break;
      case DESCRIPTION:
        setDescription(tagData);
        break;
      case ERROR:
      case SYSTEMERROR:
        // An error can arrive before or without a RESPONSE tag, so a plain response is created to
        // hold it. The new BscaError becomes current so the following ERRORCODE and ERRORMSG tags
        // land in it.
        if (mResponse == null) {
          mResponse = new Action.Response();
        }
        mCurrentObject = new BscaError();
        mResponse.setError((BscaError) mCurrentObject);
        break;
      case ERRORCODE:
        // Non-numeric code text becomes 0 through stringToInt rather than throwing.
        if (mCurrentObject instanceof BscaError) {
          ((BscaError) mCurrentObject).setErrorCode(stringToInt(tagData));
        }
        break;
      case ERRORMSG:
      // EXCEPTION text is stored as the error message, the same as ERRORMSG.
      case EXCEPTION:
        if (mCurrentObject instanceof BscaError) {
          ((BscaError) mCurrentObject).setErrorMsg(tagData);
        }
        break;
      case EXTENSION:
        setExtension(tagData);
        break;
      case FORMAT:
        setFormat(tagData);
        break;
      case HEIGHT:
        setHeight(tagData);
        break;
      case ID:
        setId(tagData);
        break;
      case INDEX:
        setIndex(tagData);
        break;
      case MIMETYPE:
        setMimeType(tagData);
        break;
      case NAME:
        setName(tagData);
        break;
      // The preview becomes current so the following WIDTH, HEIGHT, BITRATE, CHANNELS, FORMAT and
      // URL tags fill it; this class keeps no other reference to it.
      case PREVIEW:
        mCurrentObject = new Preview();
        break;
      // Keeps a response a subclass or the caller already set; only creates one when none exists.
      case RESPONSE:
        if (mResponse == null) {
          mResponse = new Action.Response();
        }
        break;
      case SHARED:
        setShared(tagData);
        break;
      case SHARECODE:
        addShareCode(tagData);
        break;
      case SIZE:
        setSize(tagData);
        break;
      case TOTAL:
        setTotal(tagData);
        break;
      case URL:
        setUrl(tagData);
        break;
      case VALUE:
        setValue(tagData);
        break;
      case WIDTH:
        setWidth(tagData);
        break;

      // Starts a fresh status record each time the block opens; onEndTag decides whether it
      // becomes the response error.
      case RESPONSESTATUS:
        this.status = new BscaError();
        break;
      case STATUSCODE:
        // Unlike ERRORCODE, this uses Integer.parseInt directly, so non-numeric text throws
        // NumberFormatException out of onStartTag.
        this.status.setErrorCode(Integer.parseInt(tagData));
        break;
      case STATUSMESSAGE:
        this.status.setErrorMsg(tagData);
        break;

    case STREAMURL:
      setStreamUrl(tagData);
      break;

      default:
        break;
    }
  }

  /**
   * Only files carry a MIME type; other current objects drop it.
   */
  protected void setMimeType(String tagData) {
    if (mCurrentObject instanceof File)
      ((File) mCurrentObject).setMimeType(tagData);
  }

  /**
   * Only the end of a response-status block matters here. A code other than 200 replaces any
   * earlier error on mResponse with the status, while 200 leaves the response untouched. For
   * example, STATUSCODE 401 sets the error, and STATUSCODE 200 sets nothing.
   */
  @Override
  public void onEndTag(Tag t) {
    switch (t) {
      case RESPONSESTATUS:
        if (SUCCESS_CODE != this.status.getErrorCode()) {
          mResponse.setError(this.status);
        }
        break;
      default:
        break;
    }
  }

  /**
   * No per-document setup is needed because getResponseFromXML resets mResponse and mCurrentObject
   * before parsing.
   */
  @Override
  public void onStartDocument() {}

  @Override
  public void onEndDocument() {}

  /**
   * Width, height and channels parse through stringToInt, so bad text stores 0.
   */
  protected void setWidth(String tagData) {
    if (mCurrentObject instanceof Preview)
      ((Preview) mCurrentObject).setWidth(stringToInt(tagData));
  }

  protected void setBitrate(String tagData) {
    if (mCurrentObject instanceof Preview)
      ((Preview) mCurrentObject).setBitrate(tagData);
  }

  protected void setChannels(String tagData) {
    if (mCurrentObject instanceof Preview)
      ((Preview) mCurrentObject).setChannels(stringToInt(tagData));
  }

  /**
   * The URL goes to whichever of Preview or File is current; any other type drops it.
   */
  protected void setUrl(String tagData) {
    if (mCurrentObject instanceof Preview) {
      ((Preview) mCurrentObject).setUrl(tagData);
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setUrl(tagData);
    }
  }

  private void setStreamUrl(String streamUrl) {
    if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setStreamUrl(streamUrl);
    }
  }

  /**
   * Writes the total into whichever list response or share history is current.
   * GetTimeline.Response is not among the checked types, so a TOTAL tag is dropped while it is
   * current.
   */
  protected void setTotal(String tagData) {
    if (mCurrentObject instanceof ListAlbums.Response) {
      ((ListAlbums.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListPlaylists.Response) {
      ((ListPlaylists.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof RetrieveAllFolders.Response) {
      ((RetrieveAllFolders.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListAllFiles.Response) {
      ((ListAllFiles.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListAllMedia.Response) {
      ((ListAllMedia.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListAllTracks.Response) {
      ((ListAllTracks.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof RetrieveShareHistory.Response) {
      ((RetrieveShareHistory.Response) mCurrentObject).setTotal(stringToInt(tagData));
    } else if (mCurrentObject instanceof ShareHistory) {
      ((ShareHistory) mCurrentObject).setTotal(stringToInt(tagData));
    }
  }

  /**
   * Only tracks take an index.
   */
  protected void setIndex(String tagData) {
    if (mCurrentObject instanceof Track) {
      ((Track) mCurrentObject).setIndex(stringToInt(tagData));
    }
  }

  /**
   * Size is an int here, for albums, folders and playlists; files get their size from CONTENTSIZE
   * as a long instead.
   */
  protected void setSize(String tagData) {
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setSize(stringToInt(tagData));
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setSize(stringToInt(tagData));
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setSize(stringToInt(tagData));
    }
  }

  /**
   * The text goes through stringToBoolean, so "Y" and "true" in any case, or exactly "1", set
   * true, and any other text sets false.
   */
  protected void setShared(String tagData) {
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setShared(stringToBoolean(tagData));
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setShared(stringToBoolean(tagData));
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setShared(stringToBoolean(tagData));
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setShared(stringToBoolean(tagData));
    }
  }

  protected void setName(String tagData) {
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setName(tagData);
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setName(tagData);
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setName(tagData);
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setName(tagData);
    } else if (mCurrentObject instanceof Metadata) {
      // For metadata, NAME carries the key, looked up in metadataKeyMap. An unrecognised name
      // falls back to UNKNOWN, so a later setValue switch gets a non-null key.
      Metadata md = (Metadata) mCurrentObject;
      md.setKey(metadataKeyMap.get(tagData));
      if (md.getKey() == null) {
        // We encountered a metadata key we do not account for yet... so mark it as "unknown"
        md.setKey(Metadata.Key.UNKNOWN);
      }
    }
  }

  /**
   * Needs NAME to have set the key first, since the switch reads md.getKey().
   */
  private void setValue(String value) {
    if (mCurrentObject instanceof Metadata) {
      Metadata md = (Metadata) mCurrentObject;
      // Certain metadata might need to be in a certain format.
      switch (md.getKey()) {
      case DURATION:
      case FOCALLENGTH:
      case VIDEOFPS:
        // Some metadata values need to be trimmed to a certain length so that the
        // UI can display it nicely
        try {
          double d = Double.parseDouble(value);
          // Rounds to at most two decimals and drops trailing zeros: 12.3456 becomes "12.35" and
          // 30.0 becomes "30". DecimalFormat rounds HALF_EVEN by default and uses the default
          // locale's decimal separator.
          DecimalFormat df = new DecimalFormat("#.##");
          md.setValue(df.format(d));
        } catch (NumberFormatException nfe) {
          md.setValue(value);
        }
        break;
      default:
        md.setValue(value);
        break;
      }
    }
  }

  /**
   * ID is stored as text, unparsed, for albums, folders, playlists and files.
   */
  protected void setId(String tagData) {
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setId(tagData);
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setId(tagData);
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setId(tagData);
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setId(tagData);
    }
  }

  protected void setHeight(String tagData) {
    if (mCurrentObject instanceof Preview)
      ((Preview) mCurrentObject).setHeight(stringToInt(tagData));
  }

  protected void setFormat(String tagData) {
    if (mCurrentObject instanceof Preview) {
      ((Preview) mCurrentObject).setFormat(tagData);
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setFormat(tagData);
    }
  }

  protected void setExtension(String tagData) {
    if (mCurrentObject instanceof File)
      ((File) mCurrentObject).setExtension(tagData);
  }

  protected void setDescription(String tagData) {
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setDescription(tagData);
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setDescription(tagData);
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setDescription(tagData);
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setDescription(tagData);
    }
  }

  /**
   * Any BscaObject can take share codes; each SHARECODE tag calls addShareCode once with its text.
   */
  protected void addShareCode(String tagData) {
    if (mCurrentObject instanceof BscaObject)
      ((BscaObject) mCurrentObject).addShareCode(tagData);
  }

  /**
   * The date is null when the text does not match DATE_FORMAT.
   */
  protected void setCreationDate(String tagData) {
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setCreationDate(stringToDate(tagData));
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setCreationDate(stringToDate(tagData));
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setCreationDate(stringToDate(tagData));
    } else if (mCurrentObject instanceof File) {
      ((File) mCurrentObject).setCreationDate(stringToDate(tagData));
    }
  }

  /**
   * Parsed as a long, so values beyond int range are kept; bad text stores 0.
   */
  protected void setContentSize(String tagData) {
    if (mCurrentObject instanceof File)
      ((File) mCurrentObject).setContentSize(stringToLong(tagData));
  }

  /**
   * Runs two separate chains: the first covers list and timeline responses, the second albums,
   * folders, playlists and share history. An object matching neither chain is left unchanged.
   */
  protected void setCount(String tagData) {
    if (mCurrentObject instanceof ListAlbums.Response) {
      ((ListAlbums.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListPlaylists.Response) {
      ((ListPlaylists.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof RetrieveAllFolders.Response) {
      ((RetrieveAllFolders.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListAllFiles.Response) {
      ((ListAllFiles.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListAllMedia.Response) {
      ((ListAllMedia.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof ListAllTracks.Response) {
      ((ListAllTracks.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof GetTimeline.Response) {
      ((GetTimeline.Response) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof RetrieveShareHistory.Response) {
      ((RetrieveShareHistory.Response) mCurrentObject).setCount(stringToInt(tagData));
    }
    if (mCurrentObject instanceof Album) {
      ((Album) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof Folder) {
      ((Folder) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof Playlist) {
      ((Playlist) mCurrentObject).setCount(stringToInt(tagData));
    } else if (mCurrentObject instanceof ShareHistory) {
      ((ShareHistory) mCurrentObject).setCount(stringToInt(tagData));
    }
  }

  /**
   * Returns 0 for null, empty, non-numeric or out-of-range text, so a missing value can't be told
   * apart from a real 0.
   */
  protected long stringToLong(String strNumber) {
    long number = 0L;
    try {
      number = Long.parseLong(strNumber);
    } catch (Exception e) {
    }
    return number;
  }

  /**
   * Same fallback: "2147483648" overflows int and yields 0.
   */
  protected int stringToInt(String strNumber) {
    int number = 0;
    try {
      number = Integer.parseInt(strNumber);
    } catch (Exception e) {
    }
    return number;
  }

  /**
   * Falls back to 0.0 on any failure; Double.parseDouble accepts surrounding whitespace and forms
   * like "1e3".
   */
  protected double stringToDouble(String strNumber) {
    double n = 0.0;
    try {
      n = Double.parseDouble(strNumber);
    } catch (Exception e) {
    }
    return n;
  }

  /**
   * Returns null on any failure, including null input. SimpleDateFormat.parse(String) only needs a
   * matching prefix, so any text after the zone is ignored.
   */
  protected Date stringToDate(String strNumber) {
    Date date = null;
    try {
      date = new SimpleDateFormat(DATE_FORMAT).parse(strNumber);
    } catch (Exception e) {
    }
    return date;
  }

  /**
   * Accepts "y" and "true" in any case and exactly "1"; the argument must not be null, since
   * toLowerCase is called on it.
   */
  protected boolean stringToBoolean(String s) {
    return s.toLowerCase().equals("y") || s.equals("1")
        || s.toLowerCase().equals("true");
  }

}
