/*
 * Caches cloud share data in six content provider tables (shares, owners, members, resource
 * summary groups, resources, links) through the Android ContentResolver. saveShare writes a share
 * row and then, depending on its direction, its owner, summary groups, members, resources and
 * their links, each as an upsert: update by key columns, and insert only when no row matched.
 * queryShares and searchShares return cursors over the shares table, and the delete methods remove
 * a share's rows across the tables. A refresh of one direction runs clearRefreshedFlags, then
 * saveShare for each current share, then deleteUnrefreshedShares, which drops the shares that were
 * not saved again.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bridato.lcc.cs.model.Link;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.ResourceSummaryGroup;
import com.bridato.lcc.cs.model.User;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$Links;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$Members;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$Owners;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$ResourceSummaryGroups;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$Resources;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$Shares;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share;
import com.minonia.cloudsdk.utils.provider.BDBCache;
import com.minonia.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Provides a means for getting/storing information from the cloud share cache
 */
public class CsDaoOperation extends BDBCache {

    /**
     * One shared pattern formats every date column; its fixed-width, most-significant-first layout
     * makes string order match time order, which the BETWEEN filters in queryShares rely on. No
     * time zone is written, so values are in the default zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    /**
     * Batch of pending content provider operations.
     */
    private final ArrayList<ContentProviderOperation> pendingOperations = null;

	private final Context context;

	/**
	 * Obtained once from the context; every read and write in this class goes through it.
	 */
	private final ContentResolver resolver;

	private CsDbSchema$Links links;

	private CsDbSchema$Members members;

	private CsDbSchema$Owners owners;

	private CsDbSchema$Shares shares;

	private CsDbSchema$ResourceSummaryGroups resourceSummaryGroups;

	private CsDbSchema$Resources resources;
    
    public CsDaoOperation(Context context, Log log) {
		// The converter handed to the base class is the one searchShares uses to unescape its
		// query string.
		super(log, CloudSDKShareObjectImpl.getInstance().getConverter());
		
		this.context = context;
        this.resolver = this.context.getContentResolver();
        

        CsDbSchema _csDbSchema = CloudSDKShareObjectImpl.getInstance().getCsDbSchema();
        
        // The six table helpers are assigned only when the shared schema exists; if it is null
        // they stay null and any method that touches a table throws NullPointerException.
        if (_csDbSchema != null) {
            this.links = new CsDbSchema$Links(_csDbSchema);
            this.members = new CsDbSchema$Members(_csDbSchema);
            this.owners = new CsDbSchema$Owners(_csDbSchema);
            this.shares = new CsDbSchema$Shares(_csDbSchema);
            this.resourceSummaryGroups = new CsDbSchema$ResourceSummaryGroups(_csDbSchema);
            this.resources = new CsDbSchema$Resources(_csDbSchema);
        }
    }

