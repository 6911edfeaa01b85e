package com.minonia.containers;

import com.minonia.util.Log;

import java.io.Serializable;

public class ContentPermission implements Serializable {
    

    private static final long serialVersionUID = -663833198601074226L;

    public enum Permission {
        VIEW, INFO, BLOCK, SHARE, NONE
    }

    public enum Detail {
        CONFIDENTIAL, COPYRIGHT, PRIVATE, PENDING, VIRUS, NONE
    }
    
    private  Permission mPermission = Permission.NONE;
    private  Detail mDetail = Detail.NONE;
    
    private Log mLog;
    
    public ContentPermission() {
    }

    public ContentPermission(Permission permission, Detail detail) {
        mPermission = permission;
        mDetail = detail;
    }

    public ContentPermission(Log log) {
        mLog = log;
    }

    public void describe(Log log) {
        Object[] args = { mPermission, mDetail };
    }

    /**
     * A null or unrecognised name leaves the current value unchanged, because the exception from
     * valueOf is caught and dropped; names must match the constant exactly, so "view" does not set
     * VIEW.
     */
    public void setPermission(String permission) {
        if (permission != null) {
            try {
                mPermission = Permission.valueOf(permission);
            } catch (Exception e) {
            }
        }
    }

    public void setDetail(String detail) {
        if (detail != null) {
            try {
                mDetail = Detail.valueOf(detail);
            } catch (Exception e) {
            }
        }
    }

    public boolean isVirus() {
        return (mDetail == Detail.VIRUS);
    }

    public boolean isCopyrigthed() {
        return (mPermission == Permission.VIEW && mDetail == Detail.COPYRIGHT);
    }

    /**
     * Only SHARE permits sharing, so the default NONE counts as forbidden.
     */
    public boolean isShareForbidden() {
        return mPermission != Permission.SHARE;
    }
    
    public boolean isBlockPending() {
        return (mPermission == Permission.BLOCK && mDetail == Detail.PENDING); 
    }
    
    public boolean isPending() {
        return mDetail == Detail.PENDING;
    }
}
