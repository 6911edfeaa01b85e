/*
 * Converts cloud-share model objects (shares, resources, members, links, errors, responses and
 * summary groups) into the SDK's DTO and description-item classes. It also classifies items and
 * resource groups by type and subtype strings. convertShare and convertResource copy fields one by
 * one and hand every nested Vector to convertList, which runs convertItem on each entry.
 * convertItem picks a conversion from the entity's runtime class and keeps the result only when a
 * template object of the wanted type is an instance of the result's class. getItemType and
 * getItemSubType produce the "folder", "playlist", "file", "image", "video" and "audio" strings
 * that the is* predicates compare case-insensitively.
 */
package com.minonia.cloudshare.api.dto;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Error;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.NotificationResponse;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;

import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Response;
import com.bridato.lcc.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Instances hold only the log given to the constructor; the conversion methods are instance
 * methods, while all classification helpers are static and need no instance.
 */
public class CsDtoBuilder {

  /**
   * Subtype used for documents, non-media items and groups of no known media kind; because it is
   * null, isNoSubTypeFile compares it by reference instead of calling equalsIgnoreCase.
   */
  public static final String NO_SUB_TYPE = null;

  /**
   * These template instances are never read for their contents: convertItem uses each only as a
   * class marker, so each convertList call keeps just the entries that convert to that class.
   */
  private static final Link linkTemplate = new Link();
  /**
   * Only the class of this object matters: member tags are String entities, which convertItem
   * passes through unchanged, and a String result matches this template.
   */
  private static final String tagTemplate = new String();
  private static final ShareMemberDescriptionItem memberTemplate = new ShareMemberDescriptionItem();
  private static final ShareResourceDescriptionItem resourceTemplate = new ShareResourceDescriptionItem();
  private static final ResourceSummaryGroup summaryGroupTemplate = new ResourceSummaryGroup();

  private final Log log;

  public CsDtoBuilder(Log log) {
    this.log = log;
  }

  /**
   * Returns null both for a null error and for one whose code is null, so an error that carries
   * only a message or source is dropped; otherwise code, message and source go into the
   * constructor.
   */
  private static Error convertError(com.bridato.lcc.cs.model.Error error) {
    return (error != null && error.getCode() != null) ? new Error(
      error.getCode(),
      error.getMessage(),
      error.getSource()) : null;
  }

  /**
   * A null response gives null; a response whose error is null or has no code yields a
   * NotificationResponse with a null error.
   */
  private NotificationResponse convertResponse(Response response) {
    return response != null ? new NotificationResponse(
      response.getStatusCode(),
      convertError(response.getError())) : null;
  }

  /**
   * Also used by convertItem for Resource entities and for a summary group's sample, so the same
   * field mapping applies in all three places; a null resource gives null.
   */
  public final ShareResourceDescriptionItem convertResource(Resource resource) {
    if (resource != null) {
      final ShareResourceDescriptionItem item = new ShareResourceDescriptionItem();

      item.setContentToken(resource.getContentToken());
      item.setLastModifiedDate(resource.getLastModifiedDate());
      // A null link Vector stays null because convertList returns null for it, and any entry that
      // is not a cloud-share Link is dropped from the list.
      item.setLinks(convertList(resource.getLinks(), linkTemplate));
      item.setLocation(resource.getLocation());
      item.setMimeType(resource.getMimeType());
      item.setName(resource.getName());
      item.setResourceId(resource.getResourceId());

      // Size is copied only when present, which avoids unboxing a null and leaves the item's own
      // default size in place.
      if (resource.getSize() != null) {
        item.setSize(resource.getSize());
      }

      item.setSubType(resource.getSubType());
      item.setType(resource.getType());
      item.setUid(resource.getUid());

      return item;
    } else {
      return null;
    }
  }

  /**
   * Used for both the owner and the sharer of a share; a missing user gives null instead of an
   * empty User.
   */
  private static User convertUser(com.bridato.lcc.cs.model.User user) {
    if (user != null) {
      final User result = new User();

      result.setEmail(user.getEmail());
      result.setFirstName(user.getFirstName());
      result.setLastName(user.getLastName());
      result.setPhoneNumber(user.getPhoneNumber());
      result.setUid(user.getUid());

      return result;
    } else {
      return null;
    }
  }

