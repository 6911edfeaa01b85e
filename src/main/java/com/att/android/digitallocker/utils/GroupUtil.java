/*
 * Reports whether the customer already has an album, playlist or folder with the given name,
 * ignoring case, so "Vacation" and "vacation" count as duplicates. The groupType picks which of
 * the customer's three tables is scanned.
 */
package com.att.android.digitallocker.utils;

import com.att.android.digitallocker.model.Customer;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Playlist;

import java.util.Hashtable;

public class GroupUtil {
	public static boolean isDuplicateCollection(Customer customer, int groupType, String groupName) {
		
		Hashtable<String, Album> albumHash = null;
		Hashtable<String, Playlist> playlistHash = null;
		Hashtable<String, Folder> folderHash = null;
		
		// Each case returns directly, so nothing falls through; a groupType matching none of the
		// three constants reaches the final false.
		switch (groupType) {
		case DLConstants.GROUP_TYPE_ALBUM: // album
			albumHash = customer.getAlbums();
			for (Album a : albumHash.values()) {
				if (a.getName().equalsIgnoreCase(groupName)) {
					return true;
				}
			}
			return false;
		case DLConstants.GROUP_TYPE_PLAYLIST: // playlist
			playlistHash = customer.getPlaylists();
			for (Playlist p : playlistHash.values()) {
				if (p.getName().equalsIgnoreCase(groupName)) {
					return true;
				}
			}
			return false;
		case DLConstants.GROUP_TYPE_FOLDER: // folder
			folderHash = customer.getFolders();
			for (Folder f : folderHash.values()) {
				if (f.getName().equalsIgnoreCase(groupName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
