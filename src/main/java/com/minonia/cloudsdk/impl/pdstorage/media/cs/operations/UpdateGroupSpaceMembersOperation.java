/*
 * Updates the permissions of members of the groupspace fixed at construction. runOperation turns
 * the first list of member items into a Members model and sends it with shareMembersUpdate through
 * the JSON API. postProcess converts the members in the response into a new list of IPDMemberItem,
 * in response order.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApiJson;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Member;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Members;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Update group space. can update members
 *
 */
public class UpdateGroupSpaceMembersOperation
        extends
        GroupSpaceJsonOperation
{

    /**
     * Target groupspace of every run of this operation; only its id is used.
     */
    private final IPDGroupspaceItem groupspaceItem;

    @Override
    protected final Object runOperation(final Object[] params)
    {
        final List<IPDMemberItem>[] members = (List<IPDMemberItem>[]) params;
        final Members memberModels = new Members();

        for (final IPDMemberItem item : members[0])
        {

            final Member memberModel = new Member();

            memberModel.uid = item.getUid();
            // TextUtils.isEmpty treats null and "" alike. One member without a uid aborts the
            // whole batch before any request is sent.
            if (TextUtils.isEmpty(memberModel.uid))
            {
                throw new IllegalArgumentException("Cannot update member " + memberModel + " : missing uid");
            }
            // READWRITE maps to "contributor". Every other value, including null, maps to
            // "viewer", so a READ member is sent as "viewer".
            memberModel.permissions = item.getPermission() == EPDPermission.READWRITE ? "contributor" : "viewer";
            memberModels.members.add(memberModel);
        }

        return ((CsApiJson) api).shareMembersUpdate(groupspaceItem.getId(), memberModels);
    }

    @Override
    protected final Object postProcess(final Object result, final Object[] param)
    {
        final Members resultItem = (Members) result;
        final List<IPDMemberItem> list = new ArrayList<IPDMemberItem>();
        // Each returned member becomes one item, so the list has as many entries as the response
        // has members.
        for (final Member member : resultItem.members)
        {
            list.add(ModelToItemConverter.convertMember(member));
        }
        return list;

    }

    /**
     * @param log
     * @param api
     * @param groupspaceItem
     */
    public UpdateGroupSpaceMembersOperation(final Log log, final CsApiJson api, final IPDGroupspaceItem groupspaceItem)
    {
        super(log, api);
        this.groupspaceItem = groupspaceItem;
    }

}
