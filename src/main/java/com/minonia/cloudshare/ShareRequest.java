/*
 * Runs one share request against ShareManager and reports to a ShareResultHandler.
 * notifyPreExecute, execute and notifySuccess are separate calls. execute does the work, calls
 * onFail for any ShareModelException and returns a ShareRequestResult. notifySuccess then passes
 * that result to onSuccess only when it succeeded.
 */
package com.minonia.cloudshare;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;

import java.util.List;

public class ShareRequest{

	private final ShareManager shareManager;

	private final ShareResultHandler resultHandler;

	public ShareRequest(ShareManager shareManager, ShareResultHandler resultHandler) {
		this.shareManager = shareManager;
		this.resultHandler = resultHandler;
	}

	public final void notifyPreExecute() {
		resultHandler.onPreExecute();
	}

	/**
	 * Only the first params entry is read. A null or empty params, or an unrecognised request
	 * type, returns the result without calling the handler. Every handled type that ends with
	 * success false throws ERR_IO, so onFail is called for it; exceptions other than
	 * ShareModelException are not caught here.
	 */
	public final ShareRequestResult execute(ShareRequestParams... params) {
		ShareRequestParams params1 = null;
		final ShareRequestResult result = new ShareRequestResult();

		try {

			if (params != null && params.length > 0) {
				params1 = params[0];

				result.requestParams = params1;
			}
			if (params1 != null) {
				if (params1.requestType == ShareRequestParams.RequestType.CREATE_SHARE) {
					result.success = shareManager.createPrivateShare(params1.message, params1.recipients, params1.items);
				} else if (params1.requestType == ShareRequestParams.RequestType.CREATE_PUBLIC_SHARE) {
					// A public share counts as created only when the returned item has a link with
					// rel "public"; a null item or no such link fails with ERR_IO.
					result.shareItem = shareManager.createPublicShare(params1.items);
					if (result.shareItem != null) {

						final List<Link> linkList = result.shareItem.getLinks();
						if (linkList != null) {
							for (final Link alink : linkList) {
								if ("public".equals(alink.getRel())) {
									result.success = true;
									break;
								}
							}
						}
					}
					if (!result.success) {
						throw new ShareModelException(ShareModelException.ERR_IO);
					}
				} else if (params1.requestType == ShareRequestParams.RequestType.DELETE_SHARE) {
					result.success = shareManager.deleteShare(params1.shareUid);
				} else if (params1.requestType == ShareRequestParams.RequestType.LEAVE_SHARE) {
					result.success = shareManager.leaveShare(params1.shareUid);
				} else if (params1.requestType == ShareRequestParams.RequestType.ADD_RESOURCES) {
					result.success = shareManager.addResources(params1.shareUid, params1.items);
					// The server took the whole list, so the items sent are the ones added.
					if (result.success) {
						result.response = new ShareRequestResult.Response();
						result.response.addedItems = params1.items;
					}
				} else if (params1.requestType == ShareRequestParams.RequestType.REMOVE_RESOURCES) {
					result.success = shareManager.removeResources(params1.shareUid, params1.resourceIds);
				} else if (params1.requestType == ShareRequestParams.RequestType.GET_SHARE) {
					// GET_SHARE succeeds exactly when a share item came back.
					result.shareItem = shareManager.getShare(params1.shareUid);

					if (result.shareItem != null) {
						result.success = true;
					}
				} else if (params1.requestType == ShareRequestParams.RequestType.ADD_MEMBERS) {
					result.success = shareManager.addMembers(params1.shareUid, params1.recipients);
				} else if (params1.requestType == ShareRequestParams.RequestType.VIEW_SHARE) {
					result.success = shareManager.setShareVisibility(params1.shareUid, params1.readStatus);
				} else if (params1.requestType == ShareRequestParams.RequestType.REMOVE_MEMBERS) {
					result.success = shareManager.removeMembers(params1.shareUid, params1.memberIds);
				} else if (params1.requestType == ShareRequestParams.RequestType.RESEND_NOTIFICATION) {
					// memberIds also serves as the list of member uids to notify.
					result.success = shareManager.resendNotification(params1.shareUid, params1.memberIds, params1.message);
				} else {
					return result;
				}
				if (!result.success) {
					throw new ShareModelException(ShareModelException.ERR_IO);
				}
			}
		} catch (final ShareModelException e) {
			resultHandler.onFail(e);
		}
		
		return result;
	}

	@SuppressWarnings("unused")
	public final void notifySuccess(ShareRequestResult shareRequestResult) {

		// Failed or unhandled requests never reach onSuccess; execute already reported failures
		// through onFail.
		if (shareRequestResult.success) {
			resultHandler.onSuccess(shareRequestResult);
		}
	}
}
