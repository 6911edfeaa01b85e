/*
 * Builds a ListAllFiles.Response from tag callbacks. CONTENT creates the response. FILE, PREVIEW,
 * METADATA, AV and FOLDER each create an object that is kept in its own field and made the
 * inherited mCurrentObject. Their end tags attach the object to the current file and move
 * mCurrentObject back out, and the file joins the response at its FILE end tag. The fields are
 * protected so subclasses share this state; tags not handled here go to BaseActionParser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Preview;

import org.apache.log4j.Logger;

public class ListAllFilesParser extends BaseActionParser {
    private static final Logger logger = Logger.getLogger(ListAllFilesParser.class);
    protected File mCurrentFile;
    protected Folder mCurrentFolder;
    protected Metadata mCurrentMetadata;
    protected Preview mCurrentPreview;
    protected File.AV mCurrentAV;

    @Override
    public void onStartTag(Tag tag, String data) {
        switch (tag) {
            case FILE:
                logger.debug("Creating a new file");
                mCurrentFile = new File();
                mCurrentObject = mCurrentFile;
                break;
            case CONTENT:
                logger.debug("Content tag exists, create the response.");
                mResponse = new ListAllFiles.Response();
                mCurrentObject = mResponse;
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
            case ACCESSBLOCKED:
                // Boolean.valueOf gives true only for "true" in any letter case, so "Y" or null
                // gives false. This writes to mCurrentFile directly, so a FILE tag must already
                // have started.
                mCurrentFile.setAccessBlocked(Boolean.valueOf(data));
                break;
            case AV:
                mCurrentAV = new File.AV();
                mCurrentObject = mCurrentAV;
                break;
            // STATUS, DETECTION and MESSAGE are stored only while an AV object is current.
            // Anywhere else they are dropped here and never reach the base parser.
            case STATUS:
                if (mCurrentObject instanceof File.AV) {
                    mCurrentAV.setStatus(data);
                }
                break;
            case DETECTION:
                if (mCurrentObject instanceof File.AV) {
                    mCurrentAV.setDetection(data);
                }
                break;
            case MESSAGE:
                if (mCurrentObject instanceof File.AV) {
                    mCurrentAV.setMessage(data);
                }
                break;
            case FOLDER:
                mCurrentFolder = new Folder();
                mCurrentObject = mCurrentFolder;
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    @Override
    public void onEndTag(Tag tag) {
        switch (tag) {
            case FILE:
                logger.debug("Adding a file to the response");
                // The file is added only when CONTENT has created a ListAllFiles.Response;
                // otherwise it is not stored.
                if (mResponse instanceof ListAllFiles.Response) {
                    ((ListAllFiles.Response) mResponse).addFile(mCurrentFile);
                }
                mCurrentObject = mResponse;
                break;
            case PREVIEW:
                // Inside a folder, the preview is not attached to anything and mCurrentObject
                // returns to the folder. Otherwise the preview goes onto the current file, if
                // there is one.
                logger.debug("Adding a preview to the media");
                if (mCurrentFolder != null) {
                    mCurrentObject = mCurrentFolder;
                } else {
                    mCurrentObject = mCurrentFile;
                    if (mCurrentFile != null) {
                        mCurrentFile.addPreview(mCurrentPreview);
                    }
                }
                break;
            case METADATA:
                logger.debug("Adding a metadata to the media");
                if (mCurrentFile != null) {
                    mCurrentFile.addMetadata(mCurrentMetadata);
                }
                mCurrentObject = mCurrentFile;
                break;
            case AV:
                logger.debug("Adding AV info to the file");
                if (mCurrentFile != null) {
                    mCurrentFile.setAv(mCurrentAV);
                }
                mCurrentObject = mCurrentFile;
                break;
            case FOLDER:
                if (mCurrentFile != null) {
                    mCurrentFile.addCollection(mCurrentFolder);
                }
                // Clearing the folder lets a later PREVIEW end tag attach to the file rather than
                // take the folder branch.
                mCurrentFolder = null;
                mCurrentObject = mCurrentFile;
                break;
            case COLLECTIONS:
                // Closing the collections element hands mCurrentObject back to the file.
                mCurrentObject = mCurrentFile;
                break;
            default:
                super.onEndTag(tag);
                break;
        }
    }
}
