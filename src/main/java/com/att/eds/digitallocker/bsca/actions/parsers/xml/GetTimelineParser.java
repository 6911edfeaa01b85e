/*
 * Builds a GetTimeline.Response listing the media, tracks and files of a timeline document. A
 * MEDIA, TRACK, FILE, ITEM or ITEMS start tag creates the matching object, marks it as on the
 * timeline and makes it the current object. PREVIEW and METADATA create children that are attached
 * to that object on their end tags. Each item's end tag adds the item to the response created by
 * TIMELINE and sets mCurrentObject back to the response.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.timeline.GetTimeline;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.actions.sharing.RetrieveShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;

import org.apache.log4j.Logger;

public class GetTimelineParser extends BaseActionParser {

    private static final Logger logger = Logger.getLogger(GetTimelineParser.class);

    /**
     * The item whose children are being attached; all kinds are handled through File, to which
     * Media and Track are cast.
     */
    protected BscaObject mCurrentBscaObject; // Could be a File or a Media
    /**
     * Open PREVIEW and METADATA objects; each end tag adds the latest one to the current item.
     */
    protected Preview mCurrentPreview;
    protected Metadata mCurrentMetadata;
    protected Metadata mCurrentContent;
    @SuppressWarnings("unused")
    protected RetrieveShareHistory.Response mCurrentShareHistoryResponse;

    @Override
    public void onStartTag(Tag t, String cb) {
        switch (t) {
            case MEDIA:
                logger.debug("Creating a new media");
                mCurrentBscaObject = new Media();
                ((File) mCurrentBscaObject).setOnTimeline(true);

                mCurrentObject = mCurrentBscaObject;
                break;

            case TRACK:
                logger.debug("Creating a new track");
                mCurrentBscaObject = new Track();
                ((File) mCurrentBscaObject).setOnTimeline(true);

                mCurrentObject = mCurrentBscaObject;
                break;

            case FILE:
            case ITEM:
            case ITEMS:
                logger.debug("Creating a new file/item");
                // FILE, ITEM and ITEMS are treated alike: each becomes a plain File.
                mCurrentBscaObject = new File();
                ((File) mCurrentBscaObject).setOnTimeline(true);

                mCurrentObject = mCurrentBscaObject;
                break;

            case PREVIEW:
                logger.debug("Creating a new preview");
                mCurrentPreview = new Preview();

                mCurrentObject = mCurrentPreview;
                break;

            case METADATA:
                logger.debug("Creating a new metadata");
                mCurrentMetadata = new Metadata();

                mCurrentObject = mCurrentMetadata;
                break;

            case TIMELINE:
                logger.debug("Creating a new timeline");
                // Must come before the items; without it their end tags find no
                // GetTimeline.Response and the items are not added.
                mResponse = new GetTimeline.Response();

                mCurrentObject = mResponse;
                break;
            default:
                super.onStartTag(t, cb);
                break;
        }
    }

    @Override
    public void onEndTag(Tag t) {
        // For timeline > media > preview: TIMELINE creates the response, MEDIA a Media, the
        // PREVIEW end tag adds the preview to that Media, and the MEDIA end tag adds the Media to
        // the response.
        switch (t) {
            case MEDIA:
                logger.debug("Adding a media to the response");
                // The cast needs mCurrentBscaObject to be the Media created by the matching start
                // tag.
                if (mResponse instanceof GetTimeline.Response) {
                    ((GetTimeline.Response) mResponse).addMedia((Media) mCurrentBscaObject);
                }
                mCurrentObject = mResponse;
                break;
            case TRACK:
                logger.debug("Adding a track to the response");
                if (mResponse instanceof GetTimeline.Response) {
                    ((GetTimeline.Response) mResponse).addTrack((Track) mCurrentBscaObject);
                }
                mCurrentObject = mResponse;
                break;
            case FILE:
            case ITEM:
            case ITEMS:
                logger.debug("Adding a file to the response");
                if (mResponse instanceof GetTimeline.Response) {
                    ((GetTimeline.Response) mResponse).addFile((File) mCurrentBscaObject);
                }
                mCurrentObject = mResponse;
                break;

            case PREVIEW:
                logger.debug("Adding a preview to the media");
                // A PREVIEW closed before any item has been opened is attached to nothing, and
                // mCurrentObject falls back to null.
                if (mCurrentBscaObject != null) {
                    ((File) mCurrentBscaObject).addPreview(mCurrentPreview);
                }
                // Makes the enclosing item current again once the child is closed.
                mCurrentObject = mCurrentBscaObject;
                break;
            case METADATA:
                logger.debug("Adding a metadata to the media");
                if (mCurrentBscaObject != null) {
                    ((File) mCurrentBscaObject).addMetadata(mCurrentMetadata);
                }
                mCurrentObject = mCurrentBscaObject;
                break;

            default:
                super.onEndTag(t);
                break;
        }
    }
}