    /**
     * Saves the info about a single {@link Share}.
     * 
     * @param direction
     *            -- to say where it's inbound/outbound/groupspace
     * @param share
     *            -- the value to store
     */
    public final void saveShare(final String direction,
            final Share share) {
        // A null share is ignored. The creation, last-modified and inbound-modified dates are
        // formatted without a null check, unlike the invitation date below.
        if (share != null) {
            ContentValues _vals = new ContentValues();
            String _shareUid = share.getUid();

            _vals.put("share_uid", _shareUid);
            _vals.put("name", share.getName());
            _vals.put("creation_date",
                    dateFormat.format(share.getCreationDate()));
            _vals.put("expires_in", share.getExpiresIn());
            _vals.put("last_modified_date",
                    dateFormat.format(share.getLastModifiedDate()));
            _vals.put("direction", direction);

            _vals.put("inbound_last_modified",
                    dateFormat.format(share.getInboundLastModifiedDate()));

            _vals.put("visibility", share.getVisibility());

            _vals.put("total_members_count",
                    share.getTotalMemberCount());

            // Marks the row as saved in the current refresh, so deleteUnrefreshedShares keeps it
            // after clearRefreshedFlags has reset the flag to 0.
            _vals.put("refreshed", 1);

            if (share.getMemberInvitationDate() != null) {
                _vals.put("invitation_date",
                        dateFormat.format(share.getMemberInvitationDate()));
            }

            // is_viewed is written only for inbound or unviewed shares; a null viewed flag is
            // stored as false.
            if (isInboundOrUnviewed(direction)) {
                _vals.put(
                        "is_viewed",
                        share.isViewedSinceShareLastModified() != null
                                && share.isViewedSinceShareLastModified());
            }

            // For groupspace shares repo_id is taken from the sample of each summary group whose
            // type is repo, compared case-insensitively; with several such groups the last one
            // wins.
            if ("groupspace".equalsIgnoreCase(direction)) {
                final Vector<ResourceSummaryGroup> _groups = share.getResourceSummaryGroupList();

                if (_groups != null) {
                    for (ResourceSummaryGroup _summaryGroup : _groups) {
                        if (_summaryGroup.getType().equalsIgnoreCase("repo")) {
                            _vals.put("repo_id",
                                    _summaryGroup.getSample().getResourceId());
                        }
                    }
                }
            }

            // Upsert keyed on share_uid alone: a share saved before under another direction is
            // overwritten, direction column included, and a new row is inserted only when no row
            // matched.
            if (resolver.update(
                    shares.getContentUri(),
                    _vals, "share_uid=?",
                    new String[] { _shareUid }) <= 0) {

                new StringBuilder("insert new Shares shareUid").append( _shareUid);
                resolver.insert(
                        shares.getContentUri(), _vals);
            }

            // _vals is reused for every later row, so it is cleared here and each helper clears it
            // after each write; otherwise share columns would carry over into owner or member
            // rows.
            _vals.clear();

            // Saving owner information.
            if (isInboundOrUnviewed(direction)
                    || "groupspace".equalsIgnoreCase(direction)) {
                User _owner = share.getOwner();

                if (_owner != null) {
                    _vals.put("share_uid", _shareUid);
                    _vals.put("direction", direction);
                    _vals.put("first_name",
                            _owner.getFirstName());
                    _vals.put("last_name",
                            _owner.getLastName());
                    _vals.put("email_address",
                            _owner.getEmail());
                    _vals.put("phone_number",
                            _owner.getPhoneNumber());

                    if (resolver.update(
                            owners.getContentUri(),
                            _vals, "share_uid=?",
                            new String[] { _shareUid }) <= 0) {

                        new StringBuilder("insert new mOwners shareUid").append( _shareUid);

                        resolver.insert(
                                owners.getContentUri(), _vals);
                    }
                    _vals.clear();
                }
            }

            // Summary groups and resources are skipped for groupspace shares, whereas members are
            // saved for every direction.
            if (!"groupspace".equalsIgnoreCase(direction)) {
                final Vector<ResourceSummaryGroup> _groups = share.getResourceSummaryGroupList();

                if (_groups != null) {
                    saveResourceSummaryGroups(direction, _shareUid, _groups, _vals);
                }
            }

            final Vector<Member> _members = share.getMemberList();

            if (_members != null) {
                saveMembers(_shareUid, _members, _vals);
            }

            if (!"groupspace".equalsIgnoreCase(direction)) {
                final Vector<Resource> _shareResources = share.getResourceList();

                if (_shareResources != null) {
                    saveResources(direction, _shareUid, _shareResources, _vals);
                }
            }
        }
    }

    /**
     * @param direction
     * @return whether the direction is inbound or unviewed
     */
    private static boolean isInboundOrUnviewed(String direction) {
        // Case-insensitive; a null direction gives false.
        return "inbound".equalsIgnoreCase(direction)
                || "unviewed".equalsIgnoreCase(direction);
    }

