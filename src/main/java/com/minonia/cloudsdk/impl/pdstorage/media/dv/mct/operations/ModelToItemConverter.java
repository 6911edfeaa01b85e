/*
 * Turns the storage service's response models (File, Folder, Repository, Share, Groupspace,
 * Member) and repository FileNode records into the SDK's PD item objects, with one static method
 * per source type and no instance state. Private helpers build full paths, find links by their rel
 * value and flatten attribute lists into maps, and the conversion methods combine them. The only
 * shared state is the date formatter used by fromShare and fromGroupspace. Those two methods are
 * synchronized on the class, so the formatter is never used by two threads at once. A missing
 * optional field leaves that item field unset.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.net.Uri;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAuthor;
import com.minonia.cloudsdk.impl.pdstorage.media.PDContentPermission;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDOwnerItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Member;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.AbstractAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.FileAttribute;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.UserDetails;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ModelToItemConverter {

    /**
     * SimpleDateFormat keeps mutable parse state, and only the two synchronized methods use it.
     * The pattern has no zone field, so text is read in the device's default time zone. parse
     * reads from the start and ignores trailing characters, such as a zone suffix. Locale.US keeps
     * parsing independent of the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    /**
     * Joins parent and name with exactly one slash. A parent of "/photos" or "/photos/" with the
     * name "a.jpg" gives "/photos/a.jpg". A null or empty parent gives "/a.jpg".
     */
    public static String getFullPath(File file) {
        final String parentPath = file.parentPath;
        final String fileName = file.name;
        return TextUtils.isEmpty(parentPath)
                ? "/" + fileName
                : parentPath + (parentPath.endsWith("/") ? "" : "/") + fileName;
    }

    /**
     * Returns the value of the first link whose rel equals linkName. It returns null when the link
     * list is null or nothing matches. A link with a null rel never matches, because equals is
     * called on linkName.
     */
    private static String findLink(File file, String linkName) {
        final List<Link> linkList = file.link;

        if (linkList != null) {
            for (Link link : linkList) {
                if (linkName.equals(link.rel)) {
                    return link.value;
                }
            }
        }

        return null;
    }

    /**
     * Combines a repository with the currently known groupspace. Only the key path, the repository
     * name and the maximum size come from the repository; every other field is copied from
     * curGroupspace. Returns null for a null repository or when no path is found.
     */
    public static PDGroupspaceItem fromRepository(@SuppressWarnings("unused") Log log,
                                                  PDGroupspaceItem curGroupspace, Repository repository) {
        if (repository == null) {
            return null;
        }

        // The share association uid wins, and the current key's path is used only without one.
        // curGroupspace must be non-null here and below.
        String path = repository.shareAssociation != null && repository.shareAssociation.uid != null ? repository.shareAssociation.uid : curGroupspace.getKey().getPath();
        if (path == null) {
            return null;
        }
        // The same path serves as both key arguments.
        PDGroupspaceKey groupspaceKey = new PDGroupspaceKey(path, path);
        groupspaceKey.setRepositoryId(repository.name);

        PDGroupspaceItem item = new PDGroupspaceItem(groupspaceKey);

        // Update fields with current values
        item.setNameEx(curGroupspace.getName());
        item.setMaxSizeEx(repository.maxSize);
        item.setOwner(curGroupspace.isOwner());
        item.setMemberCount(curGroupspace.getMemberCount());
        item.setCreationDate(curGroupspace.getCreationDate());
        item.setLastModifiedDate(curGroupspace.getLastModifiedDate());
        // A RuntimeException while copying the member list is swallowed. The new item keeps no
        // member list, but the owner is still copied.
        try {
            item.setMemberList(curGroupspace.getMemberList());
        } catch (RuntimeException e) {
        }
        item.setGroupspaceOwner(curGroupspace.getGroupspaceOwner());

        return item;
    }

    /**
     * Keys the item by the share uid, so share must be non-null. The repository id and maximum
     * size come from curGroupspace, whose key must be a PDGroupspaceKey.
     */
    public static synchronized PDGroupspaceItem fromShare(@SuppressWarnings("unused") Log log, PDGroupspaceItem curGroupspace, Share share) {
        if (share != null) {
            share.getUid();
        }
        PDGroupspaceKey groupspaceKey = new PDGroupspaceKey(share.getUid(), share.getUid());
        groupspaceKey.setRepositoryId(((PDGroupspaceKey)curGroupspace.getKey()).getRepositoryId());

        PDGroupspaceItem item = new PDGroupspaceItem(groupspaceKey);

        // Update fields with current values
        item.setNameEx(share.getName());
        item.setMaxSizeEx(curGroupspace.getMaxSize());

        // Each date is set only when its text is non-empty and parses. Unparsable text leaves that
        // date unset.
        if (!TextUtils.isEmpty(share.memberInvitationDate)) {
            try {
                item.setInvitationDate(dateFormat.parse(share.memberInvitationDate).getTime());
            } catch (ParseException e) {
                /*NOP*/
            }
        }
        if (!TextUtils.isEmpty(share.creationDate)) {
            try {
                item.setCreationDate(dateFormat.parse(share.creationDate).getTime());
            } catch (ParseException e) {
                /*NOP*/
            }
        }
        if (!TextUtils.isEmpty(share.lastModifiedDate)) {
            try {
                item.setLastModifiedDate(dateFormat.parse(share.lastModifiedDate).getTime());
            } catch (ParseException e) {
                /*NOP*/
            }
        }
        // Only links with rel "leave" are used. If there are several, the last href is kept.
        if (share.links != null) {
            for (com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Link link : share.links) {
                if ("leave".equals(link.rel)) {
                    item.setLeaveUrl(link.href);
                }
            }
        }
        if (share.owner != null) {
            PDOwnerItem groupSpaceOwner = new PDOwnerItem(share.owner.uid);
            groupSpaceOwner.setFirstName(share.owner.firstName);
            groupSpaceOwner.setLastName(share.owner.lastName);
            groupSpaceOwner.setEmail(share.owner.email);
            groupSpaceOwner.setMSISDN(share.owner.phoneNumber);
            item.setGroupspaceOwner(groupSpaceOwner);
            // The owner flag is true when the owner's uid equals the signed-in user's id, so
            // owner.uid must be non-null. Without an owner, neither the owner item nor the flag is
            // set.
            item.setOwner(share.owner.uid.equals(CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()));
        }
        item.setMemberCount(share.totalMemberCount);

        final List<IPDMemberItem> groupSpaceMembers;
        // A missing member list still yields an empty list, so the member list is always set.
        // "contributor" maps to READWRITE, and any other value, including null, maps to READONLY,
        // matching convertMember.
        if (share.members == null) {
            groupSpaceMembers = new ArrayList<IPDMemberItem>();
        } else {
            groupSpaceMembers = new ArrayList<IPDMemberItem>(share.members.size());
            for (Member modelMember : share.members) {
                PDMemberItem member = new PDMemberItem(modelMember.uid);
                member.setFirstName(modelMember.firstName);
                member.setLastName(modelMember.lastName);
                member.setEmail(modelMember.email);
                member.setMSISDN(modelMember.phoneNumber);
                if ("contributor".equals(modelMember.permissions)) {
                    member.setPermission(EPDPermission.READWRITE);
                } else {
                    member.setPermission(EPDPermission.READONLY);
                }
                groupSpaceMembers.add(member);
            }
        }
        item.setMemberList(groupSpaceMembers);

        return item;
    }

    /**
     * The owner flag is always false, and no repository id or maximum size is set. groupspace and
     * its owner must be non-null. Dates follow the same empty-or-unparsable rule as fromShare.
     */
    public static synchronized PDGroupspaceItem fromGroupspace(@SuppressWarnings("unused") Log log, Groupspace groupspace) {
        PDGroupspaceItem item = new PDGroupspaceItem(groupspace.uid);

        item.setOwner(false);
        item.setNameEx(groupspace.name);
        item.setMemberCount(groupspace.totalMemberCount);

        // The owner id is the first and last name joined by a space, so "X" and "Y" give "X Y". A
        // null part becomes the text "null".
        PDOwnerItem groupSpaceOwner = new PDOwnerItem(groupspace.owner.firstName + " " + groupspace.owner.lastName);
        groupSpaceOwner.setFirstName(groupspace.owner.firstName);
        groupSpaceOwner.setLastName(groupspace.owner.lastName);
        groupSpaceOwner.setEmail(groupspace.owner.email);
        groupSpaceOwner.setMSISDN(groupspace.owner.phoneNumber);
        item.setGroupspaceOwner(groupSpaceOwner);

        if (!TextUtils.isEmpty(groupspace.memberInvitationDate)) {
            try {
                item.setInvitationDate(dateFormat.parse(groupspace.memberInvitationDate).getTime());
            } catch (ParseException e) {
                /*NOP*/
            }
        }
        if (!TextUtils.isEmpty(groupspace.creationDate)) {
            try {
                item.setCreationDate(dateFormat.parse(groupspace.creationDate).getTime());
            } catch (ParseException e) {
                /*NOP*/
            }
        }
        if (!TextUtils.isEmpty(groupspace.lastModifiedDate)) {
            try {
                item.setLastModifiedDate(dateFormat.parse(groupspace.lastModifiedDate).getTime());
            } catch (ParseException e) {
                /*NOP*/
            }
        }

        return item;
    }


    /**
     * A lighter form of convertFile. The key uses the "file" link and the remote path is the
     * "content" link, both null when absent. No checksum, attributes or content permission are
     * set.
     */
    public static PDFileItem convertFileBasic(File file) {
        PDFileItem item = new PDFileItem(findLink(file, "file"), getFullPath(file), EPDItemType.FILE, file.size);
        item.setAlternateContent(file.link);
        item.setRemotePath(findLink(file, "content"));
        item.setContentToken(file.contentToken);
        UserDetails author = file.author;
        if (author != null) {
            item.setAuthor(new PDAuthor(author.firstName, author.lastName, author.email, author.phone));
        }
        return item;
    }

    /**
     * Matches both attribute names case-insensitively, and a later duplicate overrides an earlier
     * one. A permission is set only when at least one value is non-empty. A null or empty list
     * leaves any existing permission in place.
     */
    public static void applyContentPermissions(PDMediaItem item, List<FileAttribute> fileAttributeList, boolean contentAccessible) {
        if (fileAttributeList != null && !fileAttributeList.isEmpty()) {
            String attrVersion = null;
            String attrChecksUm = null;
            for (FileAttribute fileAttr : fileAttributeList) {
                if ("ContentPermissions".equalsIgnoreCase(fileAttr.name)) {
                    attrVersion = fileAttr.value;
                } else if ("ContentPermissionsDetail".equalsIgnoreCase(fileAttr.name)) {
                    attrChecksUm = fileAttr.value;
                }
            }
            if (!TextUtils.isEmpty(attrVersion) || !TextUtils.isEmpty(attrChecksUm)) {
                item.setContentPermission(
                        new PDContentPermission(attrVersion, attrChecksUm, contentAccessible));
            }
        }
    }

    /**
     * The key uses the "content" link and the full path, and the remote path is that full path.
     * Attribute maps are null when the model's list is null.
     */
    public static PDFileItem convertFile(Log log, File file) {
        PDFileItem item = new PDFileItem(new PDFileKey(findLink(file, "content"), getFullPath(file)));
        item.setSize(file.size);
        item.setRemotePath(getFullPath(file));
        item.setContentToken(file.contentToken);
        item.setAlternateContent(file.link);
        item.setChecksum(file.checksum);
        item.setClientAttributes(toAttributeMap(file.clientAttribute));

        applyContentPermissions(item, file.fileAttribute, file.contentAccessible);

        // Catching here means the author is still applied and an item is still returned.
        try {
            item.setSystemAttributes(toAttributeMap(file.systemAttribute));
        } catch (RuntimeException e) {
            new StringBuilder("createCloudFile ").append(e.getMessage());
        }
        UserDetails author = file.author;
        if (author != null) {
            item.setAuthor(new PDAuthor(author.firstName, author.lastName, author.email, author.phone));
        }
        return item;
    }

    /**
     * Folder paths start and end with a slash. A null parent becomes "/", a parent of "/a" becomes
     * "/a/", and folder "docs" then gives "/a/docs/".
     */
    public static PDFolderItem convertFolder(Log log, Folder folder) {
        String parentPath = folder.parentPath;
        if (parentPath == null) {
            parentPath = "/";
        }
        if (!parentPath.endsWith("/")) {
            parentPath += "/";
        }
        String fullPath = parentPath + folder.name + "/";

        PDFolderItem item = new PDFolderItem(new PDFolderKey(fullPath));
        item.setName(folder.name);
        item.setParentPath(parentPath);
        item.setRepository(folder.repository);
        item.setSize(folder.size);
        // The cast keeps only the low 32 bits, so a count above Integer.MAX_VALUE is not
        // preserved.
        item.setTotalCount((int) folder.totalCount);
        item.setClientAttributes(toAttributeMap(folder.clientAttribute));
        applyContentPermissions(item, folder.fileAttribute, folder.contentAccessible);
        try {
            item.setSystemAttributes(toAttributeMap(folder.systemAttribute));
        } catch (RuntimeException e) {
            new StringBuilder("convertFolder ").append(e.getMessage());
        }
        UserDetails author = folder.author;
        if (author != null) {
            item.setAuthor(new PDAuthor(author.firstName, author.lastName, author.email, author.phone));
        }
        return item;
    }

    public static IPDMemberItem convertMember(Member member) {
        PDMemberItem retval = new PDMemberItem(member.uid);
        retval.setFirstName(member.firstName);
        retval.setLastName(member.lastName);
        retval.setEmail(member.email);
        retval.setMSISDN(member.phoneNumber);
        retval.setPermission("contributor".equals(member.permissions)
                ? EPDPermission.READWRITE
                : EPDPermission.READONLY);
        return retval;
    }

    /**
     * Builds the item from a FileNode alone. Its key locator is megpath, then the repository, the
     * configured header text and the encoded path. The remote path is the parent path, not the
     * full path. Dates are applied only when present.
     */
    public static PDFileItem convertFileNode(ApiConfigManager apiConfigManager, String megpath, FileNode node) {
        String parent = node.getPath().getPath();
        String fileName = node.getName();
        String path = TextUtils.isEmpty(parent) ? "/" + fileName : parent + (parent.endsWith("/") ? "" : "/") + fileName;
        // Uri.encode escapes slashes as well, so "/a b/c.jpg" becomes "%2Fa%20b%2Fc.jpg" in the
        // query.
        String url = megpath + node.getRepository() + apiConfigManager.getNwbHeader() + "/content?path=" + Uri.encode(path);
        PDFileItem pdFile = new PDFileItem(new PDFileKey(url, path));
        pdFile.setShareItem(node.isFavorite());
        pdFile.setName(node.getName());
        pdFile.setRemotePath(node.getPath().getPath());
        pdFile.setContentToken(node.getContentToken());
        pdFile.setSize(node.getSize());
        pdFile.setRepository(node.getRepository());
        pdFile.setMimeType(node.getMediaType());
        if (!TextUtils.isEmpty(node.getVersion()) || !TextUtils.isEmpty(node.getChecksum())) {
            pdFile.setContentPermission(new PDContentPermission(
                    node.getVersion(), node.getChecksum(), node.isDeleted()));
        }
        if (node.getExpiryDate() != null) {
            pdFile.setCreationDate(node.getExpiryDate().getTime());
            pdFile.addSystemAttributes(EPDSystemAttributesKey.CREATION_DATE, node.getExpiryDate(), false);
        }
        if (node.getCreatedDate() != null) {
            pdFile.setLastModifiedDate(node.getCreatedDate().getTime());
        }
        if (node.getModifiedDate() != null) {
            pdFile.addSystemAttributes(EPDSystemAttributesKey.TIMELINE_DATE, node.getModifiedDate(), false);
        }
        // String values pass true as the last argument, while date and boolean values pass false.
        // The effect of that flag is decided by addSystemAttributes.
        pdFile.addSystemAttributes(EPDSystemAttributesKey.ALBUM, node.getTitle(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.ARTIST, node.getAuthor(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.GENRE, node.getLabel(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.DURATION, node.getUri(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.HEIGHT, node.getOwner(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.WIDTH, node.getDescription(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.FAVORITE, node.isHidden(), false);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.TITLE, node.getCaption(), true);
        pdFile.addSystemAttributes(EPDSystemAttributesKey.TRACK, node.getCategory(), true);

        pdFile.setAuthor(new PDAuthor(node.getUid(), node.getParentUid(), node.getEncodedName(), node.getShareId()));
        pdFile.setAlternateContentEx(node.getLinks());
        return pdFile;
    }

    /**
     * A null list gives null, not an empty map, while an empty list gives an empty map. A
     * duplicate name keeps its last value.
     */
    private static Map<String, String> toAttributeMap(List<? extends AbstractAttribute> attributes) {
        Map<String, String> retval = null;
        if (attributes != null) {
            retval = new HashMap<String, String>();
            for (AbstractAttribute attr : attributes) {
                retval.put(attr.name, attr.value);
            }
        }
        return retval;
    }

}
