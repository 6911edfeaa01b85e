/*
 * Holds a mandatory and an optional permission list and hands out copies; the no-argument
 * constructor builds the mandatory list from MANDATORY_PERMISSION_GROUPS, while subclasses pass
 * their own two lists.
 */
package com.bridato.syncdrive.android.model.permission;

import android.Manifest;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The permissions the backup app asks for: the mandatory groups of PermissionConstant, and camera
 * and calendar as optional ones.
 */
public class CommonPermissionConstants implements IPermissionConstants, PermissionConstant {

    private final String[] mandatory;
    private final String[] optional;

    public CommonPermissionConstants() {
        this(flatten(MANDATORY_PERMISSION_GROUPS), new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR });
    }

    protected CommonPermissionConstants(String[] mandatory, String[] optional) {
        this.mandatory = mandatory;
        this.optional = optional;
    }

    static String[] flatten(String[][] groups) {
        // LinkedHashSet drops repeats yet keeps first-seen order: groups {A, B} and {B, C} give
        // [A, B, C].
        Set<String> all = new LinkedHashSet<String>();
        for (String[] group : groups) {
            for (String permission : group) {
                all.add(permission);
            }
        }
        return all.toArray(new String[all.size()]);
    }

    @Override
    public String[] getMandatoryPermissions() {
        // A clone per call, so a caller that edits the returned array leaves the stored list
        // unchanged.
        return mandatory.clone();
    }

    @Override
    public String[] getOptionalPermissions() {
        return optional.clone();
    }

    /** Mandatory then optional, each permission once. */
    @Override
    public String[] getAllPermissions() {
        return flatten(new String[][] { mandatory, optional });
    }
}
