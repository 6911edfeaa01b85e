/*
 * Serves groupspace share operations in two ways: reads and writes on the local share store go
 * straight to a CsDaoOperation built in the constructor, while calls to the share service go
 * through a CloudShareController that is made on first need. That controller is created under this
 * object's lock and set back to null by release, so the next service call builds a fresh one.
 * Service results become groupspace items through toItem, which maps the share's first resource
 * id, dates, owner and members. syncItem and repoSyncShare write items or whole shares back into
 * the store under the "groupspace" share type.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;
import android.database.Cursor;

import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.User;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.dao.CsDaoOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItemList;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDOwnerItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.modelex.Shares;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The groupspace side of the share service: requests go through a CloudShareController, made on
 * first use and dropped by release, and their results are kept in the local share store.
 */
public class CloudShareControllerProxy implements ICloudShareController {

    /**
     * Share type passed to the store on delete, save and purge, so those calls touch only
     * groupspace rows.
     */
    private static final String GROUPSPACE = "groupspace";

    private final Log log;
    private final Context context;
    private final ICloudSDKShareObject shareObject;
    private final CsDaoOperation dao;
    /**
     * Read and written only under this object's lock, through controller() and release(); null
     * before the first service call and again after release.
     */
    private CloudShareController controller;

    CloudShareControllerProxy(Log log, Context context, ICloudSDKShareObject shareObject) {
        this.log = log;
        this.context = context;
        this.shareObject = shareObject;
        this.dao = new CsDaoOperation(context, log);
    }

    /**
     * Synchronized so that two threads arriving at once share one controller instead of each
     * creating their own.
     */
    private synchronized CloudShareController controller() {
        if (controller == null) {
            controller = new CloudShareController(log, context, shareObject);
        }
        return controller;
    }

    @Override
    public synchronized void release() {
        controller = null;
    }

    @Override
    public Cursor search(String query, String sortOrder, PDSearchOption option) {
        // A null option and an option with a null limit both pass null to the store; a limit of 20
        // is passed as the string "20".
        final Integer limit = option == null ? null : option.getLimit();
        return dao.searchShares(query, sortOrder, limit == null ? null : String.valueOf(limit));
    }

    @Override
    public Cursor queryShares(String sortOrder, String direction, String filter) {
        // The store takes its arguments in a different order: direction and filter come first and
        // sortOrder last, with the other parameters null or false.
        return dao.queryShares(direction, filter, null, null, false, null, null, sortOrder);
    }

    @Override
    public void updateLastModified(String repositoryId, long modifiedDate) {
        dao.updateGroupSpaceRepoLastModifiedDate(repositoryId, modifiedDate);
    }

    @Override
    public void createShare(PDGroupspaceItem item) {
        // The creation date is the current time, and the cast needs the item's key to be a
        // PDGroupspaceKey or a ClassCastException follows; the owner uid is null when the item has
        // no groupspace owner.
        dao.insertGroupSpaceShare(item.getId(), new java.sql.Date(System.currentTimeMillis()), ((PDGroupspaceKey) item.getKey()).getRepositoryId(),
                item.getName(), item.getMaxSize(), item.getMemberCount(), ownerUid(item));
    }

    @Override
    public void removeShare(String shareUid) {
        dao.deleteShare(shareUid, GROUPSPACE);
    }

    @Override
    public boolean addMembersNotify(IPDGroupspaceItem item, List<IPDMemberItem> members, String message)
            throws PDStorageManagerException {
        final List<Member> entities = new ArrayList<Member>();
        for (IPDMemberItem m : members) {
            final Member member = new Member();
            // The uid is set as a generic property rather than through a named setter.
            member.setProperty("uid", m.getUid());
            member.setFirstName(m.getFirstName());
            member.setLastName(m.getLastName());
            member.setEmail(m.getEmail());
            member.setPhoneNumber(m.getMSISDN());
            // READWRITE is sent as "contributor"; any other permission, null included, is sent as
            // "viewer". toItem maps these back the other way.
            member.setPermissions(m.getPermission() == EPDPermission.READWRITE ? "contributor" : "viewer");
            entities.add(member);
        }
        return controller().addMembers(item.getId(), entities, message);
    }

    @Override
    public boolean removeMembers(IPDGroupspaceItem item, List<IPDMemberItem> members) throws PDStorageManagerException {
        // Collects the uids in list order; an empty member list gives an empty array.
        final String[] uids = new String[members.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = members.get(i).getUid();
        }
        return controller().addMemberIds(item.getId(), uids);
    }

    @Override
    public List<IPDMemberItem> retrieveMembers(IPDGroupspaceItem item) throws PDStorageManagerException {
        final Share share = controller().getShare(item.getId(), false);
        // When the service returns no share, the result is an empty list rather than null.
        return share == null ? new ArrayList<IPDMemberItem>() : toItem(share).getMemberList();
    }

    @Override
    public void updateInfo(String shareUid, String repositoryId, String name, long maxSize, int memberCount,
            String ownerUid) {
        // Stamps the current time as the last-modified date, whereas syncItem passes the item's
        // own date.
        dao.updateGroupSpaceShare(shareUid, repositoryId, name, maxSize, memberCount, ownerUid,
                System.currentTimeMillis());
    }

    /** Writes the item into the share store: updates its row, or adds one when there is none. */
    @Override
    public void syncItem(IPDGroupspaceItem item) {
        // Both casts assume the item is a PDGroupspaceItem whose key is a PDGroupspaceKey.
        final String repositoryId = ((PDGroupspaceKey) ((PDGroupspaceItem) item).getKey()).getRepositoryId();
        if (!dao.updateGroupSpaceShare(item.getId(), repositoryId, item.getName(), item.getMaxSize(),
                item.getMemberCount(), ownerUid(item), ((PDGroupspaceItem) item).getLastModifiedDate())) {
            // A false update result is taken to mean the share has no row yet, so one is inserted,
            // with the current time as its creation date.
            createShare((PDGroupspaceItem) item);
        }
    }