    /**
     * Used by {@link #saveShare(String, Share)} to store resource summary groups
     * 
     * @param direction
     * @param shareUid
     * @param summaryGroups
     * @param values
     */
    private void saveResourceSummaryGroups(final String direction,
            final String shareUid,
            final Vector<ResourceSummaryGroup> summaryGroups,
            ContentValues values) {

        // Each group is upserted on share_uid and type, so two groups of the same type in one
        // share leave a single row holding the later one. A null sample, count or subtype is left
        // out of the values, which on update keeps whatever that column held before.
        Iterator<ResourceSummaryGroup> _itr = summaryGroups.iterator();

        while (_itr.hasNext()) {
            ResourceSummaryGroup _summaryGroup = _itr
                    .next();

            if (_summaryGroup.getSample() != null) {
                values.put("resource_id",
                        _summaryGroup.getSample().getResourceId());
            }
            values.put("share_uid", shareUid);
            values.put("direction", direction);

            if (_summaryGroup.getCount() != null) {
                values.put("count",
                        _summaryGroup.getCount());
            }
            values.put("type",
                    _summaryGroup.getType());
            if (_summaryGroup.getSubType() != null) {
                values.put("subtype",
                        _summaryGroup.getSubType());
            }

            if (resolver.update(
                    resourceSummaryGroups.getContentUri(), values,
                    "share_uid=? AND type=?",
                    new String[] { shareUid, _summaryGroup.getType() }) <= 0) {

                new StringBuilder("insert new mResourceSummaryGroups shareUid").append(shareUid);
                resolver.insert(
                        resourceSummaryGroups.getContentUri(), values);
            }
            // Cleared before saveResource because that method fills the same values object.
            values.clear();

            if (_summaryGroup.getSample() != null) {
                // The group's sample is stored as an ordinary resource row, together with its
                // links.
                saveResource(direction, shareUid, _summaryGroup.getSample(), values);
            }
        }
    }

    /**
     * Called by {@link #saveShare(String, Share)} to save resources.
     * 
     * @param direction
     * @param shareUid
     * @param shareResources
     * @param values
     */
    private void saveResources(final String direction,
            final String shareUid,
            final Vector<Resource> shareResources, ContentValues values) {
        // Each resource is written in list order through saveResource, sharing the one values
        // object.
        Iterator<Resource> _itr = shareResources.iterator();

        while (_itr.hasNext()) {
            this.saveResource(direction, shareUid, _itr.next(), values);
        }
    }

    /**
     * Saves the contents of a single resource to cache.
     * 
     * @param direction
     * @param shareUid
     * @param resource
     * @param values
     */
    private void saveResource(final String direction, final String shareUid,
            final Resource resource,
            ContentValues values) {
        // The resource row is upserted on share_uid and resource_uid; size is included only when
        // known, so an update with a null size keeps the previously stored size.
        values.put("resource_uid", resource.getUid());
        values.put("share_uid", shareUid);
        values.put("direction", direction);
        values.put("name", resource.getName());
        values.put("type", resource.getType());
        values.put("subtype", resource.getSubType());
        values.put("mime_type", resource.getMimeType());
        values.put("resource_id", resource.getResourceId());
        values.put("location", resource.getLocation());
        values.put("resource_last_modified_date",
                dateFormat.format(resource.getLastModifiedDate()));
        values.put("content_token", resource.getContentToken());
        if (resource.getSize() != null)
            values.put("size", resource.getSize());

        if (resolver.update(
                resources.getContentUri(), values,
                "share_uid=? AND resource_uid=?",
                new String[] { shareUid, resource.getUid() }) <= 0) {

            new StringBuilder("insert new mResources shareUid").append(shareUid);
            resolver.insert(
                    resources.getContentUri(), values);
        }
        values.clear();

        // Each link is upserted on share_uid, resource_id and rel and tagged with source
        // resources; two links with the same rel, say download, leave one row holding the second
        // href.
        final Vector<Link> _links = resource.getLinks();

        Iterator<Link> _linkIterator = _links.iterator();

        while (_linkIterator.hasNext()) {
            Link _link = _linkIterator.next();

            values.put("share_uid", shareUid);
            values.put("direction", direction);
            values.put("resource_id", resource.getResourceId());
            values.put("source", "resources");
            values.put("rel", _link.getRel());
            values.put("href", _link.getHref());

            if (resolver.update(
                    links.getContentUri(),
                    values, "share_uid=? AND resource_id=? AND rel=?",
                    new String[] { shareUid, resource.getResourceId(), _link.getRel() }) <= 0) {

                new StringBuilder("insert new mLinks shareUid").append(shareUid);
                resolver.insert(
                        links.getContentUri(), values);
            }
            values.clear();
        }
    }

