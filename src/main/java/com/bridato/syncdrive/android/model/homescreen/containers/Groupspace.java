/*
 * Home screen entry for a groupspace. It forwards every IPDGroupspaceItem call to a wrapped item
 * and adds its own type, author, pending flag and file list. The wrapped item can be swapped with
 * setItem, so the id, name and other delegated values always reflect the current item. Equality
 * and hashing are keyed on the item's repository name, and the author then decides between entries
 * of one repository. Static helpers compare repositories, compare owners with authors, and format
 * an author as one string.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import android.support.annotation.NonNull;

import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDOwnerItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.ArrayList;
import java.util.List;

public class Groupspace extends Base implements IPDGroupspaceItem {
	
	private final long timestamp;
	private final Groupspace$Type type;
	/**
	 * Every delegating method reads this at call time. equals and hashCode use its repository key,
	 * so the item and its key must be non-null before they run.
	 */
	private IPDGroupspaceItem item;
	/**
	 * Null until setAuthor or setOwnerAsAuthor is called; equals compares it through
	 * describeAuthor.
	 */
	private IPDAuthor author;
	private boolean pending;

    /**
     * The files of this groupspace.
     */
	private List<IPDFileItem> files;
	
	public Groupspace(Groupspace$Type type, long timestamp, IPDGroupspaceItem item) {
		super(ContainerType.groupspaces);
		this.type = type;
		this.timestamp = timestamp;
		this.item = item;
	}
	
    /**
     * A new item can change the hash, so an instance kept in a hash-based collection should keep
     * the same repository.
     */
    public final void setItem(IPDGroupspaceItem item) {
        this.item = item;
    }

	@Override
	public String getId() {
		return item.getId();
	}

    @Override
    public IPDGroupspaceKey getKey() {
        return item.getKey();
    }

    @Override
    public String getName() {
        return this.item.getName();
    }

    @Override
    public EPDPermission getPermission() {
        return this.item.getPermission();
    }

    @Override
    public String getShareToken() {
        return this.item.getShareToken();
    }

    @Override
    public void setName(String groupspaceName) {
        this.item.setName(groupspaceName);
    }

    @Override
    public long getLastModifiedDate() {
        return this.item.getLastModifiedDate();
    }

    @Override
    public long getCreationDate() {
        return this.item.getCreationDate();
    }

    @Override
    public IPDOwnerItem getGroupspaceOwner() {
        return this.item.getGroupspaceOwner();
    }

    @Override
    public boolean isOwner() {
        return this.item.isOwner();
    }

    @Override
    public long getMaxSize() {
        return this.item.getMaxSize();
    }

    @Override
    public void setMaxSize(long size) {
        this.item.setMaxSize(size);
    }

    @Override
    public long getMemberCount() {
        return this.item.getMemberCount();
    }

    @Override
    public List<IPDMemberItem> getMemberList() {
        return this.item.getMemberList();
    }

    @Override
    public void setShareItem(boolean shareItem) {
        this.item.setShareItem(shareItem);
    }

    @Override
    public String getOwner() {
        return this.item.getOwner();
    }

    @Override
    public boolean isShareItem() {
        return this.item.isShareItem();
    }

    @Override
    public IPDRepositoryKey getRepositoryKey() {
        return this.item.getRepositoryKey();
    }

    @Override
    public long getInvitationDate() {
        return this.item.getInvitationDate();
    }

    public final Groupspace$Type getType() {
		return type;
	}

    public final IPDAuthor getAuthor() {
        return this.author;
    }

    public final Groupspace setAuthor(IPDAuthor author) {
        this.author = author;
        return this;
    }

    /**
     * A null owner leaves any earlier author in place. Both author setters return this for
     * chaining.
     */
    public final Groupspace setOwnerAsAuthor(IPDOwnerItem owner) {
        if(owner != null) {
            this.author = new Groupspace$OwnerAsAuthor(owner);
        }
        return this;
    }

    /**
     * Creates the list on the first call and returns that same live list afterwards, so callers
     * add files to it directly.
     */
    @NonNull
    public final List<IPDFileItem> getFiles() {
        if(this.files == null) {
            this.files = new ArrayList<>();
        }
		return this.files;
	}

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    public final boolean isPending() {
        return pending;
    }

    /**
     * Requires the exact same class, then the same repository name. A CREATION compared with an
     * UPDATE whose item reports ownership is equal at once, without looking at authors. Otherwise
     * both authors must be null, or both present with equal describeAuthor strings. Type, pending
     * flag and files play no further part, so two INVITE entries with the same repository and
     * author are equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final Groupspace comparedTo = (Groupspace)o;
        if(!Groupspace.sameRepository(this.item, comparedTo.item)) {
            return false;
        }

        /*
         *   If one is creation and the other is update, don't compare further if the update
         *   is an owner group space.
         */
        if((type == Groupspace$Type.CREATION && comparedTo.type == Groupspace$Type.UPDATE && comparedTo.isOwner()) ||
                (comparedTo.type == Groupspace$Type.CREATION && type == Groupspace$Type.UPDATE && isOwner())) {
            return true;
        }

        final IPDAuthor a1 = author;
        final IPDAuthor a2 = comparedTo.author;
        if(a1 == null) {
            if(a2 != null) {
                return false;
            }
        } else {
            if(a2 == null) {
                return false;
            }

            final String id1 = describeAuthor(a1);
            final String id2 = describeAuthor(a2);
            if(!id1.equals(id2)) {
                return false;
            }
        }

        return true;
    }

    public static boolean sameRepository(IPDGroupspaceItem item1, IPDGroupspaceItem item2) {
        final String repositoryName1 = getRepositoryName(item1);
        final String repositoryName2 = getRepositoryName(item2);
        return repositoryName1.equals(repositoryName2);
    }

    /**
     * Matches on email and phone number only; names are ignored. String.valueOf turns null fields
     * into "null", so an owner and an author that both lack an email still match on it. A null
     * owner matches only a null author.
     */
    public static boolean sameIdentity(IPDOwnerItem owner, IPDAuthor author) {
        if(owner == null) {
            return author == null;
        } else if(author == null) {
            return false;
        }

        if(!String.valueOf(owner.getEmail()).equals(String.valueOf(author.getEmail())) ||
                !String.valueOf(owner.getMSISDN()).equals(String.valueOf(author.getPhoneNumber()))) {
            return false;
        }

        return true;
    }

    /**
     * Null fields appear as the text null, so an author whose fields are all null still yields a
     * comparable string.
     */
    public static String describeAuthor(IPDAuthor author) {
        return String.format("firstname=%s|lastname=%s|email=%s|phonenumber=%s",
                author.getFirstName(),
                author.getLastName(),
                author.getEmail(),
                author.getPhoneNumber());
    }

    /**
     * A null repository name becomes "null" and groups with every other nameless repository.
     */
    private static String getRepositoryName(IPDGroupspaceItem item) {
        return String.valueOf(item.getRepositoryKey().getName());
    }

    /**
     * Uses only the repository name, so groupspaces in one repository share a hash.
     */
    @Override
    public int hashCode() {
        // Starts from 17 and adds 31 times the name's hash. Equal groupspaces always share a
        // repository name, which keeps this consistent with equals.
        int hash = 17;
        hash = 31 * hash + Groupspace.getRepositoryName(this.item).hashCode();
        return hash;
    }
}
