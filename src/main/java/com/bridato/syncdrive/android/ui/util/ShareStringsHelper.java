/*
 * Builds the localized count text for a group of shared resources. getGroupText tests the group's
 * kind in a fixed order with static CsDtoBuilder checks and formats the matching string resource
 * with the group's count.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ShareStringsHelper {

    private final Context context;
    private final CsDtoBuilder dtoBuilder;

    @Inject
    public ShareStringsHelper(Context context, CsDtoBuilder dtoBuilder) {
        this.context = context;
        this.dtoBuilder = dtoBuilder;
    }

    /**
     * A null group, or one that matches no check, gives the empty string. The first matching check
     * wins, so a group that passes two checks gets the earlier one's text. Example: a pictures
     * group with count 3 fills the pictures string with 3.
     */
    public final String getGroupText(ResourceGroup group) {
        String grtext = "";
        if (group != null) {
            if (CsDtoBuilder.isContacts(group)) {
                grtext = context.getString(R.string.tj, group.getCount());
            } else if (CsDtoBuilder.isContactGroups(group)) {
                grtext = context.getString(R.string.tm, group.getCount());
            } else if (CsDtoBuilder.isPictures(group)){
                grtext =  context.getString(R.string.tq, group.getCount());
            } else if (CsDtoBuilder.isMovies(group)) {
                grtext = context.getString(R.string.ts, group.getCount());
            } else if (CsDtoBuilder.isSongs(group)) {
                grtext = context.getString(R.string.tn, group.getCount());
            } else if (CsDtoBuilder.isDocuments(group)) {
                grtext = context.getString(R.string.tk, group.getCount());
            } else if (CsDtoBuilder.isFolders(group)) {
                grtext = context.getString(R.string.tl, group.getCount());
            } else if (CsDtoBuilder.isPictureAlbums(group)) {
                grtext = context.getString(R.string.tp, group.getCount());
            } else if (CsDtoBuilder.isVideoCollections(group)) {
                grtext = context.getString(R.string.tr, group.getCount());
            } else if (CsDtoBuilder.isPlaylists(group)) {
                grtext =  context.getString(R.string.to, group.getCount());
            }
        }
        return grtext;
    }

}
