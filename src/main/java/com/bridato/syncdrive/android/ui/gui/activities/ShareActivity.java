/*
 * Hosts the screens of one share in a single fragment container and routes between them.
 * createFragment picks the fragment class from "adapter_type" and edit flags in a bundle.
 * resolveTitle derives the action-bar title, which also serves as the fragment's tag.
 * replaceFragment swaps the launching intent's extras for a new bundle, pushes the next fragment
 * and keeps currentFragment in step, since the handlers below all act on that field. Back and Up
 * first try openDetailIfNeeded and finish only when it declines, while picker results are passed
 * on to the current fragment.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.CursorDataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.gui.fragments.ShareDetailFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.ShareMetaDataFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ShareEditContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ShareEditGroupsFragment;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

import java.io.Serializable;

import javax.inject.Inject;

public class ShareActivity extends BaseActivity implements Constants, FragmentsReplaceableInterface{
	/**
	 * An empty value is treated as a share not yet created, and only then does leaving send the
	 * "ShareCreationCancelled" action.
	 */
	protected String shareUid;
	/**
	 * Read once in onCreate and not updated by replaceFragment, so openDetailIfNeeded and
	 * resolveTitle keep using the launch type.
	 */
	protected String adapterType;
	private Serializable shareItem;
	protected Fragment currentFragment;
	public boolean shareCancelled = false;
	/** Set when items were picked for the share; the metadata screen enables saving and clears it. */
	public boolean shareChanged = false;
	private boolean isPrivateShare;

    @Inject
    QueryLogicHelper mFragmentQueryLogicHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getExited()) {
			setContentView(R.layout.activity_share);
            shareUid = getIntent().getStringExtra("share_uid");
            adapterType = getIntent().getStringExtra("adapter_type");
            shareItem = getIntent().getSerializableExtra("share_item_dto");
			// True only for a ShareDescriptionItem whose visibility is exactly "private". It lets
			// openDetailIfNeeded open the detail screen for share-by-me types too.
			isPrivateShare=shareItem!=null && shareItem instanceof ShareDescriptionItem && "private".equals(((ShareDescriptionItem)shareItem).getVisibility());
			// The title doubles as the fragment tag. After recreation, the same title derived from
			// the intent's current extras finds the restored fragment below.
			String title = resolveTitle(getIntent().getExtras());
			ActionBar mActionBar = getSupportActionBar();
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setLogo(R.drawable.action_bar_logo);
				mActionBar.setHomeAsUpIndicator(null);
			}
			if (findViewById(R.id.fragment_container) != null) {
				if (savedInstanceState == null) {
					currentFragment = createFragment(getIntent().getExtras());
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment, title).commit();
				}
				else
				{
					currentFragment=getSupportFragmentManager().findFragmentByTag(title);
				}
			}
			// For the "SHRE_WITH_ME" list opened with a "filter_uid", the launching intent is set
			// as the RESULT_OK result up front. It therefore stands even if the user leaves
			// without acting.
			if ("SHRE_WITH_ME".equals(getIntent().getStringExtra("adapter_type")) && getIntent().hasExtra("filter_uid")) {
				setResult(RESULT_OK, getIntent());
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentFragment instanceof ShareMetaDataFragment) {
                    ((ShareMetaDataFragment) currentFragment).hasChanges = false;
                }
                shareCancelled = false;
                // The bundle that openDetailIfNeeded builds has no "adapter_type", so
                // createFragment returns a ShareDetailFragment or a ShareMetaDataFragment. The
                // next Back then finds one of those as currentFragment and finishes.
                if (openDetailIfNeeded()) {
                    break;
                }
                if (TextUtils.isEmpty(shareUid)) {
                    //collecting metric when share was not completed.
                    mInstrumentationManager.sendAction("ShareCreationCancelled");
                }
                finish();
                break;
            default:
                bReturn = super.onKeyDown(keyCode, event);
        }
        return bReturn;
	}

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean bReturn = true;
        // Up follows the same steps as Back in onKeyDown.
        if (item.getItemId() == android.R.id.home) {
            if (currentFragment instanceof ShareMetaDataFragment) {
                ((ShareMetaDataFragment) currentFragment).hasChanges = false;
            }
            shareCancelled = false;
            if (openDetailIfNeeded()) {
				return true;
			}
            if (TextUtils.isEmpty(shareUid)) {
                mInstrumentationManager.sendAction("ShareCreationCancelled");
            }
            finish();
            return true;
        } else {
            bReturn = super.onOptionsItemSelected(item);
        }
        return bReturn;
    }

	// Shows the share detail screen when the current screen and adapter type allow it; returns whether it did
	public final boolean openDetailIfNeeded() {
		// Every condition must hold. The current screen is not a metadata or detail screen, and
		// the type is no share-with-me type and none of the named folder or album types. The share
		// is not several files of one data class, and it is either not a share-by-me type or a
		// private share.
		if (!(currentFragment instanceof ShareMetaDataFragment
				|| currentFragment instanceof ShareDetailFragment) 
                && !("SHRE_WITH_ME".equals(getIntent().getStringExtra("adapter_type")))
                && ((!QueryLogicHelper.isShareByMeType(adapterType)) || isPrivateShare)
                && !getIntent().getBooleanExtra("same_data_class_more_files", false)
                && !QueryLogicHelper.isShareWithMeType(adapterType)
                && !QueryLogicHelper.isSpecificShareWithMeType(adapterType)
                && !"CONTACTS_SHARE_WITH_ME".equals(adapterType)
                && !"GROUPS_SHARE_WITH_ME".equals(adapterType)
                && !"FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(adapterType)
                && !"FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(adapterType)
                && !"PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(adapterType)) {
			// The new extras carry only the share item and the two data-class flags. In
			// createFragment, "share_mixed_data_classes" then decides between ShareDetailFragment
			// and ShareMetaDataFragment.
			Bundle b=new Bundle();
			b.putSerializable("share_item_dto", shareItem);
			b.putBoolean("share_mixed_data_classes", getIntent().getBooleanExtra("share_mixed_data_classes", false));
			b.putBoolean("same_data_class_more_files", getIntent().getBooleanExtra("same_data_class_more_files", false));
			replaceFragment(b);
			return true;
		}
		return false;
	}

	private Fragment createFragment(Bundle b) {
		
		Fragment fragment = null;
		
		// Branch order sets priority: the listed selection and specific types get
		// DataViewFragment, and share-by-me and share-with-me types get a CursorDataViewFragment.
		// Only after those do the boolean flags choose, in the order contacts edit, groups edit,
		// then mixed classes.
		String adapter=b.getString("adapter_type");
		
		if (b != null && 
			("PICTURE_SELECTED".equals(adapter) || "PICTURE_ALBUMS_SELECTED".equals(adapter)
					|| "GALLERY_SELECTED".equals(adapter) || "GALLERY_ALBUMS_SELECTED".equals(adapter)
					|| "VIDEO_SELECTED".equals(adapter) || "VIDEO_PLAYLIST_SELECTED".equals(adapter)
					|| "SONG_SELECTED".equals(adapter) || "SONG_PLAYLIST_SELECTED".equals(adapter)
					|| "FOLDERS_SELECTED".equals(adapter) || "DOCUMENT_SELECTED".equals(adapter)
					|| QueryLogicHelper.isSpecificShareByMeType(adapter)
					|| QueryLogicHelper.isSpecificShareWithMeType(adapter)
                    || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(adapter)
                    || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(adapter)
					)) {
			fragment = new DataViewFragment();
		}
		else
        if (b != null && QueryLogicHelper.isShareByMeType(adapter)) {
				fragment = new CursorDataViewFragment<>();
				// Writing the byte back stores the key explicitly, as 0 when it was absent.
				b.putByte("adapter_view_mode", b.getByte("adapter_view_mode"));
				b.putBoolean("auto_init_data_on_create", true);
				}
            else
        if (b != null && QueryLogicHelper.isShareWithMeType(adapter)) {
				fragment = new CursorDataViewFragment<>();
				b.putByte("adapter_view_mode", b.getByte("adapter_view_mode"));
				b.putBoolean("auto_init_data_on_create", true);
			} else if (b != null && "SHRE_WITH_ME".equals(adapter)) {
			fragment = new CursorDataViewFragment<>();
		}		
        else
        if (b != null && b.getBoolean("share_contact_edit", false)) {
            fragment = new ShareEditContactsFragment();
        } else if (b != null && b.getBoolean("share_groups_edit", false)) {
            fragment = new ShareEditGroupsFragment();
        } else if (b != null && b.getBoolean("share_mixed_data_classes", false)) {
            fragment = new ShareDetailFragment();
        } else {
            fragment = new ShareMetaDataFragment();
        }		
		if (b == null) {
			b = new Bundle();
		}
		// Both values are written into every fragment's arguments and overwrite any already in b.
		// The share uid comes from the field, not from b.
		b.putString("share_uid", shareUid);
		b.putString("share_dv_server", getIntent().getStringExtra("share_dv_server"));
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// For request codes 7, 6, 9 and 10, only "repos_path" is kept. It becomes this
			// activity's result and marks shareChanged, and currentFragment receives this reduced
			// intent, not the original data. Results other than RESULT_OK are ignored.
			if (requestCode == 7
					|| requestCode == 6
					|| requestCode == 9 
					|| requestCode == 10) {
				Intent requestIntent = new Intent();
				requestIntent.putExtra("repos_path", data.getStringArrayExtra("repos_path"));
				shareChanged = true;
				setResult(RESULT_OK, requestIntent);
				if (currentFragment != null) {
                    currentFragment.onActivityResult(requestCode, resultCode, requestIntent);
				}
			}
            else if (requestCode == 2) {
                // Request code 2 only reloads a CursorDataViewFragment, and other fragments are
                // left as they are.
                if (currentFragment instanceof CursorDataViewFragment) {
                    CursorDataViewFragment dataFragment = (CursorDataViewFragment) currentFragment;
                    dataFragment.reloadData();
                }
            }
		}
		
	}

	@Override
	public final void replaceFragment(Bundle b) {

		// The extras are replaced first, so resolveTitle and createFragment, which read flags
		// through getIntent(), see the same values as b.
		getIntent().replaceExtras(b);

		String title = resolveTitle(b);
		Fragment newFragment = createFragment(b);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
		transaction.replace(R.id.fragment_container, newFragment, title);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The new fragment goes on the back stack under its title tag. The old one is detached in
		// a second transaction rather than removed.
		transaction.addToBackStack(null);
		transaction.commit();
		if (currentFragment != null) {
			FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
			transaction2.detach(currentFragment);
			transaction2.commit();
		}
		currentFragment = newFragment;

	}

	private String resolveTitle(Bundle b) {
		boolean isTablet = getBaseContext().getResources().getBoolean(R.bool.is_tablet);
		// title starts empty and stays "" when "name" is missing or empty, so the default path
		// never holds null.
		String title = "";

		if (b != null) {
			title = b.getString("name");
			if (TextUtils.isEmpty(title)) {
				title = "";
			}
		}
		// Share-with-me titles are applied even when empty.
		if ((QueryLogicHelper.isShareWithMeType(adapterType) || QueryLogicHelper.isSpecificShareWithMeType(adapterType)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(adapterType))) {
			setActionBarTitle(title);
		}
		else {
			if(	"CONTACTS_SHARE_WITH_ME".equals(adapterType)
	                || "GROUPS_SHARE_WITH_ME".equals(adapterType)
	                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(adapterType)
	                || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(adapterType)) {
				title = b.getString("name");

			} else if (!TextUtils.isEmpty(shareUid)) {
				// For example, on a phone with a share uid and neither flag set, the title is
				// share_title_phone. "share_mixed_data_classes" replaces it with the mixed-classes
				// title, and "same_data_class_more_files" replaces it with the bundle's "name".
				title = getString(R.string.share_title_tablet);
				if (!isTablet) {
					title = getString(R.string.share_title_phone);
				}
				if (getIntent().getBooleanExtra("share_mixed_data_classes", false)) {
					title = getString(R.string.share_mixed_data_classes_title);
				} else if (getIntent().getBooleanExtra("same_data_class_more_files", false)) {
					title = b.getString("name");
				}
			}
			// Other titles are applied only when non-empty, but they are still returned for use as
			// the fragment tag.
			if (title.length() > 0) {
				setActionBarTitle(title);
			}
		}
		return title;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Permission results go only to a ShareMetaDataFragment, and other fragments do not
        // receive them.
        if (currentFragment instanceof ShareMetaDataFragment) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}
