/*
 * Holds one share, with its identity, owner and sharer users, members, resources, counts, dates,
 * permissions and visibility, and exposes twenty properties by name. Unlike the other model
 * classes here, setProperty and getProperty route single values through the public setters and
 * getters. The four repeating properties, "link", "resource", "member" and "resourceSummaryGroup",
 * go straight to their Vectors. Calling setProperty once per value makes each list as long as the
 * number of values given, while a single-valued property keeps only its last value.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class Share extends CSObject {

	/**
	 * Singular names such as "member" each stand for one list element, while the matching fields
	 * carry a List suffix. The order here follows the branch order of the three name-based
	 * methods, and getNames returns this array itself.
	 */
	private static final String[] NAMES = { "link", "uid", "name", "owner",
			"sharer", "resource", "totalResourceCount", "member",
			"totalMemberCount", "notificationMessage", "permissions",
			"expiresIn", "expirationDate", "creationDate", "lastModifiedDate",
			"inboundLastModifiedDate", "visibility", "publicInviteKey",
			"resourceSummaryGroup", "viewedSinceShareLastModified" };

	/**
	 * Each list Vector is created with the object and never reassigned, so setProperty can append
	 * at once and a reference taken from a getter keeps seeing later additions.
	 */
	protected Vector linkList = new Vector();
	protected String uid;
	protected String name;
	protected User owner;
	protected User sharer;
	protected Vector resourceList = new Vector();
	/**
	 * Stored separately from resourceList; nothing here ties this value to resourceList.size() or
	 * updates one when the other changes.
	 */
	protected Integer totalResourceCount;
	protected Vector memberList = new Vector();
	protected Integer totalMemberCount;
	protected String notificationMessage;
	protected String permissions;
	/**
	 * expiresIn and expirationDate are separate fields with no conversion between them; setting
	 * one leaves the other unchanged.
	 */
	protected Integer expiresIn;
	protected Date expirationDate;
	protected Date creationDate;
	protected Date lastModifiedDate;
	protected Date inboundLastModifiedDate;
	protected String visibility;
	protected String publicInviteKey;
	protected Vector resourceSummaryGroupList = new Vector();
	protected Boolean viewedSinceShareLastModified;

	/**
	 * Sets the inherited class name and the namespace that getPropertyInfo also writes.
	 */
	public Share() {
		_className = "Share";
		_namespace = "http://cloud.share.bridato.com/ns/1.0";
	}

	
	/**
	 * Returns the live Vector that setProperty("link") appends to, not a copy.
	 */
	public Vector getLinkList() {
		return linkList;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * These setters are not final, unlike Resource's, so a subclass overriding one also changes
	 * what setProperty stores for that name.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * owner and sharer are separate User references; nothing here requires them to differ or be
	 * non-null.
	 */
	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public User getSharer() {
		return sharer;
	}

	public void setSharer(User sharer) {
		this.sharer = sharer;
	}

	public Vector getResourceList() {
		return resourceList;
	}

	public Integer getTotalResourceCount() {
		return totalResourceCount;
	}

	public void setTotalResourceCount(Integer totalResourceCount) {
		this.totalResourceCount = totalResourceCount;
	}

	public Vector getMemberList() {
		return memberList;
	}

	public Integer getTotalMemberCount() {
		return totalMemberCount;
	}

	public void setTotalMemberCount(Integer totalMemberCount) {
		this.totalMemberCount = totalMemberCount;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public Integer getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	/**
	 * Kept apart from inboundLastModifiedDate; each property name sets only its own field.
	 */
	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public Date getInboundLastModifiedDate() {
		return inboundLastModifiedDate;
	}

	public void setInboundLastModifiedDate(Date inboundLastModifiedDate) {
		this.inboundLastModifiedDate = inboundLastModifiedDate;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getPublicInviteKey() {
		return publicInviteKey;
	}

	public void setPublicInviteKey(String publicInviteKey) {
		this.publicInviteKey = publicInviteKey;
	}

	/**
	 * Elements are whatever values arrived under "resourceSummaryGroup"; getPropertyInfo declares
	 * them ResourceSummaryGroup, but addElement does not check the type.
	 */
	public Vector getResourceSummaryGroupList() {
		return resourceSummaryGroupList;
	}

	/**
	 * Returns the boxed Boolean, which is null until set, so unboxing it in a condition throws
	 * NullPointerException in that case.
	 */
	public Boolean isViewedSinceShareLastModified() {
		return viewedSinceShareLastModified;
	}

	public void setViewedSinceShareLastModified(
			Boolean viewedSinceShareLastModified) {
		this.viewedSinceShareLastModified = viewedSinceShareLastModified;
	}

	/**
	 * Single-valued names go through the setters, while list names skip any method and append
	 * directly. A wrongly typed value throws ClassCastException. A null value clears a single
	 * field but is appended as an element for a list name.
	 */
	@Override
	public void setProperty(String propName, Object value) {
		if ("link".equals(propName))
			linkList.addElement(value);
		else if ("uid".equals(propName))
			setUid((String) value);
		else if ("name".equals(propName))
			setName((String) value);
		else if ("owner".equals(propName))
			setOwner((User) value);
		else if ("sharer".equals(propName))
			setSharer((User) value);
		else if ("resource".equals(propName))
			resourceList.addElement(value);
		else if ("totalResourceCount".equals(propName))
			setTotalResourceCount((Integer) value);
		else if ("member".equals(propName))
			memberList.addElement(value);
		else if ("totalMemberCount".equals(propName))
			setTotalMemberCount((Integer) value);
		else if ("notificationMessage".equals(propName))
			setNotificationMessage((String) value);
		else if ("permissions".equals(propName))
			setPermissions((String) value);
		else if ("expiresIn".equals(propName))
			setExpiresIn((Integer) value);
		else if ("expirationDate".equals(propName))
			setExpirationDate((Date) value);
		else if ("creationDate".equals(propName))
			setCreationDate((Date) value);
		else if ("lastModifiedDate".equals(propName))
			setLastModifiedDate((Date) value);
		else if ("inboundLastModifiedDate".equals(propName))
			setInboundLastModifiedDate((Date) value);
		else if ("visibility".equals(propName))
			setVisibility((String) value);
		else if ("publicInviteKey".equals(propName))
			setPublicInviteKey((String) value);
		else if ("resourceSummaryGroup".equals(propName))
			resourceSummaryGroupList.addElement(value);
		else if ("viewedSinceShareLastModified".equals(propName))
			setViewedSinceShareLastModified((Boolean) value);
		else
			super.setProperty(propName, value);
	}

	/**
	 * Mirrors setProperty: single-valued names read through the getters, so an overriding getter
	 * changes what is returned here, and list names return the whole Vector.
	 */
	@Override
	public Object getProperty(String propName) {
		if ("link".equals(propName))
			return linkList;
		if ("uid".equals(propName))
			return getUid();
		if ("name".equals(propName))
			return getName();
		if ("owner".equals(propName))
			return getOwner();
		if ("sharer".equals(propName))
			return getSharer();
		if ("resource".equals(propName))
			return resourceList;
		if ("totalResourceCount".equals(propName))
			return getTotalResourceCount();
		if ("member".equals(propName))
			return memberList;
		if ("totalMemberCount".equals(propName))
			return getTotalMemberCount();
		if ("notificationMessage".equals(propName))
			return getNotificationMessage();
		if ("permissions".equals(propName))
			return getPermissions();
		if ("expiresIn".equals(propName))
			return getExpiresIn();
		if ("expirationDate".equals(propName))
			return getExpirationDate();
		if ("creationDate".equals(propName))
			return getCreationDate();
		if ("lastModifiedDate".equals(propName))
			return getLastModifiedDate();
		if ("inboundLastModifiedDate".equals(propName))
			return getInboundLastModifiedDate();
		if ("visibility".equals(propName))
			return getVisibility();
		if ("publicInviteKey".equals(propName))
			return getPublicInviteKey();
		if ("resourceSummaryGroup".equals(propName))
			return resourceSummaryGroupList;
		if ("viewedSinceShareLastModified".equals(propName))
			return isViewedSinceShareLastModified();

		return super.getProperty(propName);
	}

	/**
	 * declaringType and namespace are set before the name test, so names passed to the superclass
	 * arrive with Share's values already in place. The four Vector properties also set elementType
	 * to Link, Resource, Member or ResourceSummaryGroup, and owner and sharer name User as a
	 * single nested type.
	 */
	@Override
	public void getPropertyInfo(String propName, PropertyInfo info) {
		info.declaringType = "com.bridato.lcc.cs.model.Share";
		info.namespace = "http://cloud.share.bridato.com/ns/1.0";
		if ("link".equals(propName)) {
			info.name = "link";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.Link";
			info.flags = 8;
		} else if ("uid".equals(propName)) {
			info.name = "uid";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("name".equals(propName)) {
			info.name = "name";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("owner".equals(propName)) {
			info.name = "owner";
			info.type = "com.bridato.lcc.cs.model.User";
			info.flags = 8;
		} else if ("sharer".equals(propName)) {
			info.name = "sharer";
			info.type = "com.bridato.lcc.cs.model.User";
			info.flags = 8;
		} else if ("resource".equals(propName)) {
			info.name = "resource";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.Resource";
			info.flags = 8;
		} else if ("totalResourceCount".equals(propName)) {
			info.name = "totalResourceCount";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else if ("member".equals(propName)) {
			info.name = "member";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.Member";
			info.flags = 8;
		} else if ("totalMemberCount".equals(propName)) {
			info.name = "totalMemberCount";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else if ("notificationMessage".equals(propName)) {
			info.name = "notificationMessage";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("permissions".equals(propName)) {
			info.name = "permissions";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("expiresIn".equals(propName)) {
			info.name = "expiresIn";
			info.type = "java.lang.Integer";
			info.flags = 8;
		} else if ("expirationDate".equals(propName)) {
			info.name = "expirationDate";
			info.type = "java.util.Date";
			info.flags = 8;
		} else if ("creationDate".equals(propName)) {
			info.name = "creationDate";
			info.type = "java.util.Date";
			info.flags = 8;
		} else if ("lastModifiedDate".equals(propName)) {
			info.name = "lastModifiedDate";
			info.type = "java.util.Date";
			info.flags = 8;
		} else if ("inboundLastModifiedDate".equals(propName)) {
			info.name = "inboundLastModifiedDate";
			info.type = "java.util.Date";
			info.flags = 8;
		} else if ("visibility".equals(propName)) {
			info.name = "visibility";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("publicInviteKey".equals(propName)) {
			info.name = "publicInviteKey";
			info.type = "java.lang.String";
			info.flags = 8;
		} else if ("resourceSummaryGroup".equals(propName)) {
			info.name = "resourceSummaryGroup";
			info.type = "java.util.Vector";
			info.elementType = "com.bridato.lcc.cs.model.ResourceSummaryGroup";
			info.flags = 8;
		} else if ("viewedSinceShareLastModified".equals(propName)) {
			info.name = "viewedSinceShareLastModified";
			info.type = "java.lang.Boolean";
			info.flags = 8;
		} else
			super.getPropertyInfo(propName, info);
	}

	/**
	 * Returns the shared static array; changing an element alters the name list for every Share.
	 */
	@Override
	public String[] getNames() {
		return NAMES;
	}

}
