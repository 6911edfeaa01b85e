/*
 * Builds permission dialogs for one permission set at a time, handing each new
 * PermissionsDenyDialog the span helper, permission manager and resources that were injected into
 * the factory once; the factory keeps nothing per dialog.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;

import javax.inject.Inject;

/**
 * Makes the permission dialogs for one set of permissions (source, target or common).
 */
public class PermissionDenyDialogFactory {

    private final SpanTokensHelper spanTokensHelper;
    private final PermissionManager permissionManager;
    private final Resources resources;

    @Inject
    public PermissionDenyDialogFactory(SpanTokensHelper spanTokensHelper, PermissionManager permissionManager, Resources resources) {
        this.spanTokensHelper = spanTokensHelper;
        this.permissionManager = permissionManager;
        this.resources = resources;
    }

    /**
     * Each call returns a new dialog, so a screen that needs the source, target and common sets
     * calls this once per set.
     */
    public PermissionsDenyDialog create(IPermissionConstants permissionConstants) {
        return new PermissionsDenyDialog(spanTokensHelper, permissionManager, resources, permissionConstants);
    }
}
