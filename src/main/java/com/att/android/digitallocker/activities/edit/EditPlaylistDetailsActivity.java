/*
 * Saves a new name for the playlist whose id is mGroupId and supplies the playlist header label
 * and thumbnail.
 */
package com.att.android.digitallocker.activities.edit;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.music.UpdatePlaylist;
import com.att.eds.digitallocker.bsca.model.Playlist;

/**
 * Activity will retrieve and store updated playlist name
 */
public class EditPlaylistDetailsActivity extends EditGroupDetailsActivity {

    @Override
    protected void saveDetails(String groupName) {
        BSCAAdapter bscaAdapter = initBscaAdapter();
        Playlist p = new Playlist();
        p.setId(mGroupId);
        p.setName(groupName);

        UpdatePlaylist.Request updatePlaylist = new UpdatePlaylist.Request();
        updatePlaylist.setPlaylist(p);
        bscaAdapter.updatePlaylist(updatePlaylist);

        Customer customer = mApplication.getCustomer();
        customer.getPlaylist(mGroupId).setName(groupName);
    }

    @Override
    protected int getGroupNameHeader() {
        return R.string.edit_group_playlist_label;
    }

    @Override
    protected void setThumbnail() {
        mThumbnail.setImageResource(R.drawable.playlist_007);
    }

    @Override
    protected int getGroupId() {
        return 2;
    }
}
