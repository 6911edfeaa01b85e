/*
 * Checks how the static predicates sort a resource summary group by its type and subtype strings:
 * files by media subtype, playlists by what they hold, and special resource types.
 */
package com.minonia.cloudshare.api.dto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;

import org.junit.Test;

public class CsDtoBuilderTest {

    /**
     * Builds a group with only type and subtype set; these two fields are all the predicates are
     * given.
     */
    private static ResourceSummaryGroup group(String type, String subType) {
        final ResourceSummaryGroup group = new ResourceSummaryGroup();
        group.setType(type);
        group.setSubType(subType);
        return group;
    }

    @Test
    public void classifiesFilesBySubtype() {
        assertTrue(CsDtoBuilder.isPicture(group("file", "image")));
        // "FILE" in upper case still counts as a file, so the type is compared regardless of case.
        assertTrue(CsDtoBuilder.isMovie(group("FILE", "video")));
        assertTrue(CsDtoBuilder.isSong(group("file", "audio")));
        // A file with no subtype counts as a document, as does one with the document subtype.
        assertTrue(CsDtoBuilder.isDocument(group("file", null)));
        assertTrue(CsDtoBuilder.isDocument(group("file", "document")));
        assertFalse(CsDtoBuilder.isDocument(group("file", "image")));
        // An unknown subtype is still a file but not a document, so isDocument does not mean "any
        // other file".
        assertTrue(CsDtoBuilder.isFile(group("file", "other")));
        assertFalse(CsDtoBuilder.isDocument(group("file", "other")));
    }

    @Test
    public void classifiesPlaylistsAndSpecialResources() {
        assertTrue(CsDtoBuilder.isPlaylist(group("playlist", "audio")));
        // A playlist's subtype decides what it is: audio makes a playlist, video a video
        // collection, image a picture album.
        assertFalse(CsDtoBuilder.isPlaylist(group("playlist", "video")));
        assertTrue(CsDtoBuilder.isVideoCollection(group("playlist", "video")));
        assertTrue(CsDtoBuilder.isPictureAlbum(group("playlist", "image")));
        assertTrue(CsDtoBuilder.isSpecialGroup(group("contact", null)));
        assertTrue(CsDtoBuilder.isOtherSpecialGroup(group("group", null)));
        // "group" falls under the other special groups but not under isSpecialGroup, so the two
        // predicates do not overlap for it.
        assertFalse(CsDtoBuilder.isSpecialGroup(group("group", null)));
        // A message does not need a content token, while an image file does.
        assertTrue(CsDtoBuilder.isContentTokenOptional(group("message", null)));
        assertFalse(CsDtoBuilder.isContentTokenOptional(group("file", "image")));
    }
}
