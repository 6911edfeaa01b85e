package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to AudioPlaylistType object defined in an API JSON. May be used for creating, finding or modifying
 * playlists.
 *
 */
public class Playlist extends BscaGroup {
}
