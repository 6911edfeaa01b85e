/*
 * Converts wire-model share objects into the SDK's share description items. convertShare copies
 * the scalar fields of a Share and passes each of its Vector-valued lists to convertList, which
 * runs every element through convertValue. convertValue picks a conversion by the element's
 * runtime class and keeps the result only if the given template is an instance of that result's
 * class. Nested resources, members, users and links are converted the same way, so a null input at
 * any level yields null rather than an empty object.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Response;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CsDtoBuilder {

    public static final String nullString = null;

    /**
     * These shared instances act only as type markers: convertValue only tests whether the
     * template is an instance of the converted object's class, so their fields are never read and
     * they are never returned.
     */
    private static final Link linkTemplate = new Link();
    private static final String emptyString = new String();
    private static final ShareMemberDescriptionItem memberTemplate = new ShareMemberDescriptionItem();
    private static final ShareResourceDescriptionItem resourceTemplate = new ShareResourceDescriptionItem();
    private static final ResourceSummaryGroup summaryGroupTemplate = new ResourceSummaryGroup();

    private final Log log;

    public CsDtoBuilder(Log log) {
        this.log = log;
    }

    /**
     * Returns null unless the wire error carries a code; the null check on the code also prevents
     * a NullPointerException when the boxed code is unboxed into the int constructor parameter.
     */
    private static Error convertError(com.bridato.lcc.cs.model.Error error) {
        if (error != null && error.getCode() != null) {
            return new Error(error.getCode(), error.getMessage(), error.getSource());
        }
        return null;
    }

    private NotificationResponse convertResponse(Response response) {
        NotificationResponse result = null;
        if (response != null) {
            // The nested error becomes null when it is absent or has no code (see convertError).
            result = new NotificationResponse(response.getStatusCode(), convertError(response.getError()));
        }
        return result;
    }

    /**
     * Copies a wire resource field by field and returns null for a null resource. Links go through
     * convertList, so a null link vector stays null and elements that do not convert to Link are
     * skipped.
     */
    private ShareResourceDescriptionItem convertResource(Resource resource) {
        ShareResourceDescriptionItem item = null;
        if (resource != null) {
            item = new ShareResourceDescriptionItem();
            item.setContentToken(resource.getContentToken());
            item.setLastModifiedDate(resource.getLastModifiedDate());
            Vector<com.bridato.lcc.cs.model.Link> links = resource.getLinks();
            item.setLinks(convertList(links, CsDtoBuilder.linkTemplate));
            item.setLocation(resource.getLocation());
            item.setMimeType(resource.getMimeType());
            item.setName(resource.getName());
            item.setResourceId(resource.getResourceId());
            // The size is set only when present; a missing size leaves the item's own default.
            Long checksum = resource.getSize();
            if (checksum != null) {
                item.setSize(checksum);
            }
            item.setSubType(resource.getSubType());
            item.setType(resource.getType());
            item.setUid(resource.getUid());
        }
        return item;

    }

    private static User convertUser(com.bridato.lcc.cs.model.User user) {
        User item = null;
        if (user != null) {
            item = new User();
            item.setEmail(user.getEmail());
            item.setFirstName(user.getFirstName());
            item.setLastName(user.getLastName());
            item.setPhoneNumber(user.getPhoneNumber());
            item.setUid(user.getUid());
        }
        return item;
    }

    /**
     * Entry point; returns null for a null share. The share's uid becomes the item's content
     * token, and its name becomes the title.
     */
    public final ShareDescriptionItem convertShare(Share share) {
        ShareDescriptionItem item = null;
        if (share != null) {
            item = new ShareDescriptionItem();
            item.setContentToken(share.getUid());
            item.setCreationDate(share.getCreationDate());
            item.setExpirationDate(share.getExpirationDate());
            item.setExpiresIn(share.getExpiresIn());
            item.setInboundLastModifiedDate(share.getInboundLastModifiedDate());
            item.setLastModifiedDate(share.getLastModifiedDate());
            // Each list below keeps only elements whose converted class matches the template. For
            // example, a member vector of [Member, Member, null] gives a two-item list, while a
            // null vector leaves the field null.
            item.setLinks(convertList(share.getLinkList(), linkTemplate));
            Vector<Member> members = share.getMemberList();
            item.setMember(convertList(members, memberTemplate));
            item.setNotificationMessage(share.getNotificationMessage());
            item.setOwner(convertUser(share.getOwner()));
            item.setPermissions(share.getPermissions());
            item.setPublicInviteKey(share.getPublicInviteKey());
            item.setResources(convertList(share.getResourceList(), resourceTemplate));
            item.setResourcesSummaryGroup(convertList(share.getResourceSummaryGroupList(), summaryGroupTemplate));
            item.setSharer(convertUser(share.getSharer()));
            // The invitation date and both counts are applied only when non-null; otherwise the
            // item's defaults stay.
            java.util.Date invitationDate = share.getMemberInvitationDate();
            if (invitationDate != null) {
                item.setInvitationDate(invitationDate);
            }
            item.setTitle(share.getName());
            Integer totalMemberCount = share.getTotalMemberCount();
            if (totalMemberCount != null) {
                item.setTotalMemberCount(totalMemberCount);
            }
            Integer totalResourceCount = share.getTotalResourceCount();
            if (totalResourceCount != null) {
                item.setTotalResourceCount(totalResourceCount);
            }
            item.setVisibility(share.getVisibility());
            Boolean viewedSinceShareLastModified = share.isViewedSinceShareLastModified();
            // A missing viewed flag counts as false.
            item.setViewedSinceShareLastModified(viewedSinceShareLastModified == null ? false : viewedSinceShareLastModified);
        }
        return item;
    }

    /**
     * Each branch builds the SDK object for v's type. The final check admits the result only when
     * template is an instance of its class, which keeps the unchecked cast to T consistent with
     * the templates passed here. Example: a wire Link with linkTemplate yields a new Link, but the
     * same Link with emptyString as template yields null.
     */
    @SuppressWarnings("unchecked")
    private <T> T convertValue(Object v, T template) {
        Object src = null;

        if (v instanceof com.bridato.lcc.cs.model.Link) {
            com.bridato.lcc.cs.model.Link originalLink = (com.bridato.lcc.cs.model.Link) v;
            if (originalLink != null) {
                src = new Link(originalLink.getRel(), originalLink.getHref());
            }
        } else if (v instanceof com.bridato.lcc.cs.model.Error) {
            src = convertError((com.bridato.lcc.cs.model.Error) v);
        } else if (v instanceof Response) {
            src = convertResponse((Response) v);
        } else if (v instanceof Member) {
            Member originalMember = (Member) v;
            if (originalMember != null) {
                ShareMemberDescriptionItem member = new ShareMemberDescriptionItem();
                member.setContactId(originalMember.getContactId());
                member.setEmail(originalMember.getEmail());
                member.setFirstName(originalMember.getFirstName());
                member.setLastName(originalMember.getLastName());
                member.setGroupId(originalMember.getGroupId());
                member.setInviteKey(originalMember.getInviteKey());
                member.setMembershipStatus(originalMember.getMembershipStatus());
                // The notification response is converted directly, not through the template check.
                member.setNotificationResponse(convertResponse(originalMember.getNotificationResponse()));
                member.setPermissions(originalMember.getPermissions());
                member.setPhoneNumber(originalMember.getPhoneNumber());
                // Because emptyString is the template, only tags that are Strings are kept.
                member.setTags(CsDtoBuilder.this.convertList(originalMember.getTags(), CsDtoBuilder.emptyString));
                member.setUid(originalMember.getUid());
                member.setUserUid(originalMember.getUserUid());
                member.setViewedSinceShareLastModified(originalMember.getViewedSinceShareLastModified());
                src = member;
            }
        } else if (v instanceof Resource) {
            src = CsDtoBuilder.this.convertResource((Resource) v);
        } else if (v instanceof String) {
            // A String passes through as the same instance.
            src = v;
        } else if (v instanceof com.bridato.lcc.cs.model.ResourceSummaryGroup) {
            com.bridato.lcc.cs.model.ResourceSummaryGroup originalResSum = (com.bridato.lcc.cs.model.ResourceSummaryGroup) v;
            if (originalResSum != null) {
                ResourceSummaryGroup item = new ResourceSummaryGroup();
                item.setSubType(originalResSum.getSubType());
                Integer resCount = originalResSum.getCount();
                // When the count is absent, it stays at the group's default of 0.
                if (resCount != null) {
                    item.setCount(resCount);
                }
                // A null sample just leaves the sample null.
                item.setSample(convertResource(originalResSum.getSample()));
                item.setType(originalResSum.getType());
                src = item;
            }
        }
        // Unknown source types stay null; results whose type does not match the template are dropped
        if (src == null || template == null || !src.getClass().isInstance(template)) {
            return null;
        }

        return (T) src;

    }

    /**
     * The Vector is raw, so elements stay Objects until convertValue narrows them. Returns null
     * for a null vector and an empty list for an empty one. Elements that fail to convert are
     * dropped without changing the order of the rest, so the result can be shorter than the input.
     */
    private <V> List<V> convertList(Vector vector, V template) {
        List<V> result = null;
        if (vector != null) {
            result = new ArrayList<V>();
            for (Object value : vector) {
                Object convertedValue = convertValue(value, template);
                if (convertedValue != null) {
                    result.add((V) convertedValue);
                }
            }
        }
        return result;
    }
}
