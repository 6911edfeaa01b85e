/*
 * Maps an Action object to an integer code by testing its runtime class against a fixed chain of
 * action types. The chain covers albums and media, playlists and tracks, folders and files,
 * timeline, search, sharing, social network accounts, profile, payment and configuration. The code
 * is stored in the activity field before it is returned. A manager instance therefore remembers
 * the last matched code and hands it back again for any action type the chain does not list.
 */
package com.att.android.digitallocker.utils;

import android.util.Log;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.DeleteSNSAccount;
import com.att.eds.digitallocker.bsca.actions.account.GetSNSAccounts;
import com.att.eds.digitallocker.bsca.actions.account.SaveSNSAccount;
import com.att.eds.digitallocker.bsca.actions.app.GetConfiguration;
import com.att.eds.digitallocker.bsca.actions.data.CreateBrowserUploadTicket;
import com.att.eds.digitallocker.bsca.actions.data.DeleteFile;
import com.att.eds.digitallocker.bsca.actions.files.AddFiles;
import com.att.eds.digitallocker.bsca.actions.files.DeleteFolder;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.files.ListFolderContents;
import com.att.eds.digitallocker.bsca.actions.files.RemoveFiles;
import com.att.eds.digitallocker.bsca.actions.files.RetrieveAllFolders;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFile;
import com.att.eds.digitallocker.bsca.actions.files.UpdateFolder;
import com.att.eds.digitallocker.bsca.actions.media.AddMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.DeleteAlbum;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbumContents;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.actions.media.ListAllMedia;
import com.att.eds.digitallocker.bsca.actions.media.RemoveAlbumMediaObjects;
import com.att.eds.digitallocker.bsca.actions.media.UpdateAlbum;
import com.att.eds.digitallocker.bsca.actions.media.UpdateMediaObject;
import com.att.eds.digitallocker.bsca.actions.music.AddTracksToPlaylist;
import com.att.eds.digitallocker.bsca.actions.music.DeletePlaylist;
import com.att.eds.digitallocker.bsca.actions.music.ListAllTracks;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylistContents;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylists;
import com.att.eds.digitallocker.bsca.actions.music.RemoveTracks;
import com.att.eds.digitallocker.bsca.actions.music.UpdatePlaylist;
import com.att.eds.digitallocker.bsca.actions.music.UpdateTrack;
import com.att.eds.digitallocker.bsca.actions.registration.SendValidationEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserPrimaryEmail;
import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserProfile;
import com.att.eds.digitallocker.bsca.actions.registration.ValidateEmail;
import com.att.eds.digitallocker.bsca.actions.search.SearchFiles;
import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;
import com.att.eds.digitallocker.bsca.actions.search.SearchTracks;
import com.att.eds.digitallocker.bsca.actions.sharing.GetSharingRecipients;
import com.att.eds.digitallocker.bsca.actions.sharing.RetrieveShareHistory;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaEmail;
import com.att.eds.digitallocker.bsca.actions.sharing.ShareContentViaSNS;
import com.att.eds.digitallocker.bsca.actions.subscription.GetPaymentUrl;
import com.att.eds.digitallocker.bsca.actions.timeline.GetTimeline;

/**
 * The default constructor leaves activity at 0, and each instance keeps its own code apart from
 * every other instance.
 */
