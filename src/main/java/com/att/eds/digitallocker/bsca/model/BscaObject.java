/*
 * Base model for stored items, identified by an id and tagged with a FileType. Equality uses the
 * id alone, and update merges another object's fields into this one. The shared flag follows the
 * share codes when they are added or replaced.
 */
package com.att.eds.digitallocker.bsca.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BscaObject {

    private String id;
    private String name;
    private Date creationDate;
    private String description;
    private List<String> shareCodes;
    private boolean shared;
    private FileType mFileType;

    public enum FileType {
        MEDIA, TRACK, FILE
    }

    public BscaObject() {
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BscaObject)) {
            return false;
        }
        // Only ids are compared, so two objects of different subclasses with the same id count as
        // equal.
        return this.id.equals(((BscaObject) object).id);
    }

    public void update(BscaObject bscaObject) {
        // id and name are always overwritten, even with null, while creationDate and description
        // keep their old values when the other object's are null.
        id = bscaObject.id;
        name = bscaObject.name;
        if (bscaObject.creationDate != null) {
            creationDate = bscaObject.creationDate;
        }

        if (bscaObject.description != null) {
            description = bscaObject.description;
        }

        // Sharing only accumulates: if this object is shared it stays shared, e.g. true || false
        // gives true. shareCodes and the file type are not copied.
        shared = shared || bscaObject.shared;

    }
    
    public void addShareCode(String id) {
        if(shareCodes == null){
            shareCodes = new ArrayList<String>();
        }
        shared = true;
        shareCodes.add(id);
    }

    public void setShareCodes(List<String> shareCode) {
        // shared becomes true only for a non-null, non-empty list, and an empty or null list
        // clears it. The list is stored as given, so later changes to it are seen here.
        if (shareCode != null && shareCode.size() > 0) {
            shared = true;
        } else {
            shared = false;
        }
        this.shareCodes = shareCode;
    }

    public List<String> getShareCodes() {
        return this.shareCodes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    
    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean share) {
        this.shared = share;
    }

    public void setFileType(FileType fileType) {
        mFileType = fileType;
    }

    public FileType getFileType() {
        return mFileType;
    }
}
