/*
 * Supplies the pager activity's pages. The page count and each page's settings come from the
 * activity's fragmentParams array, and getItem builds a fragment whose argument bundle depends on
 * the page's item type. setPrimaryItem records the visible fragment, refreshes it when it is new
 * or never loaded, and updates the activity's selectedPosition and saved page index. It also
 * reports a screen visit for the two share list types. The activity reads currentFragment and
 * groupspaceFragment back to route refreshes, searches and activity results.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;

class GridListViewPager$MyFragmentAdapter extends FragmentPagerAdapter {

    final GridListViewPager pager;

    /**
     * Data fragment of the primary page, set in setPrimaryItem. It is null before any data page is
     * shown and while the groupspace page is primary, so callers check for null.
     */
    AbstractDataFragment<AbstractDescriptionItem> currentFragment;

    /**
     * Last groupspace page that became primary; it is not cleared when another page is shown. The
     * activity collapses its search view when the page indicator is touched.
     */
    private GroupspaceListFragment groupspaceFragment;

    @Override
    public int getCount() {
        // fragmentParams is null until onCreate assigns it, and then the pager has zero pages.
        return pager.fragmentParams != null ? pager.fragmentParams.length : 0;
    }

    public GridListViewPager$MyFragmentAdapter(GridListViewPager pager, FragmentManager fm) {
        super(fm);
        this.pager = pager;
    }

    /**
     * The keys added before the switch are common to every page. auto_init_data_on_create is false
     * because data is loaded by the refresh in setPrimaryItem, not when the fragment is created.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        AbstractBaseFragment fragment = null;
        GridListViewPager$FragmentParams fParams = pager.fragmentParams[position];
        bundle.putString("adapter_type", fParams.adapterType);
        bundle.putByte("fragment_item_type", fParams.fragmentItemType);
        bundle.putByte("adapter_view_mode", fParams.adapterViewMode);
        bundle.putBoolean("auto_init_data_on_create", false);
        switch (fParams.fragmentItemType) {
            // Item type 18 is the single share page. It forces one column and then takes the same
            // setup as types 11 and 12.
            case 18:
                bundle.putInt("adapter_view_columns", 1);
                // falls through to the shared list setup
            case 11:
            case 12:
                // Share lists use a cursor-backed fragment that reacts only to share timestamp
                // changes. The menu id is passed whenever it is non-zero, so the -1 given to the
                // share lists is passed as well.
                CursorDataViewFragment<AbstractCursorDescriptionItem> sharefragment =
                        new CursorDataViewFragment<>();
                bundle.putStringArray("data_change_type_key",
                        new String[] { "data_change_type_share_timestamp" });
                if (fParams.optionsMenuResId != 0) {
                    bundle.putInt(GridListViewPager.OPTIONS_MENU_RES_ID_KEY, fParams.optionsMenuResId);
                }
                pager.putPickerExtras(bundle);
                bundle.putInt(GridListViewPager.FRAGMENT_POSITION, position);
                sharefragment.setStatusListener(pager);
                sharefragment.setPagingActivity(pager);
                sharefragment.setArguments(bundle);
                fragment = sharefragment;
                break;
            case 17:
                // The groupspace page gets no options menu id and no paging activity, unlike the
                // other branches.
                GroupspaceListFragment groupFragment = new GroupspaceListFragment();
                bundle.putStringArray("data_change_type_key",
                        new String[] { "data_change_type_share_timestamp" });
                pager.putPickerExtras(bundle);
                bundle.putInt(GridListViewPager.FRAGMENT_POSITION, position);
                groupFragment.setStatusListener(pager);
                groupFragment.setArguments(bundle);
                fragment = groupFragment;
                break;
            // Every other item type (1 to 10 and 13 to 16 in onCreate) gets a DataViewFragment,
            // and its menu id is always passed, even when it is 0.
            default:
                bundle.putInt("MODE", pager.mode);
                bundle.putString("collection_name", "");
                bundle.putBoolean("show_header_view", false);
                bundle.putInt(GridListViewPager.OPTIONS_MENU_RES_ID_KEY, fParams.optionsMenuResId);
                // Resolve the arguments for the change data type
                DataViewFragment dataViewFragment =
                        new DataViewFragment();
                // Album and collection pages listen for album changes but not uploads, while every
                // other data page listens for uploads instead.
                if ("PICTURE_ALBUMS".equals(fParams.adapterType) ||
                        "COLLECTIONS".equals(fParams.adapterType) ||
                        "GALLERY_ALBUMS".equals(fParams.adapterType)) {
                    bundle.putStringArray("data_change_type_key",
                            new String[] { "data_change_type_all_timestamp",
                                    "data_change_type_album_timestamp",
                                    "data_change_type_delete_timestamp",
                                    "data_change_type_favorite_timestamp" });
                } else {
                    bundle.putStringArray(
                            "data_change_type_key",
                            new String[]{"data_change_type_all_timestamp",
                                    "data_change_type_delete_timestamp",
                                    "data_change_type_favorite_timestamp",
                                    "data_change_type_upload_timestamp"});
                }


                // Because && binds before ||, a GALLERY page copies the range only when the intent
                // carries it, but a DOCUMENT page always copies it. If the extra is absent,
                // getStringExtra gives null. The two checks below behave the same way.
                if (pager.getIntent().hasExtra("DATE_RANGE") && "GALLERY".equals(fParams.adapterType)
                        || "DOCUMENT".equals(fParams.adapterType)) {
                    bundle.putString("DATE_RANGE", pager.getIntent().getStringExtra("DATE_RANGE"));
                }

                if (pager.getIntent().hasExtra("DATE_RANGE_PICTURE") && "GALLERY".equals(fParams.adapterType)
                        || "DOCUMENT".equals(fParams.adapterType)) {
                    bundle.putString("DATE_RANGE_PICTURE", pager.getIntent().getStringExtra("DATE_RANGE_PICTURE"));
                }

                if (pager.getIntent().hasExtra("DATE_RANGE_MOVIE") && "GALLERY".equals(fParams.adapterType)
                        || "DOCUMENT".equals(fParams.adapterType)) {
                    bundle.putString("DATE_RANGE_MOVIE", pager.getIntent().getStringExtra("DATE_RANGE_MOVIE"));
                }
                // Picker flags and the page position go in last in every branch, so each fragment
                // knows its index for canHandleStatus.
                pager.putPickerExtras(bundle);
                bundle.putInt(GridListViewPager.FRAGMENT_POSITION, position);
                dataViewFragment.setStatusListener(pager);
                dataViewFragment.setPagingActivity(pager);
                dataViewFragment.setArguments(bundle);
                fragment = dataViewFragment;
                break;
        }
        return fragment;
    }

    final public AbstractDataFragment<AbstractDescriptionItem> getCurrentFragment() {
        return currentFragment;
    }

    public final GroupspaceListFragment getGroupspaceFragment() {
        return groupspaceFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager can call this repeatedly for the same page, so the listener wiring is repeated
        // cheaply and the refresh below is guarded.
        if (object instanceof AbstractDataFragment) {
            currentFragment = (AbstractDataFragment<AbstractDescriptionItem>) object;
            currentFragment.setStatusListener(pager);
            currentFragment.setPagingActivity(pager);
            // A refresh happens only on a page change or while the page has never been refreshed.
            // For example, the first call for page 1 sees selectedPosition -1 and refreshes.
            if (pager.selectedPosition != position ||
                    pager.fragmentParams[position].refreshResult == AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED) {
                // While authentication is pending, only a progress dialog is shown and
                // refreshResult stays NOT_INITIALISED. A later call for the same page then tries
                // the refresh again.
                if (pager.mWaitForAuth) {
                    pager.displayProgressDialog();
                } else {
                    pager.fragmentParams[position].refreshResult = currentFragment
                            .refresh(AbstractDataFragment.FragmentRefreshRequest.RELOAD_IF_REQUIRED);
                }
            }
        } else if (object instanceof GroupspaceListFragment) {
            // No data fragment is current while the groupspace page is shown.
            currentFragment = null;
            groupspaceFragment = (GroupspaceListFragment) object;
        }
        // The support library's FragmentPagerAdapter uses this call to update the menu visibility
        // and user-visible hint of the old and new fragments.
        super.setPrimaryItem(container, position, object);
        // The saved index and selectedPosition are updated only on a real page change, and the
        // preference is written before selectedPosition moves.
        if (pager.selectedPosition != position) {
            pager.savePagePosition();
            pager.selectedPosition = position;
            final AbstractDataFragment<AbstractDescriptionItem> currentFragment =
                    getCurrentFragment();
            if (currentFragment != null) {
                // The tag is compared with the adapter type strings that onCreate gives the two
                // share list pages, so other pages report no visit here.
                String screenTagId = currentFragment.getTypeOfItem();
                if (!TextUtils.isEmpty(screenTagId)) {
                    if (screenTagId.equals("SHRE_WITH_ME")) {
                        pager.visitScreen("SharedByOthers");
                    } else if (screenTagId.equals("SHARE_BY_ME")) {
                        pager.visitScreen("SharedByMe");
                    }
                }
            }
        }
    }
}
