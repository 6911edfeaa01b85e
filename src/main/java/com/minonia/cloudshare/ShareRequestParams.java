/*
 * Describes one share operation as a plain holder. Each static factory starts from of(), which
 * sets the request type and share uid, then fills just the fields that type reads and leaves the
 * rest null. The fields are public and mutable, so a caller may still change a request after
 * building it. Several factories are aliases that forward to another, so two names yield the same
 * request type.
 */
package com.minonia.cloudshare;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for ShareRequest.execute: the request type and the arguments of the ShareManager
 * call it maps to. Fields that a type does not use stay null.
 */
public class ShareRequestParams {

	/**
	 * Every constant here is set by at least one factory below.
	 */
	public enum RequestType {
		CREATE_SHARE, CREATE_PUBLIC_SHARE, DELETE_SHARE, LEAVE_SHARE, ADD_RESOURCES, REMOVE_RESOURCES,
		GET_SHARE, ADD_MEMBERS, VIEW_SHARE, REMOVE_MEMBERS, RESEND_NOTIFICATION
	}

	public RequestType requestType;
	public String shareUid;
	public String message;
	/**
	 * Recipients are plain objects; create and addMembers store the list as passed.
	 */
	public List<Object> recipients;
	public List<DescriptionItem> items;
	public List<String> resourceIds;
	public String[] memberIds;
	/**
	 * Only VIEW_SHARE sets this; every other type keeps the primitive default false.
	 */
	public boolean readStatus;

	/**
	 * Shared start of every factory; shareUid is null for the two create types, which make a new
	 * share.
	 */
	private static ShareRequestParams of(RequestType type, String shareUid) {
		final ShareRequestParams params = new ShareRequestParams();
		params.requestType = type;
		params.shareUid = shareUid;
		return params;
	}

	/** A private share of items for recipients, with a message. */
	public static ShareRequestParams create(String message, List<Object> recipients, List<DescriptionItem> items) {
		final ShareRequestParams params = of(RequestType.CREATE_SHARE, null);
		params.message = message;
		params.recipients = recipients;
		params.items = items;
		return params;
	}

	/**
	 * Alias of create with the same arguments, so it also gives CREATE_SHARE.
	 */
	public static ShareRequestParams createShare(String message, List<Object> recipients, List<DescriptionItem> items) {
		return create(message, recipients, items);
	}

	/** Marks the share viewed (readStatus true) or not viewed. */
	public static ShareRequestParams create(String shareUid, boolean readStatus) {
		// This overload shares the name create with the private-share factory but yields
		// VIEW_SHARE; the argument types pick which one runs.
		final ShareRequestParams params = of(RequestType.VIEW_SHARE, shareUid);
		params.readStatus = readStatus;
		return params;
	}

	/**
	 * Only items are set; shareUid, recipients and message stay null.
	 */
	public static ShareRequestParams forPublicShare(List<DescriptionItem> items) {
		final ShareRequestParams params = of(RequestType.CREATE_PUBLIC_SHARE, null);
		params.items = items;
		return params;
	}

	/**
	 * Removes the given resources from the share. A share resource is named by its uid, any other
	 * item by its resource uid.
	 */
	public static ShareRequestParams forShareResources(String shareUid, List<? extends AbstractDescriptionItem> items) {
		final ShareRequestParams params = of(RequestType.REMOVE_RESOURCES, shareUid);
		// The list is always created, so resourceIds is empty rather than null when items is null
		// or empty.
		params.resourceIds = new ArrayList<String>();
		if (items != null) {
			for (final AbstractDescriptionItem item : items) {
				// The share-resource test runs first; an item that matches neither type adds
				// nothing, so resourceIds can be shorter than items.
				if (item instanceof ShareResourceDescriptionItem) {
					params.resourceIds.add(((ShareResourceDescriptionItem) item).getUid());
				} else if (item instanceof DescriptionItem) {
					params.resourceIds.add(((DescriptionItem) item).getResourceUid());
				}
			}
		}
		return params;
	}

	public static ShareRequestParams addResources(String shareUid, List<DescriptionItem> items) {
		final ShareRequestParams params = of(RequestType.ADD_RESOURCES, shareUid);
		params.items = items;
		return params;
	}

	/** Deletes a share the user owns. */
	public static ShareRequestParams deleteShare(String shareUid) {
		return of(RequestType.DELETE_SHARE, shareUid);
	}

	/**
	 * Alias of deleteShare, giving DELETE_SHARE.
	 */
	public static ShareRequestParams removeShare(String shareUid) {
		return deleteShare(shareUid);
	}

	/** Leaves a share shared with the user. */
	public static ShareRequestParams leaveShare(String shareUid) {
		return of(RequestType.LEAVE_SHARE, shareUid);
	}

	/**
	 * Alias of leaveShare, giving LEAVE_SHARE.
	 */
	public static ShareRequestParams removeSharedWithMe(String shareUid) {
		return leaveShare(shareUid);
	}

	public static ShareRequestParams getShare(String shareUid) {
		return of(RequestType.GET_SHARE, shareUid);
	}

	public static ShareRequestParams addMembers(String shareUid, List<Object> recipients) {
		final ShareRequestParams params = of(RequestType.ADD_MEMBERS, shareUid);
		params.recipients = recipients;
		return params;
	}

	public static ShareRequestParams removeMembers(String shareUid, String[] memberIds) {
		final ShareRequestParams params = of(RequestType.REMOVE_MEMBERS, shareUid);
		params.memberIds = memberIds;
		return params;
	}

	/**
	 * Besides create, this is the only factory that sets message.
	 */
	public static ShareRequestParams resendNotification(String shareUid, String[] memberIds, String message) {
		final ShareRequestParams params = of(RequestType.RESEND_NOTIFICATION, shareUid);
		params.memberIds = memberIds;
		params.message = message;
		return params;
	}
}