    /**
     * Used to process a list of mMembers that belong to a share and store them in the database.
     * 
     * @param shareUid
     * @param shareMembers
     * @param values
     */
    private void saveMembers(final String shareUid,
            final Vector<Member> shareMembers, ContentValues values) {
        Iterator<Member> _itr = shareMembers.iterator();

        while (_itr.hasNext()) {
            Member _member = _itr.next();

            // Member rows carry no direction column and are keyed on share_uid and _uid, so one
            // member row serves every direction under which the share is saved; deleteShare
            // therefore removes members by share_uid alone.
            values.put("_uid", _member.getUid());
            values.put("share_uid", shareUid);
            values.put("first_name",
                    _member.getFirstName());
            values.put("last_name",
                    _member.getLastName());
            values.put("email_address",
                    _member.getEmail());
            values.put("phone_number",
                    _member.getPhoneNumber());
            values.put("invite_key",
                    _member.getInviteKey());
            values.put("membership_status",
                    _member.getMembershipStatus());
            values.put("is_viewed",
                    _member.getViewedSinceShareLastModified());
            values.put("permission",
                    _member.getPermissions());

            values.put("contact_guid",
                    _member.getContactId());
            values.put("group_guid",
                    _member.getGroupId());

            if (resolver.update(
                    members.getContentUri(), values,
                    "share_uid=? AND _uid=?",
                    new String[] { shareUid, _member.getUid() }) <= 0) {

                new StringBuilder("insert new mMembers shareUid").append( shareUid);

                resolver.insert(
                        members.getContentUri(), values);
            }

            values.clear();
        }
    }

    /**
     * Used when transitioning form the loading state.
     * 
     * @param direction
     * @param filter
     * @param accountId
     * @return
     */
    public final Cursor queryShares(final String direction, final String filter,
            final Date until, final Date since,
            final boolean searchName, final String accountId,
            final String shareUid, final String sortOrder) {
        // Placeholders and arguments are built in step so their order always matches. For
        // direction inbound, filter abc and shareUid s1 the selection becomes direction=? AND name
        // like ? AND share_uid=? with arguments inbound, %abc%, s1.
        String _sortOrder;
        Cursor _cursor = null;

        Object[] _logArgs = { direction, accountId };

        String _filter = "direction=?";
        String[] _filterArgs = new String[] { direction };

        if (!TextUtils.isEmpty(filter)) {
            _filter += " AND name like ?";
            _filterArgs = new String[] { direction, "%" + filter + "%" };
        }

        if (!TextUtils.isEmpty(shareUid)) {
            _filter += " AND share_uid=?";
            if (!TextUtils.isEmpty(filter)) {
                _filterArgs = new String[] { direction, "%" + filter + "%",
                        shareUid };
            } else {
                _filterArgs = new String[] { direction, shareUid };
            }
        }

        // The date range applies only when both until and since are given; the formatted dates go
        // into the selection as quoted literals, and groupspace shares are compared on
        // repo_modified_date instead of last_modified_date.
        try {
            if (until != null && since != null) {
                if ("groupspace"
                        .equalsIgnoreCase(direction)) {
                    _filter += " AND (repo_modified_date"
                            + " BETWEEN '" + dateFormat.format(since) + "' AND '"
                            + dateFormat.format(until) + "')";
                } else {
                    _filter += " AND (last_modified_date"
                            + " BETWEEN '" + dateFormat.format(since) + "' AND '"
                            + dateFormat.format(until) + "')";
                }
            }

            // Without a caller sort order, rows come newest first by the same date column the
            // range filter uses.
            if (TextUtils.isEmpty(sortOrder)) {
                _sortOrder = "groupspace"
                        .equalsIgnoreCase(direction) ? "repo_modified_date"
                        + " DESC " : "last_modified_date"
                                + " DESC ";
            } else {
                _sortOrder = sortOrder;
            }

            Object[] _queryLogArgs = { _filter, searchName };
            (new Object[1])[0] = _sortOrder;

            // Any exception is logged and null is returned; a returned cursor is the caller's to
            // close.
            _cursor = resolver.query(
                    shares.getContentUri(),
                    null, _filter, _filterArgs, _sortOrder);

        } catch (Exception _e) {
            android.util.Log.e("CsDaoOperation", "queryShares failed", _e);
        }
        return _cursor;
    }

