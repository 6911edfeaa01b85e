package com.minonia.cloudshare.containers;

import com.minonia.containers.DescriptionItem;

/**
 * A contact group picked for sharing; it is sent by its URI.
 */
public class GroupsDescriptionItem extends DescriptionItem {

	private static final long serialVersionUID = 5326075402237410541L;

	private String groupName;
	/**
	 * Number of contacts, as the text the lists show.
	 */
	private String groupCount;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}
}
