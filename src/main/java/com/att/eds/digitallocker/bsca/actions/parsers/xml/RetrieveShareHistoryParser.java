/*
 * Turns a share history reply into a RetrieveShareHistory.Response holding a list of ShareHistory
 * entries. SHAREHISTORYRESPONSE must come first, because each SHAREHISTORY entry is added to that
 * response, and every field and item tag writes into the entry opened most recently. Item tags
 * (media, track, file, album, playlist, folder) add a new object to the matching list, which is
 * created on first use, and make that object current. Their end tags mark items without an id as
 * removed. Preview and metadata blocks remember their parent in parentObject and restore it as the
 * current object when they close.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.sharing.RetrieveShareHistory;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class RetrieveShareHistoryParser extends BaseActionParser {

	public static final int SUCCESS_CODE = 200;

	private static final Logger logger = Logger.getLogger(RetrieveShareHistoryParser.class);

	/**
	 * Same object as mResponse, kept with its concrete type so that the share history list can be
	 * reached without a cast.
	 */
	protected RetrieveShareHistory.Response response = null;

	/**
	 * The item that owns the open preview or metadata block, or null when the enclosing object is
	 * of a type that is not kept as a parent.
	 */
	protected Object parentObject = null;

	protected ShareHistory shareHistory = null;

	protected Preview currentPreview = null;

	protected Metadata currentMetadata = null;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case SHAREHISTORYRESPONSE:
			logger.debug("Creating a RetrieveShareHistory");
			response = new RetrieveShareHistory.Response();
			this.mResponse = response;
			mCurrentObject = response;
			break;
		// These wrapper tags carry no data of their own. The items inside them are handled by
		// their own tags, so nothing is created or delegated here.
		case MEDIAS:// fall through
		case FOLDERS:// fall through
		case TRACKS:// fall through
		case FILES:// fall through
		case ALBUMS:// fall through
		case CONTENT:// fall through
		case RECIPIENTEMAILS:
			break;
		case SHAREHISTORY:
			logger.debug("Creating a ShareHistory");
			shareHistory = new ShareHistory();
			// The list is created lazily, so a response with no SHAREHISTORY tags keeps a null
			// list rather than an empty one.
			if (response.getShareHistory() == null) {
				response.setShareHistory(new ArrayList<ShareHistory>());
			}
			response.getShareHistory().add(shareHistory);
			mCurrentObject = shareHistory;
			break;
		case SHAREEVENTID:
			logger.debug("Setting the shareEventId");
			shareHistory.setShareEventId(value);
			break;
		case SHARETIME:
			logger.debug("Setting the shareTime");
			// A non-numeric time leaves shareTime null instead of failing the parse.
			shareHistory.setShareTime(shareTimeStringToDate(value));
			break;
		case SHARECODE:
			logger.debug("Setting the shareCode");
			shareHistory.setShareCode(value);
			break;
		case SHAREMESSAGE:
			logger.debug("Setting the shareMessage");
			shareHistory.setShareMessage(value);
			break;
		case RECIPIENTTYPE:
			logger.debug("Setting the recipientTYpe");
			shareHistory.setRecipientType(Recipient.Type.fromString(value));
			break;
		case RECIPIENTEMAIL:
			logger.debug("Creating a recipient email");
			if(shareHistory.getRecipientEmails() == null) {
				shareHistory.setRecipientEmails(new ArrayList<String>());
			}
			mCurrentObject = value;
			shareHistory.getRecipientEmails().add((String) mCurrentObject);
			break;
		case MEDIA:
			logger.debug("Creating a Media");
			if (shareHistory.getMedia() == null) {
				shareHistory.setMedia(new ArrayList<Media>());
			}
			mCurrentObject = new Media();
			shareHistory.getMedia().add((Media) mCurrentObject);
			break;
		case TRACK:
			logger.debug("Creating a Track");
			if (shareHistory.getTracks() == null) {
				shareHistory.setTracks(new ArrayList<Track>());
			}
			mCurrentObject = new Track();
			shareHistory.getTracks().add((Track) mCurrentObject);
			break;
		case FILE:
			logger.debug("Creating a File");
			if (shareHistory.getFiles() == null) {
				shareHistory.setFiles(new ArrayList<File>());
			}
			mCurrentObject = new File();
			shareHistory.getFiles().add((File) mCurrentObject);
			break;
		case ALBUM:
			logger.debug("Creating an Album");
			if (shareHistory.getAlbums() == null) {
				shareHistory.setAlbums(new ArrayList<Album>());
			}
			mCurrentObject = new Album();
			shareHistory.getAlbums().add((Album) mCurrentObject);
			break;
		case PLAYLIST:
			logger.debug("Creating a Playlist");
			if (shareHistory.getPlaylists() == null) {
				shareHistory.setPlaylists(new ArrayList<Playlist>());
			}
			mCurrentObject = new Playlist();
			shareHistory.getPlaylists().add((Playlist) mCurrentObject);
			break;
		case FOLDER:
			logger.debug("Creating a Folder");
			if (shareHistory.getFolders() == null) {
				shareHistory.setFolders(new ArrayList<Folder>());
			}
			mCurrentObject = new Folder();
			shareHistory.getFolders().add((Folder) mCurrentObject);
			break;
		case PREVIEW:
			logger.debug("Creating a new preview");
			currentPreview = new Preview();
			// Only File and BscaGroup parents are remembered. The end tag attaches the preview
			// only to a File or an Album, so any other parent does not receive it.
			if (mCurrentObject instanceof File || mCurrentObject instanceof BscaGroup)
				parentObject = mCurrentObject;
			else
				parentObject = null;
			mCurrentObject = currentPreview;
			break;
		case METADATA:
			logger.debug("Creating a new metadata");
			currentMetadata = new Metadata();
			// Metadata is kept only for File parents. With any other parent, parentObject becomes
			// null and the metadata is not attached.
			if (mCurrentObject instanceof File)
				parentObject = (File) mCurrentObject;
			else
				parentObject = null;
			mCurrentObject = currentMetadata;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch (tag) {

		case SHAREHISTORYRESPONSE:
			// do nothing
			break;
		case CONTENT:
			// do nothing
			break;
		case SHAREHISTORY:
			// do nothing
			break;
		case SHAREEVENTID:
			// do nothing
			break;
		case SHARECODE:
			// do nothing
			break;
		case RECIPIENTTYPE:
			// do nothing
			break;
		case MEDIA:
			// Relies on the item still being the current object, which the PREVIEW and METADATA
			// end tags restore. An item that arrived without an id gets an empty id and the name
			// "Removed", so its id is never null after this point.
			if(((Media) mCurrentObject).getId() == null) {
				((Media) mCurrentObject).setId("");
				((Media) mCurrentObject).setName("Removed");
			}
			break;
		case TRACK:
			if(((Track) mCurrentObject).getId() == null) {
				((Track) mCurrentObject).setId("");
				((Track) mCurrentObject).setName("Removed");
			}			
			break;
		case FILE:
			if(((File) mCurrentObject).getId() == null) {
				((File) mCurrentObject).setId("");
				((File) mCurrentObject).setName("Removed");
			}			
			break;
		case ALBUM:
			if(((Album) mCurrentObject).getId() == null) {
				((Album) mCurrentObject).setId("");
				((Album) mCurrentObject).setName("Removed");
			}			
			break;
		case PLAYLIST:
			if(((Playlist) mCurrentObject).getId() == null) {
				((Playlist) mCurrentObject).setId("");
				((Playlist) mCurrentObject).setName("Removed");
			}			
			break;
		case FOLDER:
			if(((Folder) mCurrentObject).getId() == null) {
				((Folder) mCurrentObject).setId("");
				((Folder) mCurrentObject).setName("Removed");
			}			
			break;
		case PREVIEW:
			// Restoring parentObject (possibly null) as the current object is what lets the
			// enclosing item's end tag find that item again.
			if (parentObject != null && parentObject instanceof File)
				((File) parentObject).addPreview(currentPreview);
			else if (parentObject != null && parentObject instanceof Album)
				((Album) parentObject).addPreview(currentPreview);
			mCurrentObject = parentObject;
			break;
		case METADATA:
			if (parentObject != null && parentObject instanceof File)
				((File) parentObject).addMetadata(currentMetadata);
			mCurrentObject = parentObject;
			break;
		default:
			super.onEndTag(tag);
		}
	}

	/**
	 * Reads the value as milliseconds since the epoch. For example, "1000" gives a Date one second
	 * after the epoch, while "abc" or null throw NumberFormatException and so return null.
	 */
	protected static Date shareTimeStringToDate(String shareTimeString) {
		try {
			return new Date(Long.parseLong(shareTimeString));
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