public class ReauthenticationRequestManager {
	/**
	 * Holds the most recent code; it starts at 0, so an unmatched action on a fresh instance
	 * yields 0.
	 */
	int activity=0;
	/**
	 * Method to determine the callType based on the request received 
	 * 
	 * @param prevRequest
	 * @return the call type of the request, or the last one if the request is not known
	 */
	public int getRetryRequest(Action prevRequest) {
		 // Dereferences prevRequest before any type test, so a null argument throws
		 // NullPointerException instead of returning a code.
		 prevRequest.getRequest();
		// Branches are tested top to bottom and the first instanceof match wins, so if one listed
		// action class extends another, moving a branch changes the code returned; for example a
		// ListAlbums request sets 2 and skips every later test.
		if (prevRequest instanceof ListAlbums) {
			activity = 2;
		}
		
		else if (prevRequest instanceof ListAllMedia) {
			Log.i("CR64","List AlL Media called");
			activity = 1;
		}

		
		else if (prevRequest instanceof DeleteAlbum) {
			Log.i("CR64","Delete Album called");
			activity = 3;
		}
		else if (prevRequest instanceof UpdateAlbum) {
			Log.i("CR64","Update Album  called");
			activity = 4;
		}
		else if (prevRequest instanceof ListAlbumContents) {
			Log.i("CR64","List Album contents called");
			activity = 5;
		}
		else if (prevRequest instanceof AddMediaObjects) {
			Log.i("CR64","AddMediaObjects called");
			activity = 6;
		}
		else if (prevRequest instanceof RemoveAlbumMediaObjects) {
			Log.i("CR64","RemoveAlbumMediaObjects called");
			// Codes do not follow branch order: the album and media codes 1 to 6 jump to 44 and 45
			// here, and 7 and 8 are never assigned by this method, so callers must match on exact
			// numbers rather than ranges.
			activity = 44;
		}
		else if (prevRequest instanceof UpdateMediaObject) {
			Log.i("CR64","UpdateMediaObject called");
			activity = 45;
		}
		//musciplaylist api calls 

		else if (prevRequest instanceof ListPlaylists) {
			Log.i("CR64","List playlists called");
			activity = 9;
		}
		else if (prevRequest instanceof DeletePlaylist) {
			Log.i("CR64","Delete Playlist called");
			activity = 10;
		}
		else if (prevRequest instanceof UpdatePlaylist) {
			Log.i("CR64","UpdatePlaylist called");
			activity = 11;
		}
		else if (prevRequest instanceof ListPlaylistContents) {
			Log.i("CR64","List PlayList contents called");
			activity = 12;
		}
		else if (prevRequest instanceof AddTracksToPlaylist) {
			Log.i("CR64","Add tracks  called");
			activity = 13;
		}
		else if (prevRequest instanceof ListAllTracks) {
			Log.i("CR64","List AlL Tracks called");
			activity = 14;
		}
		else if (prevRequest instanceof RemoveTracks) {
			Log.i("CR64","Remove Tracks called");
			activity = 15;
		}
		else if (prevRequest instanceof UpdateTrack) {
			Log.i("CR64","Update Tracks called");
			activity = 16;
		}
		//file service api calls.
		else if (prevRequest instanceof RetrieveAllFolders) {
			Log.i("CR64","Retrieve AlL Folders called");
			activity = 17;
		}
		else if (prevRequest instanceof DeleteFolder) {
			Log.i("CR64","Delete folder called");
			activity = 18;
		}
		else if (prevRequest instanceof UpdateFolder) {
			Log.i("CR64","Update folder called");
			activity = 19;
		}
		else if (prevRequest instanceof ListFolderContents) {
			Log.i("CR64","List folder contents called");
			activity = 20;
		}
		else if (prevRequest instanceof AddFiles) {
			Log.i("CR64","Add files called");
			activity = 21;
		}
		
		else if (prevRequest instanceof ListAllFiles) {
			Log.i("CR64","List AlL files called");
			activity = 22;
		}
		else if (prevRequest instanceof RemoveFiles) {
			Log.i("CR64","remove files  called");
			activity = 23;
		}
		else if (prevRequest instanceof UpdateFile) {
			Log.i("CR64","updatefile called");
			activity = 24;
		}
		else if (prevRequest instanceof GetTimeline) {
			Log.i("CR64","GetTimeline called");
			activity = 26;
		}
		else if (prevRequest instanceof SearchMedia) {
			Log.i("CR64","SearchMedia called");
			activity = 27;
		}
		else if (prevRequest instanceof SearchTracks) {
			Log.i("CR64","Search Tracks called");
			activity = 28;
		}
		else if (prevRequest instanceof SearchFiles) {
			Log.i("CR64","SearchFiles called");
			activity = 29;
		}
		else if (prevRequest instanceof CreateBrowserUploadTicket) {
			Log.i("CR64","createBrowserUploadTicket called");
			activity = 30;
		}
		else if (prevRequest instanceof DeleteFile) {
			Log.i("CR64","deleteFiles called");
			// Code 25 fills the gap after UpdateFile's 24, so every value from 1 to 6 and from 9
			// to 45 comes from exactly one branch.
			activity = 25;
		}
		else if (prevRequest instanceof GetSharingRecipients) {
			Log.i("CR64","getSharingRecipients called");
			activity = 31;
		}
		else if (prevRequest instanceof ShareContentViaEmail) {
			Log.i("CR64","ShareContentViaEmail called");
			activity = 32;
		}
		else if (prevRequest instanceof ShareContentViaSNS) {
			Log.i("CR64","ShareContentViaSNS called");
			activity = 33;
		}
		else if (prevRequest instanceof RetrieveShareHistory) {
			Log.i("CR64","retrieveShareHistory called");
			activity = 34;
	
		}
		else if (prevRequest instanceof GetSNSAccounts) {
			Log.i("CR64","getSNSAccounts called");
			activity = 35;
	
		}
		else if (prevRequest instanceof SaveSNSAccount) {
			Log.i("CR64","SaveSNSAccount called");
			activity = 36;
	
		}
		else if (prevRequest instanceof DeleteSNSAccount) {
			Log.i("CR64","createBrowserUploadTicket called");
			activity = 37;
    }
    else if (prevRequest instanceof UpdateUserProfile) {
			Log.i("CR64","UpdateUserProfile called");
			activity  = 38;
    }
    else if (prevRequest instanceof UpdateUserPrimaryEmail) {
			Log.i("CR64","UpdateUserPrimaryEmail called");
			activity  = 39;
    }
    else if (prevRequest instanceof GetPaymentUrl) {
			Log.i("CR64","GetPaymentUrl called");
			activity  = 40;
    }else if (prevRequest instanceof GetConfiguration ) {
    	Log.i("CR64","GetConfiguration called");
    	activity = 41;
    }
    else if (prevRequest instanceof ValidateEmail ) {
    	Log.i("CR64","ValidateEmail called");
    	activity = 42;
    }
    else if (prevRequest instanceof SendValidationEmail ) {
    	Log.i("CR64","SendValidationEmail called");
    	activity = 43;
    }

		// When no branch matched, activity still holds the code from this instance's previous
		// call, or 0, so an unknown action repeats the last result; for example ListPlaylists
		// followed by an unlisted action returns 9 both times.
		return activity;
	}

}
