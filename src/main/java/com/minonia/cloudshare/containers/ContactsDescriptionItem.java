package com.minonia.cloudshare.containers;

import com.minonia.containers.DescriptionItem;

/**
 * Contact entry. It extends DescriptionItem rather than AbstractCursorDescriptionItem, so it takes
 * no visitor. Fields have package access, so classes in this package can set them without the
 * setters.
 */
public class ContactsDescriptionItem extends DescriptionItem
{
	private static final long	serialVersionUID	= 1442602743649521229L;
	String UID;
	int isFavorite;
	String wsgId;
	String pictureUri;
	String contactGuid;
	String name;
	public String getUID() {
		return UID;
	}
	public void setUID(String uID) {
		UID = uID;
	}
	public int getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
	public String getWsgId() {
		return wsgId;
	}
	public void setWsgId(String wsgId) {
		this.wsgId = wsgId;
	}
	public String getPictureUri() {
		return pictureUri;
	}
		
	public String getContactGuid() {
		return contactGuid;
	}
	public void setContactGuid(String contactGuid) {
		this.contactGuid = contactGuid;
	}
	public void setPictureUri(String pictureUri) {
		this.pictureUri = pictureUri;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
