/*
 * Holds one folder entry's fields as a flat set of named properties that the serialization code
 * can fill and read by name, alongside a few typed accessors. setProperty and getProperty each
 * dispatch on the name through one if-else chain and pass any unmatched name up to Linkable and
 * from there to DVObject. getPropertyInfo describes each name's Java type, element type and flag
 * value in the same way. getNames supplies the list of names to walk, ending with the inherited
 * "link". The four list-valued names append one element per setProperty call, so calling it once
 * per repeated element builds the whole list.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

/**
 * Inherits the "link" list from Linkable; each list field below starts as an empty Vector and each
 * scalar wrapper field stays null until a value is set.
 */
public class FolderItem extends Linkable {
    protected String name;

    protected String parentPath;

    protected UserDetails author;

    protected Long size;

    protected Date versionCreated;

    /**
     * Field initializers run after Linkable's constructor and before this class's constructor
     * body, so on a new instance each list is already an empty Vector rather than null.
     */
    protected Vector clientAttributes = new Vector();

    protected Vector systemAttributes = new Vector();

    protected Vector attachmentAttributes = new Vector();

    protected Changes changes;

    protected Boolean attributesChanged;

    protected Boolean deleted;

    protected Vector viewUids = new Vector();

    protected String repository;

    protected String uri;

    protected Vector shareAssociations = new Vector();

    protected Integer commentCount;

    protected Integer version;

    protected Integer fromVersion;

    protected Date deletionDate;

    /**
     * Names in the order getNames reports them; list names are singular ("clientAttribute") while
     * their fields are plural. "link" is listed here because getNames replaces Linkable's array
     * rather than merging with it, so a name added to the chains below must also be added here to
     * be enumerated.
     */
    private static final String[] propertyNames = {
            "name",
            "parentPath",
            "author",
            "size",
            "versionCreated",
            "clientAttribute",
            "systemAttribute",
            "attachmentAttribute",
            "changes",
            "attributesChanged",
            "deleted",
            "viewUid",
            "repository",
            "uri",
            "shareAssociation",
            "commentCount",
            "version",
            "fromVersion",
            "deletionDate",
            "link"
    };

