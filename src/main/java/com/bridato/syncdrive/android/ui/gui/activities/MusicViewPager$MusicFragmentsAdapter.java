/*
 * Gives the pager one DataViewFragment per FragmentParams entry and tracks which one is on screen.
 * getItem packs each tab's settings, plus values from the activity's intent, into the new
 * fragment's argument Bundle. setPrimaryItem records the visible fragment and refreshes it when
 * the page changes or its tab has no refresh result yet. It then saves the page index through the
 * activity. The activity reads currentFragment to route refreshes, searches and activity results.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.io.Serializable;

public class MusicViewPager$MusicFragmentsAdapter extends FragmentPagerAdapter {
    final MusicViewPager pager;
    /**
     * The page index maps straight into this array, so its order is the tab order, and getCount is
     * its length.
     */
    private final MusicViewPager$FragmentParams[] fragmentParams;
    /**
     * Null until setPrimaryItem first receives a DataViewFragment, so callers check it for null.
     */
    DataViewFragment currentFragment;

    public MusicViewPager$MusicFragmentsAdapter(MusicViewPager pager, FragmentManager pFragmentManager, MusicViewPager$FragmentParams[] fragmentParams) {
        super(pFragmentManager);
        this.pager = pager;
        this.fragmentParams = fragmentParams;
    }

    public final DataViewFragment getCurrentFragment() {
        return this.currentFragment;
    }

    @Override
    public int getCount() {
        return this.fragmentParams.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("adapter_type", this.fragmentParams[position].getAdapterType());
        // Stores the params' position value, not the page index, cast to a byte. SONG's -1 is
        // stored as byte -1.
        args.putByte("fragment_item_type", (byte) this.fragmentParams[position].getPosition());
        args.putInt("MODE", this.pager.mode);
        args.putString("playlist_name", null);
        args.putString("collection_name", "");
        String adapterType = this.fragmentParams[position].getAdapterType();
        // On a tablet UI every tab except the two song lists gets mosaic view mode 1. For example,
        // ALBUMS on a tablet gets 1, while SONG gets 0 on any device.
        boolean isMosaic = this.pager.showTabletUI() && !"SONG".equals(adapterType) && !"SONG_FAVORITES".equals(adapterType);
        if (isMosaic) {
            args.putByte("adapter_view_mode", (byte) 1);
        } else {
            args.putByte("adapter_view_mode", (byte) 0);
        }
        args.putBoolean("show_header_view", false);
        args.putInt("options_menu_res_id", this.fragmentParams[position].getOptionsMenuResId());
        args.putBoolean("auto_init_data_on_create", false);
        args.putInt("sort_by", -1);
        args.putString("upload_path", this.pager.getIntent().getStringExtra("upload_path"));

        DataViewFragment dataViewfragment = new DataViewFragment();
        // show_upload_view is put only in mode 2. In other modes the key is absent from the
        // bundle.
        if (this.pager.mode == 2) {
            args.putBoolean("show_upload_view", this.fragmentParams[position].showUploadView);
        }

        // Playlists react to album changes, the other tabs to uploads
        if ("PLAYLISTS".equals(this.fragmentParams[position].getAdapterType())) {
            args.putStringArray("data_change_type_key", new String[]{"data_change_type_album_timestamp",
                    "data_change_type_delete_timestamp", "data_change_type_favorite_timestamp"});
        } else {
            args.putStringArray("data_change_type_key", new String[]{"data_change_type_delete_timestamp",
                    "data_change_type_upload_timestamp", "data_change_type_favorite_timestamp"});
        }
        // The DATE_RANGE extra from the launching intent is passed only to the SONG tab.
        if (this.pager.getIntent().hasExtra("DATE_RANGE") && "SONG".equals(this.fragmentParams[position].adapterType)) {
            args.putString("DATE_RANGE", this.pager.getIntent().getStringExtra("DATE_RANGE"));
        }
        dataViewfragment.setPagingActivity(this.pager);
        dataViewfragment.setStatusListener(this.pager);
        // The repository key and collaborator id are copied from the activity's intent extras,
        // using keys read from string resources. When the intent has no extras, neither argument
        // is set.
        Bundle bundle = this.pager.getActivity().getIntent().getExtras();
        if (bundle != null) {
            IPDRepositoryKey pdRepositoryKey = (IPDRepositoryKey) bundle.getSerializable(this.pager.getActivity().getString(R.string.hN));
            String collaboratorId = (String) bundle.get(this.pager.getActivity().getString(R.string.hO));
            args.putSerializable(this.pager.getActivity().getString(R.string.hN), (Serializable) pdRepositoryKey);
            args.putString(this.pager.getActivity().getString(R.string.hO), collaboratorId);
        }

        dataViewfragment.setArguments(args);
        return dataViewfragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof DataViewFragment) {
            this.currentFragment = (DataViewFragment) object;
            this.currentFragment.setPagingActivity(this.pager);
            // Refreshes when the page differs from the previous one, or when this tab's stored
            // result is still NOT_INITIALISED. On first launch currentPosition is -1, so any page
            // qualifies. While the activity waits for authentication only a progress dialog is
            // shown and the stored result is left unchanged, so a later call can still refresh the
            // tab.
            if (this.pager.currentPosition != position || this.fragmentParams[position].refreshResult == AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED) {
                if (this.pager.mWaitForAuth) {
                    this.pager.displayProgressDialog();
                } else {
                    this.fragmentParams[position].refreshResult = this.currentFragment.refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
                }
            }
        }
        super.setPrimaryItem(container, position, object);
        // currentPosition is updated only after the check above, which must compare against the
        // previous page. saveLastVisitedPage reads the ViewPager's current item, not this
        // position.
        if (this.pager.currentPosition != position) {
            this.pager.saveLastVisitedPage();
            this.pager.currentPosition = position;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.fragmentParams[position].title;
    }
}
