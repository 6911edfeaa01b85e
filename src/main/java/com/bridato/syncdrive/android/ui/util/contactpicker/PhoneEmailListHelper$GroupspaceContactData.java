package com.bridato.syncdrive.android.ui.util.contactpicker;

import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.containers.contacts.NativeContactData;

/**
 * A contact entered for a groupspace, carrying the permission to grant, which starts as READONLY,
 * and an optional member item.
 */
public class PhoneEmailListHelper$GroupspaceContactData extends NativeContactData {
    public final void setPermission(EPDPermission permission) {
        this.permission = permission;
    }

    public final EPDPermission getPermission() {
        return permission;
    }

    EPDPermission permission = EPDPermission.READONLY;

    public final void setMember(IPDMemberItem member) {
        this.member = member;
    }

    public final IPDMemberItem getMember() {
        return member;
    }

    private IPDMemberItem member;
}