    /**
     * super() runs Linkable's constructor, which sets _className to "Linkable"; these assignments
     * come after it, so the most-derived values win and a new FolderItem ends with "FolderItem".
     */
    public FolderItem() {
        super();
        this._className = "FolderItem";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getParentPath() {
        return parentPath;
    }

    public final void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public final void setSize(Long size) {
        this.size = size;
    }

    public final String getRepository() {
        return repository;
    }

    /**
     * Tests the name against each known property in turn. A scalar name overwrites its field after
     * a cast, so a value of the wrong type throws ClassCastException and null is stored as null. A
     * list name appends instead: two calls with "viewUid" leave two elements in viewUids, and
     * nothing here clears a list. Any other name, including "link", goes to Linkable.setProperty.
     */
    public void setProperty(String propertyName, Object value) {
        if ("name".equals(propertyName))
            this.name = (String) value;
        else if ("parentPath".equals(propertyName))
            this.parentPath = (String) value;
        else if ("author".equals(propertyName))
            this.author = (UserDetails) value;
        else if ("size".equals(propertyName))
            this.size = (Long) value;
        else if ("versionCreated".equals(propertyName))
            this.versionCreated = (Date) value;
        else if ("clientAttribute".equals(propertyName))
            this.clientAttributes.addElement(value);
        else if ("systemAttribute".equals(propertyName))
            this.systemAttributes.addElement(value);
        else if ("attachmentAttribute".equals(propertyName))
            this.attachmentAttributes.addElement(value);
        else if ("changes".equals(propertyName))
            this.changes = (Changes) value;
        else if ("attributesChanged".equals(propertyName))
            this.attributesChanged = (Boolean) value;
        else if ("deleted".equals(propertyName))
            this.deleted = (Boolean) value;
        else if ("viewUid".equals(propertyName))
            this.viewUids.addElement(value);
        else if ("repository".equals(propertyName))
            this.repository = (String) value;
        else if ("uri".equals(propertyName))
            this.uri = (String) value;
        else if ("shareAssociation".equals(propertyName))
            this.shareAssociations.addElement(value);
        else if ("commentCount".equals(propertyName))
            this.commentCount = (Integer) value;
        else if ("version".equals(propertyName))
            this.version = (Integer) value;
        else if ("fromVersion".equals(propertyName))
            this.fromVersion = (Integer) value;
        else if ("deletionDate".equals(propertyName))
            this.deletionDate = (Date) value;
        else
            super.setProperty(propertyName, value);
    }

    /**
     * For list names this returns the field itself, not a copy, so a caller that adds to the
     * returned Vector changes this item. Unmatched names fall through to Linkable, which answers
     * "link".
     */
    public Object getProperty(String propertyName) {
        if ("name".equals(propertyName))
            return this.name;
        else if ("parentPath".equals(propertyName))
            return this.parentPath;
        else if ("author".equals(propertyName))
            return this.author;
        else if ("size".equals(propertyName))
            return this.size;
        else if ("versionCreated".equals(propertyName))
            return this.versionCreated;
        else if ("clientAttribute".equals(propertyName))
            return this.clientAttributes;
        else if ("systemAttribute".equals(propertyName))
            return this.systemAttributes;
        else if ("attachmentAttribute".equals(propertyName))
            return this.attachmentAttributes;
        else if ("changes".equals(propertyName))
            return this.changes;
        else if ("attributesChanged".equals(propertyName))
            return this.attributesChanged;
        else if ("deleted".equals(propertyName))
            return this.deleted;
        else if ("viewUid".equals(propertyName))
            return this.viewUids;
        else if ("repository".equals(propertyName))
            return this.repository;
        else if ("uri".equals(propertyName))
            return this.uri;
        else if ("shareAssociation".equals(propertyName))
            return this.shareAssociations;
        else if ("commentCount".equals(propertyName))
            return this.commentCount;
        else if ("version".equals(propertyName))
            return this.version;
        else if ("fromVersion".equals(propertyName))
            return this.fromVersion;
        else if ("deletionDate".equals(propertyName))
            return this.deletionDate;
        else
            return super.getProperty(propertyName);
    }

    /**
     * declaringType and namespace are written before the name test, so on a fallthrough the
     * superclass can overwrite them: for "link", Linkable sets declaringType to its own class
     * name. Each property matched here gets flag value 8. Scalar branches do not touch
     * elementType, so it keeps whatever the caller's PropertyInfo already held.
     */
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.FolderItem";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("name".equals(propertyName)) {
            info.name = "name";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("parentPath".equals(propertyName)) {
            info.name = "parentPath";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("author".equals(propertyName)) {
            info.name = "author";
            info.type = "com.bridato.lcc.dv.model.UserDetails";
            info.flags = 8;
        }
        else if ("size".equals(propertyName)) {
            info.name = "size";
            info.type = "java.lang.Long";
            info.flags = 8;
        }
        else if ("versionCreated".equals(propertyName)) {
            info.name = "versionCreated";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else if ("clientAttribute".equals(propertyName)) {
            // List properties also set elementType, the class each appended element is expected to
            // be; the Vector itself is untyped and setProperty does not check it.
            info.name = "clientAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        }
        else if ("systemAttribute".equals(propertyName)) {
            info.name = "systemAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.Attribute";
            info.flags = 8;
        }
        else if ("attachmentAttribute".equals(propertyName)) {
            info.name = "attachmentAttribute";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.AttachmentAttribute";
            info.flags = 8;
        }
        else if ("changes".equals(propertyName)) {
            info.name = "changes";
            info.type = "com.bridato.lcc.dv.model.Changes";
            info.flags = 8;
        }
        else if ("attributesChanged".equals(propertyName)) {
            info.name = "attributesChanged";
            info.type = "java.lang.Boolean";
            info.flags = 8;
        }
        else if ("deleted".equals(propertyName)) {
            info.name = "deleted";
            info.type = "java.lang.Boolean";
            info.flags = 8;
        }
        else if ("viewUid".equals(propertyName)) {
            info.name = "viewUid";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.ViewMember";
            info.flags = 8;
        }
        else if ("repository".equals(propertyName)) {
            info.name = "repository";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("uri".equals(propertyName)) {
            info.name = "uri";
            info.type = "java.lang.String";
            info.flags = 8;
        }
        else if ("shareAssociation".equals(propertyName)) {
            info.name = "shareAssociation";
            info.type = "java.util.Vector";
            info.elementType = "com.bridato.lcc.dv.model.ShareAssociation";
            info.flags = 8;
        }
        else if ("commentCount".equals(propertyName)) {
            info.name = "commentCount";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else if ("version".equals(propertyName)) {
            info.name = "version";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else if ("fromVersion".equals(propertyName)) {
            info.name = "fromVersion";
            info.type = "java.lang.Integer";
            info.flags = 8;
        }
        else if ("deletionDate".equals(propertyName)) {
            info.name = "deletionDate";
            info.type = "java.util.Date";
            info.flags = 8;
        }
        else {
            // Linkable handles "link" and passes any other name on to DVObject.
            super.getPropertyInfo(propertyName, info);
        }
    }

    /**
     * Returns the same static array to every caller, so a write into it would change the names
     * seen by all instances.
     */
    public String[] getNames() {
        return propertyNames;
    }
}
