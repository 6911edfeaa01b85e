/*
 * Shows contacts and groups as pages of a swipeable pager, chosen from the launching intent's
 * extras. onCreate reads the flags, picks the layout and title, may request cloud contacts through
 * mNabManager, and builds one or two FragmentParams entries. MyFragmentAdapter turns each entry
 * into a contact or group list fragment and writes the created lists back into this activity's
 * fields. Those fields let the back key be consumed while a selection is open. The adapter's shown
 * page is reloaded when a child activity returns request code 3 with RESULT_OK, and page changes
 * rebuild the options menu.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.minonia.android.ui.widgets.CustomViewPager;
import com.minonia.android.ui.widgets.PageIndicator;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class GroupsContactsListActivity extends BaseActivity implements Constants, NabResultHandler, FragmentStatusListener {

    private static final String TAG = GroupsContactsListActivity.class.getSimpleName();
    @Inject
    ActivityLauncher mActivityLauncher;
    String groupName = null;
    String monitorGroupScreen = null;
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
    @Inject
    NabManager mNabManager;
    String title = null;
    boolean addContactsShare;
    boolean selectRecipients;
    protected MyFragmentAdapter pagerAdapter;
    public String packageName;
    protected CustomViewPager viewPager;
    protected PageIndicator pageIndicator;
    /**
     * One entry per pager page, in page order; the adapter and the page indicator titles are both
     * built from it.
     */
    protected FragmentParams[] fragmentParams;
    protected String[] pageTitles = new String[] { "", "" };
    protected boolean initialized = false;
    /**
     * Set to true only on the plain contact list path in onCreate; otherwise it keeps its default
     * false.
     */
    boolean showingContacts;
    Intent intent;
    boolean groupsDataClass;
    boolean fromShare;
    boolean groupRecipient;
    /**
     * Filled in by MyFragmentAdapter.instantiateItem, so it stays null until the pager has created
     * a groups page.
     */
    GroupListFragmentCursor groupFragment;
    ContactListFragmentCursor contactFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getExited() is true, all setup is skipped, leaving viewPager, pageIndicator and
        // fragmentParams null.
        if (!getExited()) {
            intent = getIntent();
            monitorGroupScreen = intent.getStringExtra("monitor_group_screen");
            intent.getStringExtra("group_guid");
            fromShare = intent.getBooleanExtra("FROM_SHARE", false);
            Bundle b = intent.getExtras();
            // The launching intent must carry extras, since b is used without a null check.
            // A missing name leaves groupName null.
            groupName = b.getString("group_name");
            addContactsShare = b.getBoolean("add_contacts_share", false);
            selectRecipients = b.getBoolean("select_recipients", false);
            groupRecipient = b.getBoolean("group_recipient", false);
            if (selectRecipients) {
                setContentView(R.layout.groups_contacts_select_recipients);
            } else {
                setContentView(R.layout.groups_contacts_list);
            }
            groupsDataClass = b.getBoolean("groups_data_class", false);
            // Title choice: a "groups" monitor screen takes the intent's "title" extra,
            // groupsDataClass takes add_groups, and anything else is the contact list with the
            // contact_list title.
            if (monitorGroupScreen != null && monitorGroupScreen.equals("groups")) {
                showingContacts = false;
                title = intent.getStringExtra("title");
            } else {
                if (groupsDataClass) {
                    title = getString(R.string.add_groups);
                } else {
                    showingContacts = true;
                    title = getString(R.string.contact_list);
                }
            }

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                setActionBarTitle(title);
            }
            boolean contactsRefresh = b.getBoolean("contacts_refresh", false);
            Object[] objectArray = {contactsRefresh};
            // Cloud contacts are fetched only when contacts_refresh is set together with either
            // addContactsShare or selectRecipients. The result comes back to this activity as the
            // NabResultHandler.
            if (contactsRefresh && (addContactsShare || selectRecipients)) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("group_feature_check", mApiConfigManager.isGroupFeatureEnabled());
                mNabManager.getRemoteAccess()
                        .makeNabCall(NabActions.GET_CLOUD_CONTACTS, params, this);
            }
            pagerAdapter = new MyFragmentAdapter(this, this.getSupportFragmentManager());
            // Page choice: selectRecipients gives two pages, CONTACTS then GROUPS. groupsDataClass
            // alone gives one GROUPS page. Any other case gives one page tagged GROUPS but titled
            // add_contacts, whose fragment type is then decided by isContactsPage.
            if (groupsDataClass && !selectRecipients) {
                fragmentParams = new FragmentParams[] { createFragmentParams(getString(R.string.add_groups), "GROUPS", (byte) 2, (byte) 0, R.menu.groups_list_menu) };
            } else {
                if (selectRecipients) {
                    fragmentParams = new FragmentParams[] { createFragmentParams(getString(R.string.add_contacts), "CONTACTS", (byte) 1, (byte) 0, R.menu.contacts_list_menu), createFragmentParams(getString(R.string.add_groups), "GROUPS", (byte) 2, (byte) 0, R.menu.groups_list_menu) };
                } else {
                    fragmentParams = new FragmentParams[] { createFragmentParams(getString(R.string.add_contacts), "GROUPS", (byte) 1, (byte) 0, R.menu.contacts_list_menu) };
                }
            }
            initialized = true;

            packageName = getApplicationContext().getPackageName();

            pageTitles = new String[] {  };
            viewPager = (CustomViewPager) findViewById(R.id.view_pager);

            // This is the adapter bound to the pager and kept in pagerAdapter. It reads
            // fragmentParams and the flags on every call, so they must be set before setAdapter.
            pagerAdapter = new MyFragmentAdapter(this, this.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
            // Titles come from fragmentParams through getPageTitles, not from the pageTitles
            // field.
            pageIndicator.bindViewPager(viewPager, getPageTitles());
            pageIndicator.addOnPageChangeListener(new PageChangeListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any item in this class. Each page change calls this again
        // through supportInvalidateOptionsMenu.
        return true;
    }

    /**
     * Titles keep fragmentParams order. For example, with selectRecipients the result is the
     * add_contacts string followed by the add_groups string.
     */
    private String[] getPageTitles() {
        String[] titles = new String[fragmentParams.length];
        int i = 0;
        for (FragmentParams params : fragmentParams) {
            titles[i++] = params.title;
        }
        return titles;
    }

    @Override
    public final boolean canHandleStatus(int type) {
        // Declines every status type.
        return false;
    }

    /**
     * While loading, the indicator auto-hides and the pager is switched into its loading state;
     * both revert when loading ends. This needs the views set up in onCreate.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            pageIndicator.setAutoHide(true);
            viewPager.setLoading(true);
        } else {
            pageIndicator.setAutoHide(false);
            viewPager.setLoading(false);
        }
    }

    @Override
    public void onNabCallSuccess(NabActions actionType, Map<String, Object> args) {

    }

    @Override
    public void onNabCallFail(NabException exception) {
        Object[] objectArray = {exception.getErrorMessage()};
    }

    /**
     * Holds one page's title and tag; the tag is matched against "CONTACTS" in isContactsPage.
     */
    static class FragmentParams {
        final String title;
        final String tag;

        final GroupsContactsListActivity activity;

        public FragmentParams(GroupsContactsListActivity activity, String title, String tag) {
            this.activity = activity;
            this.title = title;
            this.tag = tag;
        }
    }

    /**
     * Only the title and tag are kept; the page number, operation id and menu id passed in are not
     * stored.
     */
    private FragmentParams createFragmentParams(String title, String tag, byte fragmentNo, byte forOperationId, int actionMenuID) {
        return new FragmentParams(this, title, tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with RESULT_OK reloads the shown page. For example, RESULT_OK with
        // request code 2 goes to the base class.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            pagerAdapter.refreshCurrentFragment();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean selected;
        // With a group or contact selected, a back key press returns true so the event is
        // consumed. Any other event goes to the base dispatcher.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && groupFragment != null && groupFragment.isGroupSelected()) {
            selected = groupFragment.isGroupSelected();
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && contactFragment != null && contactFragment.isContactSelected()) {
            selected = contactFragment.isContactSelected();
        } else {
            selected = super.dispatchKeyEvent(event);
        }
        return selected;
    }

    /**
     * Builds the pages from fragmentParams: a contacts list for the CONTACTS page and for the plain
     * contact list, a groups list otherwise. It keeps the lists in the activity's fields.
     */
    static class MyFragmentAdapter extends FragmentPagerAdapter {
        final GroupsContactsListActivity activity;
        private Fragment currentFragment;

        MyFragmentAdapter(GroupsContactsListActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // With no fragmentParams, the pager has zero pages.
            return activity.fragmentParams != null ? activity.fragmentParams.length : 0;
        }

        private boolean isContactsPage(int position) {
            // && binds tighter than ||. With the plain contact list, showingContacts is true and
            // selectRecipients false, so the single page tagged GROUPS still becomes a contacts
            // list. A "groups" monitor screen without selectRecipients gives a groups list
            // instead.
            return "CONTACTS".equals(activity.fragmentParams[position].tag) || activity.showingContacts && !activity.selectRecipients;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // The same position is tested twice, so the adapter_type argument always matches the
            // fragment class built below. group_name may be null.
            args.putString("adapter_type", isContactsPage(position) ? "CONTACTS" : "GROUPS");
            args.putString("group_name", activity.groupName);
            args.putBoolean("select_recipients", activity.selectRecipients);
            args.putBoolean("add_contacts_share", activity.addContactsShare);
            Fragment fragment = isContactsPage(position) ? new ContactListFragmentCursor() : new GroupListFragmentCursor();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment already held by the FragmentManager
            // without calling getItem. The fields are therefore set here, so reused fragments are
            // recorded as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof ContactListFragmentCursor) {
                activity.contactFragment = (ContactListFragmentCursor) item;
            } else if (item instanceof GroupListFragmentCursor) {
                activity.groupFragment = (GroupListFragmentCursor) item;
            }
            return item;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Tracks the page currently shown. It stays null until the pager first sets a primary
            // item, and while null a refresh does nothing.
            currentFragment = (Fragment) object;
        }

        /** Reloads the shown page's list. */
        void refreshCurrentFragment() {
            if (currentFragment instanceof ContactListFragmentCursor) {
                ((ContactListFragmentCursor) currentFragment).refresh();
            } else if (currentFragment instanceof GroupListFragmentCursor) {
                ((GroupListFragmentCursor) currentFragment).refresh();
            }
        }
    }

    /** A new page gets its own options menu. */
    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        final GroupsContactsListActivity activity;

        PageChangeListener(GroupsContactsListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Makes the activity rebuild its options menu for the newly selected page.
            activity.supportInvalidateOptionsMenu();
        }
    }
}