    /**
     * @param shareUid
     * @param direction
     */
    public final void deleteShare(String shareUid, String direction) {
        (new Object[1])[0] = shareUid;
        // A null uid deletes nothing. Rows in five tables are removed by uid and direction, but
        // members by uid alone because member rows hold no direction.
        if (shareUid != null) {
            resolver.delete(
                    shares.getContentUri(),
                    "share_uid=? AND direction=?",
                    new String[] { shareUid, direction });

            resolver.delete(
                    resources.getContentUri(),
                    "share_uid=? AND direction=?",
                    new String[] { shareUid, direction });

            resolver.delete(
                    owners.getContentUri(), "share_uid=? AND direction=?",
                    new String[] { shareUid, direction });

            resolver.delete(
                    links.getContentUri(), "share_uid=? AND direction=?",
                    new String[] { shareUid, direction });

            resolver.delete(
                    resourceSummaryGroups.getContentUri(),
                    "share_uid=? AND direction=?",
                    new String[] { shareUid, direction });

            resolver.delete(
                    members.getContentUri(), "share_uid=?",
                    new String[] { shareUid });
        }
    }

    /**
     * A null selection deletes every row, so this empties all six tables regardless of direction.
     */
    public final void deleteAllShares() {
        resolver.delete(
                shares.getContentUri(), null, null);

        resolver.delete(
                resources.getContentUri(), null, null);

        resolver.delete(
                owners.getContentUri(), null, null);

        resolver.delete(
                links.getContentUri(), null, null);

        resolver.delete(
                resourceSummaryGroups.getContentUri(), null,
                null);

        resolver.delete(
                members.getContentUri(), null, null);
    }

    /**
     * @param shareUid
     * @param pMemberUids
     */
    public final void deleteMembers(String shareUid, String[] pMemberUids) {
        int _dontcare = 0;

        (new Object[1])[_dontcare] = shareUid;

        // Issues one delete per member uid; a null share uid or a null or empty list deletes
        // nothing, and unknown member uids simply match no rows.
        if (shareUid != null && pMemberUids != null && pMemberUids.length > 0) {
            for (String _uid : pMemberUids) {
                resolver.delete(members.getContentUri(),
                        "share_uid=? AND _uid=?",
                        new String[] { shareUid, _uid });
            }
        }
    }

