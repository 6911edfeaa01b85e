/*
 * Supplies permission lists: fixed static mandatory and optional arrays, and an instance list of
 * all permissions filled through addPermission. getAllPermissions returns only what was added,
 * never the fixed arrays merged.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.annotation.SuppressLint;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingsPermissions implements IPermissionConstants, Serializable{

	@SuppressLint("InlinedApi")
	private static final String[] mandatoryPermissions = new String[] { "android.permission.READ_EXTERNAL_STORAGE",
		"android.permission.WRITE_EXTERNAL_STORAGE"};
	
	@SuppressLint("InlinedApi")
	private static final String[] optionalPermissions = new String[] { "android.permission.READ_CONTACTS",
		"android.permission.WRITE_CONTACTS", "android.permission.READ_SMS", "android.permission.SEND_SMS",
		"android.permission.RECEIVE_MMS", "android.permission.RECEIVE_SMS",
		};
	/**
	 * Starts empty, so getAllPermissions returns an empty array until permissions are added.
	 */
	public List<String> allPermissions;

	public SettingsPermissions() {
		allPermissions = new ArrayList<String>();
	}

	public void clear() {
		allPermissions.clear();
	}
	public int getRequiredPermissionsCount(){
		return allPermissions.size();
	}
	/**
	 * Skips duplicates and keeps first-seen order; adding A, B, A yields [A, B].
	 */
	public void addPermission(String... permissions){
		
		for (String string : permissions) {
			if(allPermissions.contains(string)){
				continue;
			}
			allPermissions.add(string);
		}
	}
	
	@Override
	public String[] getAllPermissions(){
		// Builds a new array on each call, so changes to it do not affect the list.
		return allPermissions.toArray(new String[allPermissions.size()]);
	}

	@Override
	public String[] getMandatoryPermissions(){
		// Returns the static array itself, not a copy.
		return mandatoryPermissions;
	}

	@Override
	public String[] getOptionalPermissions(){
		return optionalPermissions;
	}

}
