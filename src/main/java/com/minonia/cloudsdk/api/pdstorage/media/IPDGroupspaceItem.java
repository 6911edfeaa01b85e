package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;

import java.util.List;

/**
 * This interface represent groupspace element.
 *
 */
public interface IPDGroupspaceItem extends IPDItem<IPDGroupspaceKey> {
    
    /**
     * Get groupspace id.
     */
    public String getId();
    
    /**
     * Get groupspace permissions.
     */
    public EPDPermission getPermission();

    /**
     * The invitation date and member count are plain long values, not Date or int.
     */
    public long getInvitationDate();
    public long getMemberCount();

    /**
     * Only maxSize has a setter. Every other groupspace field is read-only through this interface.
     */
    public long getMaxSize();
    public void setMaxSize(long maxSize);
    
    /**
     * Get share token.
     * @return share token.
     */
    public String getShareToken();
    
    /**
     * Get groupspace owner.
     * @return IPDOwnerItem.
     */
    public IPDOwnerItem getGroupspaceOwner();
    
    
    /**
     * Get groupspace owner status.
     * @return true if user is groupspace owner.
     */
    public boolean isOwner();
    
    /**
     * Get groupspace members.
     * @return list of IPDMemberItem
     */
    public List<IPDMemberItem> getMemberList();
    
    /**
     * Get IPDRepositoryKey
     * @return IPDRepositoryKey
     */
    public IPDRepositoryKey getRepositoryKey();
}