  /**
   * The content token is taken from the share's uid and the title from its name. Each nested
   * Vector goes through convertList with the template for its element kind, so the links, members,
   * resources and summary-group lists each hold only that type.
   */
  public final ShareDescriptionItem convertShare(Share share) {
    if (share != null) {
      final ShareDescriptionItem result = new ShareDescriptionItem();

      result.setContentToken(share.getUid());
      result.setCreationDate(share.getCreationDate());
      result.setExpirationDate(share.getExpirationDate());
      result.setExpiresIn(share.getExpiresIn());
      result.setInboundLastModifiedDate(share.getInboundLastModifiedDate());
      result.setLastModifiedDate(share.getLastModifiedDate());
      result.setLinks(convertList(share.getLinkList(), linkTemplate));
      result.setMember(convertList(share.getMemberList(), memberTemplate));
      result.setNotificationMessage(share.getNotificationMessage());
      result.setOwner(convertUser(share.getOwner()));
      result.setPermissions(share.getPermissions());
      result.setPublicInviteKey(share.getPublicInviteKey());
      result.setResources(convertList(share.getResourceList(), resourceTemplate));
      result.setResourcesSummaryGroup(convertList(share.getResourceSummaryGroupList(), summaryGroupTemplate));
      result.setSharer(convertUser(share.getSharer()));
      result.setTitle(share.getName());

      // The counts are guarded like the resource size, so an absent count is never unboxed and the
      // item keeps its default.
      if (share.getTotalMemberCount() != null) {
        result.setTotalMemberCount(share.getTotalMemberCount());
      }
      if (share.getTotalResourceCount() != null) {
        result.setTotalResourceCount(share.getTotalResourceCount());
      }
      result.setVisibility(share.getVisibility());

      // A null flag counts as not viewed; the null test comes first, so the Boolean is unboxed
      // only when it is present.
      result.setViewedSinceShareLastModified(share.isViewedSinceShareLastModified() != null
        && share.isViewedSinceShareLastModified());

      return result;
    } else {
      return null;
    }
  }

  /**
   * Dispatches on the entity's runtime class; a null entity or one of an unlisted class matches no
   * branch and leaves result null. Members and summary groups are converted inline, and member
   * tags recurse through convertList with the String template. The final check keeps the result
   * only if the template is an instance of its class: a Member in a Vector converted with
   * linkTemplate becomes a ShareMemberDescriptionItem, the Link template is not one, so null comes
   * back and the entry is skipped. A null template always yields null.
   */
  @SuppressWarnings("unchecked")
  private <T> T convertItem(Object entity, T template) {
    Object result = null;

    if (entity instanceof com.bridato.lcc.cs.model.Link) {
      final com.bridato.lcc.cs.model.Link link = (com.bridato.lcc.cs.model.Link) entity;
      result = link != null ? new Link(link.getRel(), link.getHref()) : null;
    } else if (entity instanceof com.bridato.lcc.cs.model.Error) {
      result = convertError((com.bridato.lcc.cs.model.Error) entity);
    } else if (entity instanceof Response) {
      result = convertResponse((Response) entity);
    } else if (entity instanceof Member) {
      final Member member = (Member) entity;
      if (member != null) {
        final ShareMemberDescriptionItem item = new ShareMemberDescriptionItem();

        item.setContactId(member.getContactId());
        item.setEmail(member.getEmail());
        item.setFirstName(member.getFirstName());
        item.setLastName(member.getLastName());
        item.setGroupId(member.getGroupId());
        item.setInviteKey(member.getInviteKey());
        item.setMembershipStatus(member.getMembershipStatus());
        item.setNotificationResponse(convertResponse(member.getNotificationResponse()));
        item.setPermissions(member.getPermissions());
        item.setPhoneNumber(member.getPhoneNumber());
        item.setTags(convertList(member.getTags(), tagTemplate));
        item.setUid(member.getUid());
        item.setUserUid(member.getUserUid());
        item.setViewedSinceShareLastModified(member.getViewedSinceShareLastModified());
        
        result = item;
      }
    } else if (entity instanceof Resource) {
      result = convertResource((Resource) entity);
    } else if (entity instanceof String) {
      result = entity;
    } else if (entity instanceof com.bridato.lcc.cs.model.ResourceSummaryGroup) {
      final com.bridato.lcc.cs.model.ResourceSummaryGroup group = (com.bridato.lcc.cs.model.ResourceSummaryGroup) entity;
      if (group != null) {
        final ResourceSummaryGroup item = new ResourceSummaryGroup();

        item.setSubType(group.getSubType());
        // The count is copied only when present, for the same reason as the size in
        // convertResource.
        if (group.getCount() != null) {
          item.setCount(group.getCount());
        }
        // The sample reuses convertResource, so a missing sample stays null.
        item.setSample(convertResource(group.getSample()));
        item.setType(group.getType());
        
        result = item;
      }
    }

    // only return the converted object when its class matches the template
    return (result != null && template != null && result.getClass().isInstance(template)) ? (T) result : null;
  }