    /**
     * One page of the groupspace shares from the service. The cursor of the next page is the uid
     * of the last share of a full page, none after a shorter one.
     */
    @Override
    public PDGroupspaceItemList retrieveContents(String groupspaceUid, String direction, int pageSize, String cursor)
            throws PDStorageManagerException {
        // groupspaceUid is not passed on; only direction, cursor and page size select the page.
        final Shares shares = controller().listShares(direction, null, null, cursor, pageSize);
        final List<IPDGroupspaceItem> items = new ArrayList<IPDGroupspaceItem>();
        if (shares != null) {
            for (Object share : shares.getShareList()) {
                // Entries that are not Share objects are skipped and do not count toward the page.
                if (share instanceof Share) {
                    items.add(toItem((Share) share));
                }
            }
        }
        final PDGroupspaceItemList list = new PDGroupspaceItemList();
        list.setItems(items);
        // The total is requested from the service only when the page has items, so an empty page
        // costs no second call.
        final int total = items.isEmpty() ? 0 : controller().getShareCount(direction);
        // The count never falls below the items in hand: a service total of 0 with 5 items
        // returned gives 5.
        list.setCount(Math.max(total, items.size()));
        // With pageSize 10, a page of 10 items sets the tenth share's id as the next cursor, while
        // a page of 7 sets null; a pageSize of 0 or less never sets a cursor.
        list.setPrimaryId(pageSize > 0 && items.size() == pageSize ? items.get(items.size() - 1).getId() : null);
        return list;
    }

    @Override
    public void updateShareToken(IPDGroupspaceItem item, String shareToken) {
        // A null token is ignored, so any stored entry for the share is left as it was.
        if (shareToken != null) {
            controller().getShareStateManager().storeEntry(item.getId(), shareToken);
        }
    }

    /** Reads the share again with its share token and stores it; false when none came back. */
    @Override
    public boolean repoSyncShare(IPDGroupspaceItem item) throws PDStorageManagerException {
        final Share share = controller().getShare(item.getId(), false);
        if (share != null) {
            // Only a share that came back is written; the return value reports the same test.
            dao.saveShare(GROUPSPACE, share);
        }
        return share != null;
    }

    @Override
    public void removeObsoleteShares() {
        dao.deleteUnrefreshedShares(GROUPSPACE);
    }

    @Override
    public String refreshShareToken(String shareUid, String token) throws PDStorageManagerException {
        // Passes the call straight to the controller and returns its result.
        return controller().refreshToken(shareUid, token);
    }

    private static String ownerUid(IPDGroupspaceItem item) {
        // Yields null instead of throwing when the item has no groupspace owner.
        return item.getGroupspaceOwner() == null ? null : item.getGroupspaceOwner().getUid();
    }

    private static PDGroupspaceItem toItem(Share share) {
        // Both parts of the key start as the share uid; the repository id is then replaced by the
        // id of the first Resource in the share, if there is one.
        final PDGroupspaceKey key = new PDGroupspaceKey(share.getUid(), share.getUid());
        for (Object resource : share.getResourceList()) {
            if (resource instanceof Resource) {
                key.setRepositoryId(((Resource) resource).getResourceId());
                break;
            }
        }
        final PDGroupspaceItem item = new PDGroupspaceItem(key);
        item.setNameEx(share.getName());
        // Fields that are null on the share are skipped, so the item keeps its own defaults for
        // them.
        if (share.getTotalMemberCount() != null) {
            item.setMemberCount(share.getTotalMemberCount());
        }
        if (share.getCreationDate() != null) {
            item.setCreationDate(share.getCreationDate().getTime());
        }
        if (share.getLastModifiedDate() != null) {
            item.setLastModifiedDate(share.getLastModifiedDate().getTime());
        }
        if (share.getMemberInvitationDate() != null) {
            item.setInvitationDate(share.getMemberInvitationDate().getTime());
        }
        final User owner = share.getOwner();
        if (owner != null) {
            final PDOwnerItem ownerItem = new PDOwnerItem(owner.getUid());
            ownerItem.setFirstName(owner.getFirstName());
            ownerItem.setLastName(owner.getLastName());
            ownerItem.setEmail(owner.getEmail());
            ownerItem.setMSISDN(owner.getPhoneNumber());
            item.setGroupspaceOwner(ownerItem);
            // Marked as owned only when the owner's uid equals the signed-in user's id; a share
            // with no owner leaves the flag unset.
            item.setOwner(owner.getUid() != null && owner.getUid().equals(
                    CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()));
        }
        final List<IPDMemberItem> members = new ArrayList<IPDMemberItem>();
        for (Object o : share.getMemberList()) {
            if (o instanceof Member) {
                final Member m = (Member) o;
                final PDMemberItem member = new PDMemberItem(m.getUid());
                member.setFirstName(m.getFirstName());
                member.setLastName(m.getLastName());
                member.setEmail(m.getEmail());
                member.setMSISDN(m.getPhoneNumber());
                // "contributor" maps to READWRITE; any other value, null included, maps to
                // READONLY.
                member.setPermission("contributor".equals(m.getPermissions()) ? EPDPermission.READWRITE : EPDPermission.READONLY);
                members.add(member);
            }
        }
        item.setMemberList(members);
        return item;
    }
}
