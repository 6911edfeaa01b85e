/*
 * Creates GroupSpaceMemberDetailsListAdapter instances for a given member map, reusing the
 * context, log and configuration manager it receives once by injection. As a singleton, one
 * instance serves every caller, and each createAdapter call returns a new adapter bound to the map
 * passed in.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GSMemberDetailsListAdapterFactoryImpl implements GSMemberDetailsListAdapterFactory {

    private final Context context;

    private final Log log;

    private final ApiConfigManager apiConfigManager;

    private final ResourcesHelper resourcesHelper;



    @Inject
    public GSMemberDetailsListAdapterFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager, ResourcesHelper resourcesHelper) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.resourcesHelper = resourcesHelper;
    }

    @Override
    public final GroupSpaceMemberDetailsListAdapter createAdapter(HashMap<String,String> groupSpaceMembers) {
        return new GroupSpaceMemberDetailsListAdapter(context, log, apiConfigManager, groupSpaceMembers);
    }
}