  /**
   * A null Vector returns null, not an empty list, so the setters in convertShare and
   * convertResource receive null; an empty Vector gives an empty list. Entries that convert to
   * null are left out, so the result can be shorter: with linkTemplate, the Vector [Link, null,
   * Member] yields a one-element list.
   */
  private <V> List<V> convertList(Vector cringeVector, V template) {
    if (cringeVector != null) {
      final List<V> result = new ArrayList<V>();
      for (Object entity : cringeVector) {
        V ro = convertItem(entity, template);
        if (ro != null) {
          result.add(ro);
        }
      }
      return result;
    } else {
      return null;
    }
  }

  /**
   * The checks run in this order and the first match wins. Anything else, including a null item
   * because instanceof is false on null, is reported as "file".
   */
  public static String getItemType(DescriptionItem item)
  {
    return item instanceof FolderDescriptionItem ? "folder" :
      item instanceof GroupDescriptionItem ? "playlist" :
      item instanceof ContactsDescriptionItem ? "contact" :
      item instanceof GroupsDescriptionItem ? "group" :
      "file";
  }

  /**
   * Pictures, movies and songs map straight to "image", "video" and "audio"; documents, other
   * items and null get NO_SUB_TYPE. For a GroupDescriptionItem the group kind decides: picture and
   * gallery albums both give "image", video playlists "video", music playlists "audio", and any
   * other kind NO_SUB_TYPE. A picture album is therefore type "playlist" with subtype "image", the
   * pair that isImagePlaylist matches.
   */
  public static String getItemSubType(DescriptionItem item)
  {
    return item instanceof PictureDescriptionItem ?
      "image" :
      item instanceof MovieDescriptionItem ?
      "video" :
      item instanceof SongDescriptionItem ?
      "audio" :
      item instanceof DocumentDescriptionItem ?
      NO_SUB_TYPE :
      item instanceof GroupDescriptionItem ?
      (GroupDescriptionItem.GroupDescriptionItemType.PICTURE_ALBUM
        == (((GroupDescriptionItem) item).getGroupDescriptionItemType())
      ) ? "image" :
      (GroupDescriptionItem.GroupDescriptionItemType.VIDEO_PLAYLIST
      == (((GroupDescriptionItem) item).getGroupDescriptionItemType())
      ) ? "video" :
      (GroupDescriptionItem.GroupDescriptionItemType.MUSIC_PLAYLIST
      == (((GroupDescriptionItem) item).getGroupDescriptionItemType())
      ) ? "audio" :
      (GroupDescriptionItem.GroupDescriptionItemType.GALLERY_ALBUM
      == (((GroupDescriptionItem) item).getGroupDescriptionItemType())
      ) ? "image" : NO_SUB_TYPE
      : NO_SUB_TYPE;
  }

