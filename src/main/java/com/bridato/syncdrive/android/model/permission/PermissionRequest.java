/*
 * Carries one permission request across components via Parcel: a request code, two display texts
 * and the permission names. Requests are compared by value. The request code is the only mutable
 * field, so PermissionManager can stamp a fresh code onto a request it was given. The Builder
 * collects permissions without duplicates, and toBuilder copies a request back into a builder so a
 * variant can be built.
 */
package com.bridato.syncdrive.android.model.permission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describes a permission request including the request code, primary and secondary text and the permissions which are requested.
 */
public class PermissionRequest implements Parcelable {

	/**
	 * This is not final because setRequestCode overwrites it after construction, which also
	 * changes this object's equals and hashCode results.
	 */
	private int requestCode;

	public final void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public final int getRequestCode() {
		return this.requestCode;
	}

	private final String primaryText;

	public final String getPrimaryText() {
		return this.primaryText;
	}

	private final String secondaryText;

	public final String getSecondaryText() {
		return this.secondaryText;
	}

	private final String[] permissions;

	public final String[] getPermissions() {
		return this.permissions;
	}

	public PermissionRequest(int requestCode, String primaryText, String secondaryText, String...permissions) {
		this.requestCode = requestCode;
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		// Permission order is kept as passed. Only equals and hashCode compare a sorted copy.
		this.permissions = permissions;
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them. Changing one method without
	 * the other misaligns every value that follows.
	 */
	public PermissionRequest(Parcel parcel) {
		this.requestCode = parcel.readInt();
		this.primaryText = parcel.readString();
		this.secondaryText = parcel.readString();
		this.permissions = parcel.createStringArray();
	}

	public final Builder toBuilder() {
		return new Builder(requestCode).permissions(permissions).primaryText(primaryText).secondaryText(secondaryText);
	}

	@Override
	public int hashCode() {

		// Null texts are skipped rather than hashed, and permissions are hashed in sorted order.
		// So {"b","a"} and {"a","b"}, with equal codes and texts, hash alike, matching equals.
		ArrayList<Integer> hashCodes = new ArrayList<>();

		hashCodes.add(requestCode);
		if (primaryText != null) {
			hashCodes.add(primaryText.hashCode());
		}
		if (secondaryText != null) {
			hashCodes.add(secondaryText.hashCode());
		}
		String[] sortedPerm = sortedPermissions();
		for (int i = 0; i < sortedPerm.length; i++) {
			hashCodes.add(sortedPerm[i].hashCode());
		}

		return Arrays.hashCode(hashCodes.toArray(new Integer[hashCodes.size()]));
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && (obj instanceof PermissionRequest)) {
			PermissionRequest another = (PermissionRequest) obj;
			result = requestCode == another.requestCode
					&& objectsEqual(primaryText, another.primaryText)
					&& objectsEqual(secondaryText, another.secondaryText)
					&& Arrays.deepEquals(sortedPermissions(), another.sortedPermissions());
		}
		return result;
	}

	private String[] sortedPermissions() {
		// Sorts a copy so the stored array keeps its original order.
		String[] sortedPerm = Arrays.copyOf(permissions, permissions.length);
		Arrays.sort(sortedPerm);
		return sortedPerm;
	}

	/**
	 * This equality accepts nulls: two nulls are equal, and a null against a non-null is not.
	 */
	private static boolean objectsEqual(Object a, Object b) {
		boolean result = true;

		if (a != null) {
			result = a.equals(b);
		}
		else if (b != null) {
			result = b.equals(a);
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.requestCode);
		dest.writeString(this.primaryText);
		dest.writeString(this.secondaryText);
		dest.writeStringArray(this.permissions);
	}

	public static final Creator CREATOR = new Creator() {

		@Override
		public PermissionRequest createFromParcel(final Parcel source) {
			return new PermissionRequest(source);
		}

		@Override
		public PermissionRequest[] newArray(final int size) {
			return new PermissionRequest[size];
		}
	};

	public static class Builder {

		private String primaryText;
		private String secondaryText;
		private final List<String> permissions = new ArrayList<>();
		private int requestCode;

		public Builder(int permissionRequestCode) {
			this.requestCode = permissionRequestCode;
		}

		/**
		 * Skips names already added and keeps first-seen order, so permissions("a","b") followed
		 * by permissions("b","c") yields a, b, c.
		 */
		public final Builder permissions(String... permission) {
			for (String perm: permission){
				if (!permissions.contains(perm)) {
					permissions.add(perm);
				}
			}
			return this;
		}

		public final Builder requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		/**
		 * @param primaryText the primary text for a corresponding request.
		 * @return a builder which is used to create a {@link PermissionRequest}
		 */
		public final Builder primaryText(String primaryText) {
			this.primaryText = primaryText;
			return this;
		}

		/**
		 * @param secondaryText the secondary text for a corresponding request.
		 * @return a builder which is used to create a {@link PermissionRequest}
		 */
		public final Builder secondaryText(String secondaryText) {
			this.secondaryText = secondaryText;
			return this;
		}

		/**
		 * Each call creates a new request from the builder's current state, so the builder can be
		 * reused.
		 */
		public final PermissionRequest build() {
			return new PermissionRequest(requestCode, primaryText, secondaryText, permissions.toArray(new String[permissions.size()]));
		}

	}

}
