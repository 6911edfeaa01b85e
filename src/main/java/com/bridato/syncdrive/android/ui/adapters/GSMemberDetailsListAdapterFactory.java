/*
 * Declares the factory that builds a member details adapter from a map of group space members.
 */
package com.bridato.syncdrive.android.ui.adapters;

import java.util.HashMap;

public interface GSMemberDetailsListAdapterFactory {
    GroupSpaceMemberDetailsListAdapter createAdapter(HashMap<String,String> groupSpaceMembers);
}