  /**
   * Each predicate calls equalsIgnoreCase on the literal, so a null type or subtype gives false
   * instead of throwing; a null resourceGroup throws NullPointerException.
   */
  public static boolean isFolderGroup(ResourceGroup resourceGroup)
  {
    return "folder".equalsIgnoreCase(resourceGroup.getType());
  }

  public static boolean isContactGroup(ResourceGroup resourceGroup)
  {
    return "contact".equalsIgnoreCase(resourceGroup.getType());
  }

  public static boolean isGroupGroup(ResourceGroup resourceGroup)
  {
    return "group".equalsIgnoreCase(resourceGroup.getType());
  }

  /**
   * Both parts must match: type "FILE" with subtype "Image" passes, while type "playlist" with
   * subtype "image" does not.
   */
  public static boolean isImageFile(ResourceGroup resourceGroup)
  {
    return "file".equalsIgnoreCase(resourceGroup.getType()) &&
      "image".equalsIgnoreCase(resourceGroup.getSubType());
  }

  public static boolean isVideoFile(ResourceGroup resourceGroup)
  {
    return "file".equalsIgnoreCase(resourceGroup.getType()) &&
      "video".equalsIgnoreCase(resourceGroup.getSubType());
  }

  public static boolean isAudioFile(ResourceGroup resourceGroup)
  {
    return "file".equalsIgnoreCase(resourceGroup.getType()) &&
      "audio".equalsIgnoreCase(resourceGroup.getSubType());
  }

  /**
   * Because NO_SUB_TYPE is null, the first branch runs and matches a file whose subtype is null by
   * reference; the equalsIgnoreCase branch is reached only if the constant is given a non-null
   * value.
   */
  public static boolean isNoSubTypeFile(ResourceGroup resourceGroup)
  {
    return NO_SUB_TYPE == null ?
      "file".equalsIgnoreCase(resourceGroup.getType()) &&
        NO_SUB_TYPE == resourceGroup.getSubType() :
      "file".equalsIgnoreCase(resourceGroup.getType()) &&
        NO_SUB_TYPE.equalsIgnoreCase(resourceGroup.getSubType());
  }

  /**
   * The playlist checks pair type "playlist" with the subtypes that getItemSubType gives group
   * items.
   */
  public static boolean isImagePlaylist(ResourceGroup resourceGroup)
  {
    return "playlist".equalsIgnoreCase(resourceGroup.getType()) &&
      "image".equalsIgnoreCase(resourceGroup.getSubType());
  }

  public static boolean isVideoPlaylist(ResourceGroup resourceGroup)
  {
    return "playlist".equalsIgnoreCase(resourceGroup.getType()) &&
      "video".equalsIgnoreCase(resourceGroup.getSubType());
  }

  public static boolean isAudioPlaylist(ResourceGroup resourceGroup)
  {
    return "playlist".equalsIgnoreCase(resourceGroup.getType()) &&
      "audio".equalsIgnoreCase(resourceGroup.getSubType());
  }

  /**
   * Documents are files without a media subtype; the share queries name that subtype "document".
   */
  public static boolean isDocument(ResourceGroup resourceGroup)
  {
    // For example, type "file" with a null subtype passes through isNoSubTypeFile, "file" with
    // "document" passes through the second test, and "file" with "image" is false.
    return isNoSubTypeFile(resourceGroup) ||
      ("file".equalsIgnoreCase(resourceGroup.getType()) && "document".equalsIgnoreCase(resourceGroup.getSubType()));
  }

  /**
   * Any file, whatever its subtype.
   */
  public static boolean isFile(ResourceGroup resourceGroup)
  {
    // Unlike isDocument, this ignores the subtype, so an image file is both a file and a picture.
    return "file".equalsIgnoreCase(resourceGroup.getType());
  }

  public static boolean isMessage(ResourceGroup resourceGroup)
  {
    return "message".equalsIgnoreCase(resourceGroup.getType());
  }

  /**
   * Contacts, contact groups and messages are shared by URI and carry no content token.
   */
  public static boolean isContentTokenOptional(ResourceGroup resourceGroup)
  {
    // True only for the types "contact", "group" and "message", and false for every other type,
    // including folders and files.
    return isContactGroup(resourceGroup) || isGroupGroup(resourceGroup) || isMessage(resourceGroup);
  }

