/*
 * Contract for supplying mandatory, optional and combined lists of permission names.
 */
package com.bridato.syncdrive.android.model.permission;

public interface IPermissionConstants {
    public String[] getMandatoryPermissions();
    public String[] getOptionalPermissions();
    public String[] getAllPermissions();
}