    /**
     * Deletes the cached shares of the given direction whose refreshed flag is cleared.
     * 
     * @param direction
     */
    public final void deleteUnrefreshedShares(final String direction) {

        // Collects the uids of shares in this direction whose refreshed flag is 0 and removes each
        // with deleteShare. Exceptions are swallowed, and the cursor is closed in finally on every
        // path.
        Cursor _cursor = null;

        int _dontcare = 0;

        try {
            (new Object[1])[_dontcare] = direction;

            _cursor = resolver.query(shares.getContentUri(), new String[] { "share_uid" },
                    "direction=? AND refreshed=?",
                    new String[] { direction, "0" }, null);

            if (_cursor != null) {
                while (_cursor.moveToNext()) {
                    deleteShare(_cursor.getString(0), direction);
                }
            }
        } catch (Exception _e) {
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    /**
     * @param direction
     */
    public final void clearRefreshedFlags(String direction) {
        (new Object[1])[0] = direction;
        // Resets refreshed from 1 to 0 for every share of the direction, starting a refresh;
        // saveShare sets it back to 1 for shares it writes again, and deleteUnrefreshedShares
        // removes those still at 0.
        ContentValues values = new ContentValues(1);
        values.put("refreshed", 0);

        resolver.update(
                shares.getContentUri(), values,
                "direction=? AND refreshed=?",
                new String[] { direction, "1" });
    }

    /**
     * @param shareUid
     * @param lastTime
     * @param pRepoId
     * @param name
     * @param limit
     * @param usage
     * @param owner
     */
    public final boolean insertGroupSpaceShare(final String shareUid, final Date lastTime,
            final String pRepoId, final String name, final long limit,
            final long usage, final String owner) {

        // A plain insert with no prior update, so an existing row with this uid is not changed
        // here; the result is true only when the provider returns a Uri.
        final String _direction = "groupspace";

        Uri _result = null;
        ContentValues values = new ContentValues();
        values.put("max_size", limit);

        // A usage of -1 leaves total_members_count out; any other value is stored in that column.
        if (usage != -1) {
            values.put("total_members_count", usage);
        }

        values.put("direction", _direction);
        values.put("share_uid", shareUid);
        values.put("repo_id", pRepoId);
        values.put("name", name);
        values.put("owners", owner);

        // One formatted timestamp fills the creation, last-modified and repo-modified dates, so a
        // new group space starts with all three equal.
        final String _date = dateFormat.format(lastTime);
        values.put("creation_date", _date);
        values.put("last_modified_date", _date);
        values.put("repo_modified_date", _date);

        _result = resolver.insert(
                shares.getContentUri(), values);

        return _result != null;
    }

    /**
     * Updates a cached group space share identified by its share uid.
     * 
     * @param shareUid
     * @param pRepoId
     * @param pName
     * @param pLimit
     * @param pUsage
     * @param pOwners
     * @param pLastModified
     */
    public final boolean updateGroupSpaceShare(final String shareUid, final String pRepoId,
            final String pName, final long pLimit, final long pUsage,
            final String pOwners, final long pLastModified) {
        // An empty or null uid returns false without touching the table; otherwise the result is
        // whether at least one row with that share_uid was updated.
        boolean _result = false;
        if (!TextUtils.isEmpty(shareUid)) {
            int _count = 0;

            ContentValues values = new ContentValues();
            values.put("max_size", pLimit);

            // A usage of -1, like a last-modified time of -1 below, keeps the existing column
            // value because the column is then absent from the update.
            if (pUsage != -1) {
                values.put("total_members_count", pUsage);
            }

            values.put("repo_id", pRepoId);
            values.put("name", pName);
            values.put("owners", pOwners);

            // only update the date when one was passed
            if (pLastModified != -1) {
                values.put("repo_modified_date",
                        dateFormat.format(new Date(pLastModified)));
            }

            _count = resolver.update(
                    shares.getContentUri(), values,
                    "share_uid=?",
                    new String[] { shareUid });

            _result = _count > 0;
        }

        return _result;

    }

    /**
     * Searches the shares that are in the cache.
     * 
     * @param pLimit
     *            -- the number of rows to return.
     */
    public final Cursor searchShares(final String pSearchString, final String pSortOrder,
            final String pLimit) {
        StringBuilder _sb = null;

        // The limit is appended to the sort order text, so sort order name ASC with limit 20
        // becomes name ASC LIMIT 20; a null limit appends nothing.
        if (pLimit == null) {
            _sb = new StringBuilder("");
        } else {
            _sb = new StringBuilder(" LIMIT ").append(pLimit);
        }

        String _limit = _sb.toString();
        String _filter;

        // The query string is unescaped with the base class's converter before either branch
        // parses it.
        String _s = converter
                .unescapeQuery(pSearchString);

        final ArrayList<String> _nnaSaveWhereClauses = new ArrayList<String>();

        final List<String> _nnaSaveWhereArgs = new ArrayList<String>();

        // A query containing OR becomes the selection by textual rewriting: versionCreated and
        // creationDate map to creation_date, invitationDate to invitation_date, and name: and
        // owners: become equality tests. This branch adds no arguments, so the argument list
        // passed to the query stays empty.
        if (_s.indexOf(" OR ") != -1) {

            _filter = rewriteDateValue(_s, "versionCreated",
                    "creation_date");

            _filter = rewriteDateValue(_filter, "creationDate",
                    "creation_date");

            _filter = rewriteDateValue(_filter, "invitationDate",
                    "invitation_date");

            _filter = _filter.replace("name:", "name=");
            _filter = _filter.replace("owners:", "owners=");

        } else {

            // Without OR, each recognised field adds its own clause and arguments to the two
            // lists, and the clauses are joined with AND; versionCreated and creationDate both
            // target creation_date.
            addComparisonClause(_s, _nnaSaveWhereClauses, _nnaSaveWhereArgs,
                    "versionCreated", "creation_date");

            addComparisonClause(_s, _nnaSaveWhereClauses, _nnaSaveWhereArgs,
                    "creationDate", "creation_date");

            addComparisonClause(_s, _nnaSaveWhereClauses, _nnaSaveWhereArgs,
                    "invitationDate", "invitation_date");

            addFieldClause(_s, "name", _nnaSaveWhereClauses, _nnaSaveWhereArgs,
                    false);

            addFieldClause(_s, "owners", _nnaSaveWhereClauses, _nnaSaveWhereArgs,
                    false);

            _filter = joinAndClauses(_nnaSaveWhereClauses);
        }

        new StringBuilder("search:selection : ").append(_filter).append(" sortOrder + limitClause ")
                .append(pSortOrder).append(_limit);

        Cursor _cursor = null;

        try {
            // Any query exception is swallowed and null is returned.
            _cursor = resolver.query(shares.getContentUri(), null,
                    _filter,
                    _nnaSaveWhereArgs.toArray(new String[_nnaSaveWhereArgs.size()]),
                    pSortOrder + _limit);
        } catch (Exception _e) {
        }

        return _cursor;
    }

    /**
     * Use to update the repo->last modified date.
     * 
     * @param repoId
     * @param modifiedDate
     * @return the number of updated rows
     */
    public final int updateGroupSpaceRepoLastModifiedDate(
            final String repoId,
            final long modifiedDate) {
        // Updates every shares row with this repo_id, so the count can exceed one; an empty or
        // null repoId updates nothing and returns 0.
        int _count = 0;

        ContentValues values = new ContentValues(1);
        values.put("repo_modified_date",
                dateFormat.format(new Date(modifiedDate)));

        if (!TextUtils.isEmpty(repoId)) {
            _count = resolver.update(shares.getContentUri(),
                    values, "repo_id=?",
                    new String[] { repoId });
        } else {

            new StringBuilder("updateGroupSpaceRepoLastModifiedDate: repositoryId invalid:").append(repoId);
        }

        return _count;
    }

}