  // The names below are the ones the screens use for the checks above, for single resources
  // and for summary groups alike.
  public static boolean isFolder(ResourceGroup g) { return isFolderGroup(g); }
  /**
   * Each alias here delegates to one predicate, so changing a predicate changes all of its
   * aliases; the plural and "Group" forms behave exactly like the singular.
   */
  public static boolean isFolders(ResourceGroup g) { return isFolderGroup(g); }
  public static boolean isContact(ResourceGroup g) { return isContactGroup(g); }
  public static boolean isContacts(ResourceGroup g) { return isContactGroup(g); }
  public static boolean isContactsGroup(ResourceGroup g) { return isContactGroup(g); }
  public static boolean containsContacts(ResourceGroup g) { return isContactGroup(g); }
  /** Contacts are the special resources: they are fetched and shown, not downloaded as files. */
  public static boolean isSpecialGroup(ResourceGroup g) { return isContactGroup(g); }
  public static boolean isSpecialResource(ResourceGroup g) { return isContactGroup(g); }
  public static boolean isGroup(ResourceGroup g) { return isGroupGroup(g); }
  public static boolean isGroupsGroup(ResourceGroup g) { return isGroupGroup(g); }
  public static boolean isSharedGroupsGroup(ResourceGroup g) { return isGroupGroup(g); }
  public static boolean isContactGroups(ResourceGroup g) { return isGroupGroup(g); }
  public static boolean containsGroups(ResourceGroup g) { return isGroupGroup(g); }
  /** Contact groups are the other special resources. */
  public static boolean isOtherSpecialGroup(ResourceGroup g) { return isGroupGroup(g); }
  public static boolean isOtherSpecialResource(ResourceGroup g) { return isGroupGroup(g); }
  /**
   * The picture, video and song aliases require type "file"; the album, collection and playlist
   * aliases further down require type "playlist".
   */
  public static boolean isPicture(ResourceGroup g) { return isImageFile(g); }
  public static boolean isPictures(ResourceGroup g) { return isImageFile(g); }
  public static boolean isPictureGroup(ResourceGroup g) { return isImageFile(g); }
  public static boolean isVideo(ResourceGroup g) { return isVideoFile(g); }
  public static boolean isMovie(ResourceGroup g) { return isVideoFile(g); }
  public static boolean isMovies(ResourceGroup g) { return isVideoFile(g); }
  public static boolean isVideoGroup(ResourceGroup g) { return isVideoFile(g); }
  public static boolean isSong(ResourceGroup g) { return isAudioFile(g); }
  public static boolean isSongs(ResourceGroup g) { return isAudioFile(g); }
  public static boolean isSongGroup(ResourceGroup g) { return isAudioFile(g); }
  public static boolean isDocuments(ResourceGroup g) { return isDocument(g); }
  public static boolean isDocumentGroup(ResourceGroup g) { return isDocument(g); }
  /** A playlist without qualifier is a song playlist; picture albums and video collections are apart. */
  public static boolean isPlaylist(ResourceGroup g) { return isAudioPlaylist(g); }
  public static boolean isPlaylists(ResourceGroup g) { return isAudioPlaylist(g); }
  public static boolean isSongPlaylist(ResourceGroup g) { return isAudioPlaylist(g); }
  public static boolean isSongPlaylistGroup(ResourceGroup g) { return isAudioPlaylist(g); }
  public static boolean isPictureAlbum(ResourceGroup g) { return isImagePlaylist(g); }
  public static boolean isPictureAlbums(ResourceGroup g) { return isImagePlaylist(g); }
  public static boolean isPictureAlbumGroup(ResourceGroup g) { return isImagePlaylist(g); }
  public static boolean isVideoCollection(ResourceGroup g) { return isVideoPlaylist(g); }
  public static boolean isVideoCollections(ResourceGroup g) { return isVideoPlaylist(g); }
  public static boolean isVideoPlaylistGroup(ResourceGroup g) { return isVideoPlaylist(g); }

}
