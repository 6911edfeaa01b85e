package com.minonia.cloudshare;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionItem;

import java.util.List;

/**
 * Outcome of ShareRequest.execute: whether the call succeeded, the share it returned (public
 * share and get share) and the params it ran with.
 */
public class ShareRequestResult {

	public boolean success;
	public ShareDescriptionItem shareItem;
	public ShareRequestParams requestParams;
	/** What a successful ADD_RESOURCES request added; null for the other types. */
	public Response response;

	public static class Response {
		public List<DescriptionItem> addedItems;
	}

	/** The type of the request, or null when execute had no params. */
	public ShareRequestParams.RequestType getRequestType() {
		return requestParams != null ? requestParams.requestType : null;
	}
}
