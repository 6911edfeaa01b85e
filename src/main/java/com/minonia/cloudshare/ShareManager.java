/*
 * Wraps the cloud-share client library for share, member and resource operations and mirrors some
 * results into a local cache. Most public methods build a request model, get a fresh
 * CSOperationFactory, create an LCCOperation bound to a new CsOperationResult, and hand both to
 * executeOperation. executeOperation sets the user and auth tokens, runs the operation and turns
 * failures into ShareModelException. Calls against a share use either the account access token or
 * a per-share token from getShareToken, which caches it in shareStateManager keyed by share uid.
 * listShares reads shares through daoOperation and fills it from the server via refreshShares when
 * the loading type asks for it.
 */
package com.minonia.cloudshare;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.cs.CSOperationFactory;
import com.bridato.lcc.cs.model.Count;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Members;
import com.bridato.lcc.cs.model.Notification;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Resources;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.ShareAuth;
import com.bridato.lcc.cs.model.Shares;
import com.bridato.rest.RESTException;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudshare.api.CsConfigurationProvider;
import com.minonia.cloudshare.api.CsHelper;
import com.minonia.cloudshare.api.CsOperationResult;
import com.minonia.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudshare.containers.ReferralDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.util.Log;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShareManager {
	
	/**
	 * logger and context are only passed on to CsHelper when an operation factory is built.
	 */
	private final Log logger;
	private final Context context;

	private final AuthenticationManager authenticationManager;
	/**
	 * Holds per-share tokens keyed by share uid; only getShareToken reads, writes or clears it.
	 */
	private final ShareStateManager shareStateManager;

	private final AuthenticationConfigurationProvider authConfigurationProvider;
	private final CsConfigurationProvider csConfigurationProvider;

	/**
	 * May be null; executeOperation logs LCC errors through it only when it is set.
	 */
	private final HttpRequestHelper httpRequestHelper;
	private final DetailFormatter detailFormatter;

	/**
	 * Local share cache: refreshShares writes to it, removeMembers, deleteShare and leaveShare
	 * trim it, and listShares reads it.
	 */
	private final CsDaoOperation daoOperation;
	private final CsDtoBuilder dtoBuilder;

	public ShareManager(Log logger, Context context,
			AuthenticationManager authenticationManager,
			ShareStateManager shareStateManager,
			AuthenticationConfigurationProvider authConfigurationProvider,
			CsConfigurationProvider csConfigurationProvider,
			HttpRequestHelper httpRequestHelper, CsDtoBuilder dtoBuilder, CsDaoOperation daoOperation, DetailFormatter detailFormatter) {
		this.logger = logger;
		this.context = context;
		this.authenticationManager = authenticationManager;
		this.shareStateManager = shareStateManager;
		this.authConfigurationProvider = authConfigurationProvider;
		this.csConfigurationProvider = csConfigurationProvider;
		this.httpRequestHelper = httpRequestHelper;
		this.dtoBuilder = dtoBuilder;
		this.daoOperation = daoOperation;
		this.detailFormatter = detailFormatter;
	}
	
	//CreateShare
	public final boolean createPrivateShare(String message, List<Object> recipient, List<DescriptionItem> selectedItems)
			throws ShareModelException {
		// Builds a private share with expiresIn 0, one member per contact or per contact of each
		// group, and one resource per selected item, then runs it with the access token. The
		// return only tells whether a response arrived; the created share is not read back.
		final Share share = new Share();
		share.setVisibility("private");
		share.setNotificationMessage(message);
		share.setExpiresIn(Integer.valueOf(0));

		//build shareList of Contacts
		//Create a ContactData instance or from group
		share.getMemberList().addAll(buildMembers(recipient));

		//Resource
		share.getResourceList().addAll(buildResources(selectedItems));

		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();

		final boolean result;
		final LCCOperation op = operationFactory.createShare(share, null, callback);

		result = executeOperation(operationFactory, callback, op, false, null);

		return result;
	}
	
	//PublicCreateShare
	public final ShareDescriptionItem createPublicShare(List<DescriptionItem> selectedItems) throws ShareModelException {
		// Same shape as a private share, but with public visibility, no members and no message.
		// The Share in the response is converted to a ShareDescriptionItem, and null is returned
		// when no response arrived.
		final Share share = new Share();
		share.setVisibility("public");
		share.setExpiresIn(Integer.valueOf(0));

		//Resource
		share.getResourceList().addAll(buildResources(selectedItems));

		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();

		final boolean result;

		final LCCOperation op = operationFactory.createShare(share, null, callback);
		result = executeOperation(operationFactory, callback, op, false, null);

		ShareDescriptionItem shareDescriptionItem = null;
		if (result && callback.getResponse() != null) {
			final Share share2 = (Share) callback.getResponse().getResult();
			shareDescriptionItem = dtoBuilder.convertShare(share2);
		}
		return shareDescriptionItem;
	}

	/**
	 * Flattens recipients into Members: a ContactData gives one member, a GroupData gives one
	 * member per contact in it, and any other object is dropped without notice. Used by
	 * createPrivateShare and addMembers.
	 */
	@Deprecated
	private List<Member> buildMembers(List<Object> recipient) {
		final List<Member> members = new ArrayList<>();
		for (final Object recipientItem : recipient) {
			if (recipientItem instanceof ContactData) {
				final Member member = new Member();
				member.setFirstName(((ContactData) recipientItem).getFirstName());
				member.setLastName(((ContactData) recipientItem).getLastName());
				member.setEmail(((ContactData) recipientItem).getEmail());
				member.setPhoneNumber(((ContactData) recipientItem).getPhoneNumber());
				// A contact with neither a first nor a last name falls back to its display name in
				// the first-name field.
				if (((ContactData) recipientItem).getFirstName() == null && ((ContactData) recipientItem).getLastName() == null) {
					member.setFirstName(((ContactData) recipientItem).getDisplayName());
				}
				members.add(member);
			} else if (recipientItem instanceof GroupData) {
				for (final ContactData data : ((GroupData) recipientItem).getContactDataList()) {
					final Member member = new Member();
					// Group members carry the group's name in the first-name field and the group
					// guid, plus the contact id instead of the contact's own names.
					member.setFirstName(((GroupData) recipientItem).getGroupName());
					member.setContactId(data.getContactId());
					member.setEmail(data.getEmail());
					member.setPhoneNumber(data.getPhoneNumber());
					member.setGroupId(((GroupData) recipientItem).getGroupGuid());
					members.add(member);
				}
			}
		}
		return members;
	}

	/**
	 * Maps each selected item to one Resource in the same order. The type comes from
	 * CsDtoBuilder.getItemType, except for a referral, whose own type replaces it.
	 */
	private List<Resource> buildResources(List<DescriptionItem> selectedItems) {
		final List<Resource> resourceList = new ArrayList<Resource>();
		for (final DescriptionItem resource : selectedItems) {
			final Resource resc = new Resource();
			resc.setType(CsDtoBuilder.getItemType(resource));
			if (resource instanceof ContactsDescriptionItem) {
                final ContactsDescriptionItem contactDescriptionItem = (ContactsDescriptionItem) resource;
				resc.setName(contactDescriptionItem.getName());
				// Contact, group and referral resources are identified by their uri, built without
				// the detail formatter that file items use.
				resc.setResourceId(contactDescriptionItem.getUri(null));
			} else if (resource instanceof GroupsDescriptionItem) {
			    final GroupsDescriptionItem groupDescriptionItem = (GroupsDescriptionItem) resource;
				resc.setName(groupDescriptionItem.getGroupName());
				resc.setResourceId(groupDescriptionItem.getUri(null));
			} else if (resource instanceof ReferralDescriptionItem) {
			    final ReferralDescriptionItem referralDescriptionItem = (ReferralDescriptionItem) resource;
				resc.setName(referralDescriptionItem.getTitle());
				resc.setResourceId(referralDescriptionItem.getUri(null));
				resc.setType(referralDescriptionItem.getType());
			} else {
				// Plain content items take the title as name, or the collection name when the
				// title is null or empty, and their location uri is built with detailFormatter.
				resc.setName(resource.getTitle());
				if (TextUtils.isEmpty(resource.getTitle())) {
					resc.setName(resource.getCollectionName());
				}
				resc.setContentToken(resource.getContentToken());
				resc.setMimeType(resource.getMimeType());
				resc.setSubType(CsDtoBuilder.getItemSubType(resource));
				resc.setSize(Long.valueOf(resource.getFileSize()));
				resc.setLocation(resource.getUri(detailFormatter));
			}
			resourceList.add(resc);
		}
		return resourceList;
	}

	// Runs the operation, trying once more after a 401/403 response (then with a fresh share token)
	private boolean executeOperation(CSOperationFactory operationFactory, CsOperationResult callback, LCCOperation op,
			boolean shareTokenNeeded, String shareUid) throws ShareModelException {
		// Makes at most two passes. Each pass sets the user uid from the context token and an auth
		// token, runs op, then checks callback.hasResponse(); the same callback serves both
		// passes. Only an LCCException with status 401 or 403 leads to a second pass, and any
		// other error throws at once. If the second pass also ends in 401 or 403, the loop ends
		// and false is returned instead of an exception.
		boolean result = false;
		boolean errorIsAuthorization = false;
		String currentAuthToken = null;
		for (int i = 0; i < 2; i++) {
			operationFactory.setUserUid(authenticationManager.getContextToken());
			// With shareTokenNeeded, a share token replaces the access token. On the retry pass
			// errorIsAuthorization is true, so getShareToken drops the cached token and gets a new
			// one.
			if (shareTokenNeeded) {
				final String shareToken;
				if (errorIsAuthorization){
					shareToken = getShareToken(shareUid, true);
				} else {
					shareToken = getShareToken(shareUid, false);
				}
				operationFactory.setAuthToken(shareToken);
				// currentAuthToken stays null on this path, so the exception logger is given null
				// rather than the share token.
				currentAuthToken = null;
			} else {
			    try {
			        // Otherwise the access token is validated first, and an AuthModelException is
			        // rethrown with the same code, message and cause.
			        authenticationManager.validateAccessToken();
			    } catch (AuthModelException e) {
			        throw new ShareModelException(e.getCode(), e.getMessage(), e.getException());
			    }
			    currentAuthToken = authenticationManager.getAccessToken();
			    operationFactory.setAuthToken(currentAuthToken);
			}
			op.run();

			result = callback.hasResponse();

			if (!result) {
				final Throwable e = callback.getError();
				// A failed run with no recorded error is reported as a plain I/O failure.
				if (e == null) {
					throw new ShareModelException("err_io");
				}
				if (e instanceof LCCException) {
					final LCCException e1 = (LCCException) e;
					if (httpRequestHelper != null) {
						httpRequestHelper.logException(e1, currentAuthToken, true);
					}
					final int errorCode = e1.getStatusCode();
					// Example: status 403 sets errorIsAuthorization and moves on to the next pass,
					// while status 404 throws ShareModelException with code "404".
					switch (errorCode) {
						case 401:
						case 403:
							errorIsAuthorization = true;
							break;
						default: {
							throw new ShareModelException(errorCode);
						}
					}
				} else if (e instanceof RESTException) {
					// REST errors are not retried; they are thrown as ERR_IO with the
					// RESTException's own message and the exception as cause.
					final RESTException ex = (RESTException) e;
					final LCCObject object = ex.getObject();

					final StringBuilder errorMessage = new StringBuilder();
					if (object instanceof Errors) {
						final Vector<com.bridato.lcc.cs.model.Error> errors =
								(Vector<com.bridato.lcc.cs.model.Error>) ((Errors) object).getErrors();
						for (final com.bridato.lcc.cs.model.Error cshareException : errors) {
							errorMessage.append(String.format("\nError code: %d, Error message: %s",
									cshareException.getCode(), cshareException.getMessage()));
						}
					}

                    e.printStackTrace();
                    throw new ShareModelException(ShareModelException.ERR_IO,
							ex.getMessage(), ex);
				} else if (e instanceof Exception) {
					// Any other Exception is also thrown as ERR_IO without a retry, and a
					// Throwable that is not an Exception becomes a bare ERR_IO.
					final Exception exception = (Exception) e;
                    exception.printStackTrace();
					throw new ShareModelException(ShareModelException.ERR_IO,
							((Exception) e).getMessage(), exception);
				} else {
					throw new ShareModelException("err_io");
				}
			} else {
				// done, no need for additional attempts
				break;
			}
		}
		return result;
	}
	
	/**
	 * Fetches shares between the two dates, up to size, and inserts each returned Share into the
	 * cache under authUserKey. Returns false both when the call fails and when the server sends a
	 * missing or empty list, so listShares treats no new shares as a failed refresh. Synchronized,
	 * like listShares, which calls it.
	 */
	public final synchronized boolean refreshShares(String authUserKey, Date sinceDate, Date untilDate, Integer size) throws ShareModelException
	{
		boolean result = false;
		
		final CSOperationFactory operationFactory = createOperationFactory();
		
		final CsOperationResult callback = new CsOperationResult();
		final LCCOperation op = operationFactory.getShares(authUserKey, null, sinceDate, untilDate, size, null, callback);
		
		result = executeOperation(operationFactory, callback, op, false, null);
		
		if (result && callback.getResponse() != null) {
			final Shares shares = (Shares) callback.getResponse().getResult();
			final Vector shareList = shares.getShareList();
		
			if(null != shareList && shareList.size() != 0) {
				for (final Object share : shareList) {
	            	// Entries that are not Share objects are skipped.
	            	if(share instanceof Share) {
	            		daoOperation.insertShare(authUserKey, (Share) share);
	            	}
	            }
			}
			else {
				// Fail as nothing came back
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Reads one share with the access token and converts it, returning null when there is no
	 * response.
	 */
	public final ShareDescriptionItem getShare(String shareUid) throws ShareModelException
	{
		boolean result = false;
		
		final LCCOperation op;
		final CSOperationFactory operationFactory = createOperationFactory();
		ShareDescriptionItem shareDescriptionItem = null;
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = false;
		
		op = operationFactory.getShareUid(shareUid, null, callback);
		
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);
		
		if (result && callback.getResponse() != null) {
			final Share share = (Share) callback.getResponse().getResult();
			
			shareDescriptionItem = dtoBuilder.convertShare(share);
		}
		return shareDescriptionItem;
	}
	
	/**
	 * Recipients are flattened as in createPrivateShare and sent as one Members update; nothing is
	 * cached locally.
	 */
	public final boolean addMembers(String shareUid, List<Object> recipient) throws ShareModelException {
		boolean result = false;
		
		final LCCOperation op;
		final Members members = new Members();
		final List<Member> listOfMembers = buildMembers(recipient);
		members.getMembers().addAll(listOfMembers);
		
		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = false;
		
		op = operationFactory.updateMembers(shareUid, members, null, callback);
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);

		return result;		
	}
	
	/**
	 * The cache drops the given member ids only after the server call returns a response. If the
	 * call throws, the cache is left unchanged.
	 */
	public final synchronized boolean removeMembers(String shareUid, String[] memberIds) throws ShareModelException {
		boolean result = false;
		
		final LCCOperation op;
		
		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = false;
		
		op = operationFactory.getMembers(shareUid, memberIds, null, callback);	
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);
		
		if(result)
			daoOperation.deleteMembers(shareUid, memberIds);

		return result;
		
	}
	
	/**
	 * Builds resources as for share creation and sends them as one update with the access token.
	 */
	public final boolean addResources(String shareUid, List<DescriptionItem> selectedItems) throws ShareModelException {
		boolean result = false;
		
		final LCCOperation op;
		final Resources resource = new Resources();
		final List<Resource> resourceList = buildResources(selectedItems);
		resource.getResources().addAll(resourceList);
		
		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = false;
		
		op = operationFactory.updateResources(shareUid, resource, null, callback);
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);
		
		return result;
	}
	
	public final boolean removeResources(String shareUid, List<String> resources) throws ShareModelException {
        boolean result = false;

        // resIds keeps the list order. An empty list still makes the call, with an empty array.
        final String[] resIds = resources.toArray(new String[0]);
        final LCCOperation op;

        final CSOperationFactory operationFactory = createOperationFactory();
        final CsOperationResult callback = new CsOperationResult();
        final boolean isAuthTokenNeeded = false;

        op = operationFactory.deleteResources(shareUid, resIds, null, callback);
        result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);

        return result;
	}
	
	/**
	 * Lists one page of a share's resources into shareResourceItems and returns a two-element
	 * array. Element [0] is the next-page cursor and [1] the previous-page cursor, and either
	 * stays null when no matching link arrives; the whole return is null when there is no
	 * response. With isGuests false the share token for shareUid is used, otherwise the access
	 * token. Items are appended, so the caller's list keeps any earlier pages.
	 */
	public final String[] listResources(String shareUid, String fields, String cursor, String nextCursor, int size, List<ShareResourceDescriptionItem> shareResourceItems, boolean isGuests) throws ShareModelException {
		boolean result = false;
		
		// An empty nextCursor is sent as null rather than as an empty filter.
		String filter = nextCursor;
		if(TextUtils.isEmpty(nextCursor))
			filter = null;
		final LCCOperation op;
		
		String[] result2 = null;
		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = !isGuests;
		
		op = operationFactory.addResources(shareUid,fields,cursor,filter, String.valueOf(size),null, callback);	
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, shareUid);
		
		if (callback.getResponse() != null) {
			final Resources resource = (Resources) callback.getResponse().getResult();
			final Vector resources = resource.getResources();
			final Vector linkList = resource.getLinks();
			result2 = new String[2];
			
			// Link rels are compared without regard to case, and a link whose href has no cursor=
			// part is ignored.
			for(final Object object : linkList)
			{
				if(object instanceof Link){
					//Next
					if("next".equalsIgnoreCase(((Link)object).getRel()))
					{
						final String cursorLink = ((Link)object).getHref();
						if(!TextUtils.isEmpty(cursorLink))
						{
							// Example: an href ending in "?cursor=abc" gives "abc", since
							// everything after the marker is kept.
							final int cursorPosition = cursorLink.indexOf("cursor=");
							if(cursorPosition != -1){
								// The cursor value follows the "cursor=" parameter
								result2[0] = cursorLink.substring(cursorPosition + "cursor=".length());
							}	
						}
					}
					else if ("previous".equalsIgnoreCase(((Link)object).getRel())) 
					{
						final String cursorLink = ((Link)object).getHref();
						if(!TextUtils.isEmpty(cursorLink))
						{
							final int cursorPosition = cursorLink.indexOf("cursor=");
							if(cursorPosition != -1){
								result2[1] = cursorLink.substring(cursorPosition + "cursor=".length());
							}	
						}
					}
				}
			}
			
			//Mapping the resource list info in ItemInfo list as per ShareManager listResources Response
			for (final Object listedResource : resources) {
				// Entries that are not Resources, and resources the builder converts to null, are
				// skipped.
				if (listedResource instanceof Resource) {
					final ShareResourceDescriptionItem sinfo = dtoBuilder.convertResource((Resource) listedResource);
					if (sinfo != null) {
						shareResourceItems.add(sinfo);
					}
				}
			}
		}	
		
		return result2;
		
	}

	/**
	 * When a response arrives, the share is also removed from the cache as an "outbound" share;
	 * leaveShare removes it as "inbound".
	 */
	public final boolean deleteShare(String shareId) throws ShareModelException {
        boolean result = false;

        final LCCOperation op;

        final CSOperationFactory operationFactory = createOperationFactory();
        final CsOperationResult callback = new CsOperationResult();
        final boolean isAuthTokenNeeded = false;

        op = operationFactory.getUserShare(shareId, null, callback);
        result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);

        if(result){

            daoOperation.deleteShare(shareId, "outbound");
        }
        return result;
	}
	
	/**
	 * Runs with the share token for shareUid and removes the share from the cache as "inbound"
	 * only after a response.
	 */
	public final boolean leaveShare(String shareUid) throws ShareModelException {
		boolean result = false;
		
		final LCCOperation op;
		
		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = true;
		
		op = operationFactory.leaveShare(shareUid, null, callback);
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, shareUid);
		
		if(result)
			daoOperation.deleteShare(shareUid, "inbound");
		
		return result;
	}
	
	/**
	 * readstatus true runs viewShare and false runs viewShareDetails. Both use the share token for
	 * shareUid, and nothing is cached.
	 */
	public final synchronized boolean setShareVisibility(String shareUid, boolean readstatus) throws ShareModelException {
		boolean result = false;
		
		final LCCOperation op;
		
		final CSOperationFactory operationFactory = createOperationFactory();
		final CsOperationResult callback = new CsOperationResult();
		final boolean isAuthTokenNeeded = true;
		
		if(readstatus)
			op = operationFactory.viewShare(shareUid, null, callback);
		else
			op = operationFactory.viewShareDetails(shareUid, null, callback);
		
		result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, shareUid);

		return result;
		
	}
	
	/**
	 * A null or empty uid array sends no request and returns false. Otherwise one Notification
	 * carrying the message and every uid is sent.
	 */
	public final boolean resendNotification(String shareUid, String[] resource, String message) throws ShareModelException{
		boolean result = false;
		
		final LCCOperation op;
		
		if(resource != null && resource.length > 0){
			final Notification nt = new Notification();
			nt.setMessage(message);
			for (final String element : resource) {
				nt.getMemberUids().addElement(element);
			}
			
			final CSOperationFactory operationFactory = createOperationFactory();
			final CsOperationResult callback = new CsOperationResult();
			final boolean isAuthTokenNeeded = false;
			
			op = operationFactory.updateNotifications(shareUid, nt, null, callback);		
			result = executeOperation(operationFactory, callback, op, isAuthTokenNeeded, null);
		}
		
		return result;		
	}

	/**
	 * Each operation builds its own factory from the two configuration providers, so the tokens
	 * executeOperation sets are set on that operation's factory.
	 */
	private CSOperationFactory createOperationFactory() {
		return CsHelper.createOperationFactory(logger, context, authConfigurationProvider, csConfigurationProvider);
	}

	/**
	 * Returns shares from the cache for the page described by shareParams, refreshing from the
	 * server depending on the loading type. It returns null when shareParams is null, or for
	 * MARK_ALL_DIRTY when the refresh fails. MARK_ALL_DIRTY clears the cache for the key,
	 * refreshes and re-queries; CACHE_ONLY only queries; RELOAD_CURRENT_PAGE_IF_REQUIRED queries
	 * first and goes to the server only when the page is empty or short. Any other loading type
	 * throws ERR_GENERIC.
	 */
	public final synchronized List<ShareDescriptionItem> listShares(ShareDefinitionParameters shareParams) throws ShareModelException {
		
		List<ShareDescriptionItem> result = null;
		
		if (null != shareParams) {
			// The filter value serves as the cache's account key for every clear, refresh and
			// query below.
			final String authTokenKey = shareParams.getFilter();
			
			final Integer cashedItemSize = shareParams.getCount();
			
			// since holds the earlier and until the later of the two dates
			final Date since = new Date(0);
			final Date until = new Date(0);
			// Equal dates take the else branch, which gives the same values.
			if (shareParams.getUntil().getTime() > shareParams.getSince().getTime()) {
				since.setTime(shareParams.getSince().getTime());
				until.setTime(shareParams.getUntil().getTime());
			} else {
				since.setTime(shareParams.getUntil().getTime());
				until.setTime(shareParams.getSince().getTime());
			}
			
			switch (shareParams.getLoadingType())
			{
				case MARK_ALL_DIRTY:
				{
					daoOperation.clearShares(authTokenKey);
					if (refreshShares(authTokenKey, until, since, cashedItemSize))
					{
                        result = daoOperation.queryShares(authTokenKey, until, since,
                                cashedItemSize,
                                shareParams.isMovingTowardsTop(),
                                shareParams.getPrevUid(),
                                shareParams.getFilterUid());
                    }
					break;
				}
				case CACHE_ONLY: {
                    result = daoOperation.queryShares(authTokenKey, until, since, cashedItemSize,
                            shareParams.isMovingTowardsTop(),
                            shareParams.getPrevUid(),
                            shareParams.getFilterUid());
                    break;
				}
				case RELOAD_CURRENT_PAGE_IF_REQUIRED:
				{
					boolean success = true;

                    result = daoOperation.queryShares(authTokenKey, until, since, cashedItemSize,
                            shareParams.isMovingTowardsTop(),
                            shareParams.getPrevUid(),
                            shareParams.getFilterUid());

					// A missing or empty page is refilled from the server and then queried again
					// with the original cursor values.
					if (null == result || result.size() == 0) {
						success = refreshShares(authTokenKey, until, since, cashedItemSize);
						if (success) {
							result = daoOperation.queryShares(authTokenKey, until, since, cashedItemSize,
									shareParams.isMovingTowardsTop(),
									shareParams.getPrevUid(),
									shareParams.getFilterUid());
						}
					} else if (result.size() < cashedItemSize) {
						// Not enough items for the page, read the continuation from the server
						until.setTime(result.get(result.size() - 1).getLastModifiedDate().getTime());
						
						// Example: a count of 20 with 12 cached items gives pageSize 8. until
						// moves to the last cached item's modified date, and its content token
						// becomes the cursor for the follow-up query, whose items are appended to
						// the page.
						final int pageSize = cashedItemSize - result.size();
						final String prevUid = result.get(result.size() - 1).getContentToken();
						final boolean refreshOk = refreshShares(authTokenKey, until, since, pageSize);
						if (refreshOk) {
							final List<ShareDescriptionItem> restOfResult = daoOperation.queryShares(authTokenKey,
									until, since, pageSize,
                                    shareParams.isMovingTowardsTop(),
                                    prevUid,
                                    shareParams.getFilterUid());
							result.addAll(restOfResult);
						}
					}
					break;
				}
				default:
				{
					throw new ShareModelException(ShareModelException.ERR_GENERIC);
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Returns the server's count for the share, or -1 when there is no response, no Count or no
	 * value.
	 */
	public final int getShareCount(String shareUid) throws ShareModelException {
		int result = -1;
		
		final CSOperationFactory operationFactory = createOperationFactory();
		
		final CsOperationResult callback = new CsOperationResult();
		final LCCOperation op = operationFactory.getShareCount(null, shareUid, null, null, null, (LCCCallback) callback);
		
		final boolean hasResponse = executeOperation(operationFactory, callback, op, false, null);
		
		if (hasResponse && callback.getResponse() != null) {
			final Count count = (Count) callback.getResponse().getResult();
			if (count != null) {
				if (count.getValue() != null) {
					result = count.getValue();
				}
			}
		}
		
		return result;
	}

	/** The name the share screens use for getShareToken. */
	public final String getSharedToken(String shareUid, boolean errorGettingShare) throws ShareModelException {
		// Delegates unchanged, so it uses the same lock and cache as getShareToken.
		return getShareToken(shareUid, errorGettingShare);
	}

	/**
	 * Returns the cached share token for shareUid unless it is missing or errorGettingShare forces
	 * renewal. With nothing cached, an authenticate call gets a new token; when a cached token is
	 * forced out, its entry is removed and the old token is sent to refreshToken. The new token is
	 * stored, and an empty result throws ERR_ILLEGAL. Synchronized, so only one fetch runs at a
	 * time on this manager.
	 */
	public final synchronized String getShareToken(String shareUid, boolean errorGettingShare) throws ShareModelException {
		final String token = shareStateManager.readEntry(shareUid);
		
		String storedToken = token; 
		//If error means the token might have been timed out or expired,need to remove the stored token and generate a new one
		if(errorGettingShare){
			storedToken = null;
		}
		String newToken = null;		
		if(TextUtils.isEmpty(storedToken)){		
			if(!TextUtils.isEmpty(token)){				
				shareStateManager.removeEntry(shareUid);				
			}			
			if(TextUtils.isEmpty(token)){				
				final CSOperationFactory operationFactory = createOperationFactory();
				final CsOperationResult callback = new CsOperationResult();

				final LCCOperation op = operationFactory.authenticate(shareUid, null, (String) null, (String) null, (Object) null, (LCCCallback) callback);
				//isAuth false so that authentication call doesnt append shareToken	
				final boolean hasResponse = executeOperation(operationFactory, callback, op, false, null);

				if (hasResponse && callback.getResponse() != null) {
					final ShareAuth shareAuth = (ShareAuth) callback.getResponse().getResult();
					newToken = shareAuth.getShareToken();
				}
			}	
			else{				
				final CSOperationFactory operationFactory = createOperationFactory();
				final CsOperationResult callback = new CsOperationResult();

				final LCCOperation op = operationFactory.refreshToken(token, null, callback);

				final boolean hasResponse = executeOperation(operationFactory, callback, op, false, null);

				if (hasResponse && callback.getResponse() != null) {
					final ShareAuth shareAuth = (ShareAuth) callback.getResponse().getResult();
					newToken = shareAuth.getShareToken();
				}
			}		
			if(!TextUtils.isEmpty(newToken)){					
                shareStateManager.storeEntry(shareUid,newToken);				
			}				
			else{				
				throw new ShareModelException(ShareModelException.ERR_ILLEGAL, "ShareManager did not return a token");	
			}			
		}		
		else{
			newToken = storedToken;
		}
		return newToken;
	}
}
