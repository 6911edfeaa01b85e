/*
 * Builds and runs the slide-out navigation list. onCreate fills a FloatingMenuAdapter with a fixed
 * sequence of items, and the adapter calls back into isVisible, isChecked and getBadgeCount to
 * decide which items to show, tick and badge. A click reaches onListItemClick, which compares the
 * adapter's item id with the resource ids given to addItem and starts the matching screen, usually
 * then passing the current activity to closeActivity. One item opens a confirmation dialog that
 * can wait for a running contact sync before removeCloudAccount broadcasts the logout intent. The
 * dialog callbacks share the fields dialogShowing and syncPending. Injection happens in onAttach,
 * so it must come before onCreate reads any injected field.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RootActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.music.MusicManager;
import com.bridato.syncdrive.android.ui.nab.NabInviteActivity;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The adapter queries visibility, check state and badge count per item id through
 * FloatingMenuItemInterface. The two dialog listener interfaces reset dialogShowing and dismiss
 * the progress dialog.
 */
public class SlidingMenuFragment extends ListFragment 
    implements DialogInterface.OnCancelListener, Constants, DialogInterface.OnDismissListener,
        FloatingMenuAdapter.FloatingMenuItemInterface, OnAppModeChangedListener {

    /**
     * The only assignment here is the clearing in onDestroy, and each use below checks for null
     * first, so clicks still work without a menu.
     */
    protected SlidingMenu slidingMenu;

    /**
     * Cached sum of the measured item heights plus the status bar height, filled by the touch
     * listener. A value of 0 means nothing has been measured yet.
     */
    int listContentHeight;

    /**
     * isChecked compares each item's id with this value, so only the item with an equal id shows
     * as checked. Change it through setSelectedItemId.
     */
    protected int selectedItemId = R.string.iJ;

    /**
     * Every injected field stays null until onAttach calls inject, so no member below may touch
     * them before the fragment is attached.
     */
    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;

    @Inject
    Log mLog;

    @Inject
    SyncDrive mSyncDrive;

    @Inject
    NabManager mNabManager;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    OfflineModeManager mOfflineModeManager;

    @Inject
    BaseActivityUtils mBaseActivityUtils;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    FeatureSetImpl mFeatureSet;

    @Inject
    Engine mEngine;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    ShareStateManager mShareStateManager;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Inject
    MusicManager mMusicManager;

    /**
     * Captured once in onCreate and read by the help branch of onListItemClick. The upload branch
     * instead declares a local of the same name and queries the tablet UI again.
     */
    private boolean isTablet;

    /** Whether menu items stay hidden until the configuration has been received. */
    private boolean waitForConfig = true;

    /**
     * Holds the latest dialog created in removeCloudAccount. dismissProgressDialog closes it on
     * cancel and in onDestroy, and the reference stays set afterwards.
     */
    protected ProgressDialog progressDialog = null;

    /**
     * Prevents the confirmation and warning dialogs from stacking. It is set just before show and
     * cleared by onDismiss and by each dialog's positive button.
     */
    boolean dialogShowing = false;

    /**
     * True when a contact sync was already running at removal time. The warning dialog's button
     * then cancels the sync instead of removing the account, and the sync observer removes the
     * account on completion.
     */
    boolean syncPending = false;

    /**
     * While false, getBadgeCount returns -1 for every item, so no badges appear.
     */
    private boolean showNewShares = false;

    /**
     * Injection must run here, before onCreate, because onCreate immediately reads
     * mBaseActivityUtils, mOfflineModeManager, mFeatureSet and mApiConfigManager.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((InjectedApplication) activity.getApplication()).inject(this);

    }

    /**
     * This only stores the flag and refreshes nothing. A caller that wants the badge to change
     * must refresh the list afterwards.
     */
    public final void setShowNewShares(boolean showNewShares) {
        this.showNewShares = showNewShares;
    }
    
    static String logTag = SlidingMenuFragment.class.getSimpleName();

    /**
     * Refreshes the menu after a short delay.
     */
    public final void refreshMenuLater() {
        // The Handler binds to the calling thread's looper, so call this on a looper thread such
        // as the main thread. The activity check happens now, not when refreshMenu runs 100 ms
        // later.
        if (getActivity() != null) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    refreshMenu();
                }
            }, 100);
        }
    }
    
    /**
     * Takes effect the next time the adapter asks isChecked, because nothing is redrawn here.
     */
    public final void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    /**
     * The menu reference is dropped so later code skips its calls, then any progress dialog from
     * removeCloudAccount is closed so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        slidingMenu=null;
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per fragment instance; later configuration changes do not update it.
        isTablet = mBaseActivityUtils.isTabletUi();

        if (getArguments() != null) {
            // Items stay hidden only when the caller passed wait_for_config as true and the
            // account is blocked right now. For example, true with an unblocked account gives
            // false, so items show at once; onAuthStageChanged clears the flag after a successful
            // stage.
            waitForConfig = getArguments().getBoolean("wait_for_config", false);
            waitForConfig &= mOfflineModeManager.isAccountBlocked();
        } else {
            waitForConfig = false;
        }

        FloatingMenuAdapter adapter = new FloatingMenuAdapter(getActivity()
                .getApplicationContext(), LayoutInflater.from(getActivity()
                .getApplicationContext()));
        // The last addItem argument is per item. For the R.string.iN item it is true only when the
        // R.string.iJ item was added ahead of it, which happens when isHomeAtBottom is false.
        boolean hasPrevCollection=false;
        if( !mFeatureSet.isHomeAtBottom()){
            adapter.addItem(R.string.iJ, getString(R.string.iJ), R.drawable.bS,R.drawable.bT, this, hasPrevCollection);
            hasPrevCollection=true;
        }
        adapter.addItem(R.string.iN, getString(R.string.iN), R.drawable.bY,R.drawable.bZ, this, hasPrevCollection);
        adapter.addItem(R.string.iM, getString(R.string.iM), R.drawable.bW,R.drawable.bX, this, false);
        adapter.addItem(R.string.iH, getString(R.string.iH), R.drawable.bM,R.drawable.bN, this, false);
        adapter.addItem(R.string.iF, getString(R.string.iF), R.drawable.bO,R.drawable.bP, this, false);
        adapter.addItem(R.string.iG, getString(R.string.iG), R.drawable.bK,R.drawable.bL, this, false);

        // With isHomeAtBottom, R.string.iJ goes after the five content items instead of first: iN,
        // iM, iH, iF, iG, iJ.
        if( mFeatureSet.isHomeAtBottom()){
            adapter.addItem(R.string.iJ, getString(R.string.iJ), R.drawable.bS,R.drawable.bT, this, false);
        }
        
        adapter.addItem(R.string.iP, getString(R.string.iP), R.drawable.cc,R.drawable.cd, this, false);
        // Same expression as the R.string.iQ case in isVisible. Its value is the flag for the iQ
        // item and its negation is the flag for the iO item, so exactly one of the two gets true.
        boolean hasTools = mApiConfigManager.isUploadEnabled() || (getResources().getBoolean(R.bool.O)&&getResources().getBoolean(R.bool.ak));
        adapter.addItem(R.string.iQ, getString(R.string.iQ), R.drawable.ce, R.drawable.cf, this, hasTools);
        adapter.addItem(R.string.iO, getString(R.string.iO), R.drawable.ca,R.drawable.cb, this, !hasTools);
        adapter.addItem(R.string.iI, getString(R.string.iI), R.drawable.bQ,R.drawable.bR, this,true);
        adapter.addItem(R.string.iL,getString(R.string.iL), R.drawable.bU,R.drawable.bV, this, false);

        // Each item is added whatever the configuration, and refreshVisibleItems then asks
        // isVisible about each one. While waitForConfig is true the list starts empty until a
        // later refresh.
        adapter.refreshVisibleItems();
        setListAdapter(adapter);
        // The launching activity may carry the intent it was started for. A VIEW intent whose path
        // ends with the R.string.id text goes to linkSharedUri. String.valueOf turns a null path
        // into the text "null" instead of throwing.
        Intent initialIntent = getActivity().getIntent().getParcelableExtra("EXTRA_INITIAL_INTENT");
        if(initialIntent != null) {
            if(Intent.ACTION_VIEW.equals(initialIntent.getAction())) {
                Uri data = initialIntent.getData();
                if(data != null && String.valueOf(data.getPath()).endsWith(getString(R.string.id))) {
                    linkSharedUri(data);
                }
            }
        }
    }

    /**
     * Hands the URI string to the groupspace storage manager's link call with a callback, then
     * opens the share screen right away without waiting for that callback. Only onEnd reacts, with
     * a toast on the application context captured before the call, so the toast does not need
     * getActivity() when the callback arrives. A CloudSDKException while fetching the manager is
     * swallowed.
     */
    private void linkSharedUri(Uri uri) {
        final Context appContext = getActivity().getApplicationContext();
        try {
            CloudSDK sdk = CloudSDK.getInstance();
            IPDGroupspaceStorageManager manager = (IPDGroupspaceStorageManager)sdk.getPDStorageManager(null, EDataClassKey.GROUPSPACE);
            manager.link(uri.toString(), new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {

                @Override
                public void onStart(String aPayload, IPDGroupspaceKey aKey) {
                }

                @Override
                public void onProgress(String aPayload, IPDGroupspaceKey aKey, IPDStorageProgressInfo aOperationProgress) {
                }

                @Override
                public void onError(String aPayload, IPDGroupspaceKey aKey, PDStorageManagerException aException) {
                }

                @Override
                public void onEnd(String aPayload, IPDGroupspaceItem aItem) {
                    Toast.makeText(appContext, R.string.ir, Toast.LENGTH_LONG).show();
                }
            });
        } catch(CloudSDKException e) {
        }
        // Runs whether or not the link call could start, and passes the activity on to
        // closeActivity.
        openShareScreen(getActivity());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only when R.bool.aN is set: the list gets a top margin equal to the status bar height,
        // plus a touch listener that can block scrolling.
        if (getListView() != null && getResources().getBoolean(R.bool.aN)) { 
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, getStatusBarHeight(), 0, 0);
            getListView().setLayoutParams(params);
            getListView().setVerticalScrollBarEnabled(true);
            getListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 0 means not measured yet. The height is measured on the first touch and
                    // again at the start of each gesture, and reused within the gesture.
                    if (listContentHeight == 0 || event.getAction() == MotionEvent.ACTION_DOWN) {
                        listContentHeight = getListContentHeight();
                    }
                    // Returning true consumes the event. Only ACTION_MOVE is blocked, and only
                    // when the window is at least as tall as the content. For example, a 1920 px
                    // window with 1500 px of content blocks drags, while down and up events still
                    // reach the list, so taps keep working.
                    return event.getAction() == MotionEvent.ACTION_MOVE && getWindowDisplayMetrics().heightPixels >= listContentHeight;
                }
            });
        }

        // align status bar title with slide menu
        if (getResources().getBoolean(R.bool.aN)) {
            // Sizes the R.id.ng header to the status bar height plus the theme's actionBarSize. If
            // the theme does not resolve that attribute, actionBarHeight stays 0 and the header is
            // only status-bar tall.
            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                        .getDisplayMetrics());
            }

            getView().findViewById(R.id.ng).setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()
                            + actionBarHeight));
            TextView title = ((TextView) getView().findViewById(R.id.ng));
            int padding = (int) (this.getResources().getDimension(R.dimen.s));
            // The right padding is the action bar height plus 20 raw pixels; for example, 168 px
            // gives 188 px. The left padding comes from dimen R.dimen.s.
            title.setPadding(padding, 0, actionBarHeight + 20, 0);
        }

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the margins after a configuration change. A scrollable list keeps the
        // status-bar top margin and gets a bottom margin equal to the navigation bar height. A
        // list that fits is scrolled back to position 0 and gets the status bar height at both
        // ends.
        if (isAdded() && getView() != null && getListView() != null && getResources().getBoolean(R.bool.aN)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (isScrollable()) {
                getListView().setVerticalScrollBarEnabled(true);
                params.setMargins(0, getStatusBarHeight(), 0, getNavigationBarHeight());
            } else {
                getListView().setSelection(0);
                params.setMargins(0, getStatusBarHeight(), 0, getStatusBarHeight());
            }
            getListView().setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Measures every item again through getListContentHeight instead of using the cached
     * listContentHeight. For example, a 1920 px window with 2100 px of content gives true.
     */
    private boolean isScrollable() {
        return getWindowDisplayMetrics().heightPixels < getListContentHeight();
    }
    
    /**
     * Returns the default display's metrics for the attached activity. When there is no activity,
     * heightPixels stays 0 and any content taller than zero counts as scrollable.
     */
    final DisplayMetrics getWindowDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * Builds a fresh view for each adapter position and measures it with unspecified specs, so
     * each height is the item's natural height, independent of the list's size. Needs a list view
     * with an adapter and creates one view per item on every call. The status bar height is added
     * so the result compares directly with the full window height.
     */
    final int getListContentHeight() {
        ListAdapter adapter = getListView().getAdapter();
        final int count = adapter.getCount();
        int measuredHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, getListView());
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredHeight += listItem.getMeasuredHeight();
        }
        return measuredHeight + getStatusBarHeight();
    }

    /**
     * Does what refreshMenu does and also reapplies the onConfigurationChanged margins, but
     * without enabling the scroll bar or resetting the selection to the top.
     */
    public final void refreshLayout() {
        ListAdapter adapter = getListAdapter();
        if(adapter instanceof FloatingMenuAdapter) {
            ((FloatingMenuAdapter)adapter).refreshVisibleItems();
        }

        if (getListView() != null && getResources().getBoolean(R.bool.aN)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (isScrollable()) {
                params.setMargins(0, getStatusBarHeight(), 0, getNavigationBarHeight());
            } else {
                params.setMargins(0, getStatusBarHeight(), 0, getStatusBarHeight());
            }
            getListView().setLayoutParams(params);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimen by name. getIdentifier returns 0 when the
     * name is not found, so the result is 0 in that case and when detached.
     */
    private int getStatusBarHeight() {
        int result = 0;
        Activity ac = getActivity();
        if (ac != null) {
            int resourceId = ac.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = ac.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Takes the navigation bar as the real display height minus the usable height, and never
     * returns a negative value; for example, real 1920 and usable 1794 give 126. From
     * JELLY_BEAN_MR1 on it reads getRealMetrics; before that it calls Display.getRawHeight by
     * reflection, and any reflection failure leaves 0. It calls getActivity() directly, so the
     * fragment must be attached.
     */
    @SuppressLint("NewApi")
    private int getNavigationBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                result = realHeight - usableHeight;
            }
        } else {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int usableHeight = metrics.heightPixels;
                Display d = getActivity().getWindowManager().getDefaultDisplay();
                Method m = Display.class.getMethod("getRawHeight");
                int realHeight = (Integer) m.invoke(d);
                if (realHeight > usableHeight) {
                    result = realHeight - usableHeight;
                } else {
                    result = 0;
                }

            } catch (NoSuchMethodException e) {
                e.getMessage();
            } catch (IllegalAccessException e) {
                e.getMessage();
            } catch (InvocationTargetException e) {
                e.getMessage();
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout root's own layout params are not applied.
        // The title text is then recoloured with R.color.a between "##" tokens through
        // applySpanBetweenTokens.
        View rootView = inflater.inflate(R.layout.dA, null);
        TextView title = ((TextView) rootView.findViewById(R.id.ng));
        if (title != null) {
            title.setText(SpanTokensHelper.applySpanBetweenTokens(title.getText(), "##", new ForegroundColorSpan(getResources().getColor(R.color.a))));
        }
        return rootView;
    }

    /**
     * A MainMenuActivity is closed only when forceLogout is set or isLandOnPhotos is true, and
     * then it is both finished and sent a back press. Any other activity is only finished. For
     * example, from MainMenuActivity with both false, the activity stays open under the new
     * screen.
     */
    private static void closeActivity(Activity activity, boolean forceLogout) {
        if (activity instanceof MainMenuActivity) {
            if (forceLogout || ((RootActivity) activity).isLandOnPhotos()) {
                activity.finish();
                activity.onBackPressed();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Returns early when detached. Otherwise the item id picks a branch, and every click, matched
     * or not, ends with closeNavigationMenu on the activity cast to BaseActivity.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        super.onListItemClick(listView, v, position, id);
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        long nOptionsMenuResId = getListAdapter().getItemId(position);
        // An id of -1 only calls e() on the menu, when one is set.
        if (nOptionsMenuResId == -1) {
            if (slidingMenu != null) {
                slidingMenu.e();
            }
        } else if (nOptionsMenuResId == R.string.iJ) {

            // Inside MainMenuActivity, SINGLE_TOP lets the running instance take the intent
            // instead of stacking a copy. Unlike most branches, closeActivity runs before
            // startActivity here.
            Intent intent = new Intent(activity, MainMenuActivity.class);
            if (activity instanceof MainMenuActivity){
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            closeActivity(activity, false);
            startActivity(intent);

        } else if (nOptionsMenuResId == R.string.iN) {

            Bundle bundle = new Bundle();
            // GridListViewPager reads these extras: adapter_type GALLERY with MODE 1.
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "GALLERY");
            Intent i = new Intent(activity, GridListViewPager.class);
            i.putExtras(bundle);
            startActivity(i);
            closeActivity(activity, false);
        } else if (nOptionsMenuResId == R.string.iM) {

            Intent i = new Intent(activity, mMusicManager.getMusicActivityClass());
            startActivity(i);
            closeActivity(activity, false);

        } else if (nOptionsMenuResId == R.string.iH) {

            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "DOCUMENT");
            // DOCUMENT content sorted by the versionCreated field, newest first, with its own
            // title and options menu resource.
            bundle.putString("field", "versionCreated");
            bundle.putString("direction", "desc");
            bundle.putString("name", getString(R.string.qS));
            bundle.putInt("options_menu_res_id", R.menu.r);

            Intent i = new Intent(activity, GridListViewPager.class);
            i.putExtras(bundle);
            startActivity(i);
            closeActivity(activity, false);

        } else if (nOptionsMenuResId == R.string.iF) {

            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "REPOSITORY");
            bundle.putString("name", getString(R.string.qO));
            bundle.putInt("options_menu_res_id", R.menu.ap);
            
            // Tablet UI shows the REPOSITORY content in GridActivity and phones in ListActivity.
            // The tablet check is made again here instead of reading the isTablet field.
            Class<?> listActivityClazz = mBaseActivityUtils.isTabletUi() ? GridActivity.class : ListActivity.class;

            Intent i = new Intent(activity, listActivityClazz);
            i.putExtras(bundle);
            startActivity(i);
            closeActivity(activity, false);

        } else if (nOptionsMenuResId == R.string.iG) {

            Intent i = new Intent(activity, ItemsBackupScreenActivity.class);

            Bundle bunde = new Bundle();
            bunde.putInt("MODE", 1);
            bunde.putString("adapter_type", "CONTACTS");
            i.putExtras(bunde);
            startActivity(i);
            closeActivity(activity, false);
        } else if (nOptionsMenuResId == R.string.iO) {

            // The target is started with an empty extras bundle.
            Intent i = new Intent(activity, NabSettingsActivity.class);
            Bundle bunde = new Bundle();
            i.putExtras(bunde);
            startActivity(i);
            closeActivity(activity, false);

        } else if (nOptionsMenuResId == R.string.iQ) {

            Intent i = new Intent(activity, ToolsActivity.class);
            Bundle bunde = new Bundle();
            i.putExtras(bunde);
            startActivity(i);
            closeActivity(activity, false);

        } else if (nOptionsMenuResId == R.string.iL) {

            // Account-removal item: the menu is toggled by d(true) or b(true) according to f(),
            // then a confirmation dialog opens unless one is already up.
            final FragmentActivity activity1 = getActivity();
            
            if (activity1 != null) {
                if (slidingMenu != null) {
                    SlidingMenu sliding = slidingMenu;
                    if (sliding.f()) {
                        sliding.d(true);
                    } else {
                        sliding.b(true);
                    }
                }
                
                // Stops a second confirmation if the item is tapped again before the first dialog
                // closes; onDismiss clears the flag through the listener set below.
                if (!dialogShowing) {

                    DialogDetails dialogDetails = new DialogDetails(activity1, 
                            DialogDetails.MessageType.WARNING, 
                            getString(R.string.iL), 
                            getString(R.string.kl), 
                            getString(R.string.nv), 
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogShowing = false;
                                    dialog.cancel();
                                    // Without R.bool.q the positive button only closes the dialog.
                                    if (getResources().getBoolean(R.bool.q)) {
                                        DataClass[] dataclasses = DataClass.getDataClasses(activity1, mApiConfigManager, mBaseActivityUtils,
                                                mAuthenticationStorage, mSyncDrive, mNabManager, false);
                                        // Joins the type of each selected data class with commas.
                                        // For example, with contacts.sync and one other type
                                        // selected, the result is contacts.sync followed by a
                                        // comma and that type.
                                        StringBuilder selectedDataclasses = new StringBuilder();
                                        for (int i = 0; i < dataclasses.length; i++) {
                                            if (dataclasses[i].selected) {
                                                if (selectedDataclasses.length() > 0 && i < dataclasses.length) {
                                                    selectedDataclasses.append(",");
                                                }
                                                selectedDataclasses.append(dataclasses[i].type);
                                            }
                                        }
                                        String preference = selectedDataclasses.toString();

                                        // The engine is stopped and migrationScreenShown reset
                                        // before any removal path, whether the account is removed
                                        // now or after a sync.
                                        mEngine.stop();
                                        SettingsDataclassesActivity.migrationScreenShown = false;
                                        int pending = 0;
                                        // Pending changes are counted only when flag Y is on and
                                        // contacts.sync is among the selected types. Otherwise
                                        // pending stays 0 and the account is removed at once.
                                        if (mApiConfigManager.isCarrierFlagY() && preference.contains("contacts.sync")) {
                                            if (mNabManager != null && mNabManager.getSyncManager() != null) {
                                                NabSyncInformations informations = mNabManager.getSyncManager().getSyncInformations();
                                                if (informations != null) {
                                                    pending = informations.getPendingCount();
                                                }
                                            }
                                        }
                                        if (pending <= 0) {

                                            removeCloudAccount();

                                        } else {
                                            mDialogFactory.createPlainProgressDialog(getActivity(), true, getString(R.string.cP), null);
                                            // Reset before the check, so a warning raised by a
                                            // failed setAutoSync removes the account when its
                                            // button is pressed.
                                            syncPending = false;
                                            {
                                                // With a sync running, syncPending is set, an
                                                // observer waits for completion to remove the
                                                // account, and the warning dialog offers to cancel
                                                // the sync. Otherwise auto sync is turned off first
                                                // and the account is removed on success.
                                                if (mNabManager.getSyncManager().isSyncing2()) {
                                                    syncPending = true;
                                                    mSyncDrive.setNabSyncObserver(new SyncDrive.NabSyncObserver() {
                                                        @Override
                                                        public final void onComplete() {
                                                            // The observer clears itself before removing the
                                                            // account, so its completion is handled only once.
                                                            mSyncDrive.clearNabSyncObserver();
                                                            removeCloudAccount();
                                                        }
                                                    });
                                                    showWarningDialog();
                                                } else {
                                                    mNabManager.getSyncManager().setAutoSync(false,
                                                            new NabResultHandler() {
                                                                @Override
                                                                public void onNabCallSuccess(NabActions action, Map<String, Object> returnMap) {
                                                                    removeCloudAccount();
                                                                }

                                                                @Override
                                                                public void onNabCallFail(NabException exception) {
                                                                    showWarningDialog();
                                                                }
                                                            });
                                                }

                                            }
                                        }

                                    }
                                }
                                
                            },
                            getString(R.string.yw), 
                            null
                    );

                    // The fragment is the dismiss listener, so onDismiss clears dialogShowing
                    // however the dialog closes. The flag is set just before show.
                    AlertDialog alertDialog = DialogFactory.buildAlertDialog(dialogDetails);
                    alertDialog.setOwnerActivity(activity1);
                    alertDialog.setOnDismissListener(this);
                    dialogShowing = true;
                    alertDialog.show();
                    
                }
            }
        } else if (nOptionsMenuResId == R.string.iR) {
            // This local shadows the field and queries the tablet UI again. On tablets the upload
            // screen opens dialog-themed in a new task with SINGLE_TOP and CLEAR_TOP after d(true)
            // on the menu, and the current activity stays. On phones it opens normally and
            // closeActivity runs.
            boolean isTablet = mBaseActivityUtils.isTabletUi();
            Intent i = new Intent(activity, UploadMediaActivity.class);
            i.putExtra("use_dialog_theme", isTablet);
            if(isTablet) {
                if (slidingMenu != null) {
                    slidingMenu.d(true);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                startActivity(i);
                closeActivity(activity, false);
            }
        }

        else if (nOptionsMenuResId == R.string.iP) {
            // Same path as linkSharedUri's final step.
            openShareScreen(activity);
        } else if (nOptionsMenuResId == R.string.iK) {

            // This is the only call that passes forceLogout true, so even a MainMenuActivity is
            // finished and sent a back press.
            Intent i = new Intent(activity, NabInviteActivity.class);
            startActivity(i);
            closeActivity(activity, true);

        } else if (nOptionsMenuResId == R.string.iI) {

                Intent i = new Intent(activity, HelpActivity.class);
                i.putExtra(HelpActivity.enableSlidingMenuKey, true);
                startActivity(i);

                // Uses the isTablet value cached in onCreate. On tablets a back press takes the
                // place of closeActivity.
                if(isTablet) {
                   activity.onBackPressed();
                } else {
                   closeActivity(activity, false);
                }

        }

        ((BaseActivity) activity).closeNavigationMenu();

    }

    /**
     * Set on both the confirmation and the warning dialog, so closing either one allows a new
     * dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialogShowing = false;
    }

    /**
     * Called from sync callbacks that may run off the main thread, so the dialog is built in a
     * runnable posted to the UI thread. It does nothing when a dialog is already up or the
     * fragment is detached.
     */
    protected final void showWarningDialog() {
        if (!dialogShowing) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                            DialogDetails dialogDetails = new DialogDetails(activity
                                    , DialogDetails.MessageType.WARNING
                                    , activity.getApplicationContext().getString(R.string.iL)
                                    , activity.getApplicationContext().getString(R.string.km)
                                    , activity.getApplicationContext().getString(R.string.nu)
                                    , null
                                    , activity.getApplicationContext().getString(R.string.yv)
                                    , new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialogShowing = false;
                                            dialog.cancel();
                                            // With syncPending, the button cancels the sync only
                                            // if it is still running. Otherwise it removes the
                                            // account directly.
                                            if (syncPending) {
                                                if (mNabManager.getSyncManager().isSyncing2()) {
                                                    mNabManager.getSyncManager().cancelSync();
                                                }
                                            } else {
                                                removeCloudAccount();
                                            }
                                        }
                                    });

                            // Like the confirmation dialog, this one uses the fragment as its
                            // dismiss listener and sets dialogShowing just before show.
                            AlertDialog dialog = DialogFactory.buildAlertDialog(dialogDetails);
                            dialog.setOwnerActivity(activity);
                            dialog.setOnDismissListener(SlidingMenuFragment.this);

                            dialogShowing = true;
                            dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Opens GridListViewPager with adapter_type SHARE, then passes the activity to closeActivity
     * without forced logout.
     */
    private void openShareScreen(Activity activity) {
        Intent i = new Intent(activity, GridListViewPager.class);
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", "SHARE");
        i.putExtras(bundle);
        startActivity(i);
        closeActivity(activity, false);
    }
    
    /**
     * Registered on the progress dialog in removeCloudAccount, so cancelling it only dismisses it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dismissProgressDialog();
    }

    /**
     * Whether or not the specified item should be visible right now; the adapter does not show
     * invisible items.
     * @param resourceId the item's id
     * @return true if the item is visible
     */
    @Override
    public final boolean isVisible(int resourceId) {
        // Gives false for every item when the fragment is neither added nor has an activity, and
        // while waitForConfig holds. Ids not matched below default to true.
        if (!isAdded() && getActivity() == null) {
            return false;
        }

        if (waitForConfig) {
            return false;
        }

        boolean retValue = true;
        if (resourceId == R.string.iJ) {
            retValue = true;
        } else if (resourceId == R.string.iP) {
            retValue = mApiConfigManager.isCloudShareEnabled();
        } else if (resourceId == R.string.iN) {
            retValue = mApiConfigManager.isCarrierAllowed();
        } else if (resourceId == R.string.iM) {
            retValue = mApiConfigManager.isCarrierFlagW();
        }  else if (resourceId == R.string.iH) {
            retValue = mApiConfigManager.isCarrierFlagX();
        } else if (resourceId == R.string.iF) {
            retValue = mApiConfigManager.isNotCamera();
        } else if (resourceId == R.string.iG) {
            // Flag Y gates the item, then both booleans must hold. The tablet one is true on
            // phones and otherwise needs R.bool.e and contacts management, while the phone one
            // always needs both. So with an activity the result is flag Y, R.bool.e and
            // isContactsManageEnabled on any device.
            retValue = mApiConfigManager.isCarrierFlagY();
            if(retValue) {
                Activity activity = getActivity();
                boolean contactsTabletManageAllowed = activity != null ? 
                        !mBaseActivityUtils.isTabletUi() || (activity.getResources().getBoolean(R.bool.e) && mFeatureSet.isContactsManageEnabled()) : 
                        false;
                boolean contactsPhoneManageAllowed = activity != null ? 
                        activity.getResources().getBoolean(R.bool.e) && mFeatureSet.isContactsManageEnabled() : 
                        false;
                retValue = contactsTabletManageAllowed && contactsPhoneManageAllowed;
            }
        } else if (resourceId == R.string.iO) {
            retValue = true;
        } else if (resourceId == R.string.iQ) {
            // Same expression as hasTools in onCreate.
            retValue = mApiConfigManager.isUploadEnabled() || (getResources().getBoolean(R.bool.O)&&getResources().getBoolean(R.bool.ak));
        } else if (resourceId == R.string.iL) {
            retValue = getResources().getBoolean(R.bool.q) && mBaseActivityUtils.isTabletUi() ? true : getResources().getBoolean(R.bool.q);
        } else if (resourceId == R.string.iR) {
            retValue =  getResources().getBoolean(R.bool.aS);
        } else if (resourceId == R.string.iI) {
            retValue =  true;
        }
        return retValue;
    }

    @Override
    public final void onAuthStageChanged(AuthResponseStage stage, boolean aSuccess) {
        // Any successful stage clears waitForConfig. Nothing is refreshed here, so items reappear
        // only after a later refresh of the adapter.
        if (aSuccess) {
            waitForConfig = false;
        }
    }

    /**
     * Whether or not item should be marked as selected.
     * @param resourceId the item's id
     * @return true if item is checked
     */
    @Override
    public final boolean isChecked(int resourceId) {
        return resourceId == selectedItemId;
    }
    
    /**
     * Returns the number of new items to show as a badge on the given item.
     * @param resourceId the item's id
     * @return the badge count, or -1 for none
     */
    @Override
    public final int getBadgeCount(int resourceId) {
        // A badge appears only on the R.string.iP item, and only with showNewShares set, cloud
        // share enabled, R.bool.j off, and new_shares_count present in the stored share info. For
        // example, a stored 3 shows 3, while a missing bundle or key gives -1.
        if (!showNewShares) {
            return -1;
        }
        if (resourceId == R.string.iP && mApiConfigManager.isCloudShareEnabled()
                && !getResources().getBoolean(R.bool.j)) {
            Bundle b = mShareStateManager.loadShareInfo();
            if (b != null && b.containsKey("new_shares_count")) {
                return b.getInt("new_shares_count", -1);
            }
        }
        
        return -1;
    }

    /**
     * Asks the adapter to re-query isVisible. Before onCreate sets the adapter, getListAdapter is
     * null and the instanceof check skips the refresh.
     */
    public final void refreshMenu() {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof FloatingMenuAdapter) {
            ((FloatingMenuAdapter) adapter).refreshVisibleItems();
        }
    }

    /**
     * Exceptions from dismiss are caught and ignored, so callers such as onDestroy and onCancel
     * cannot fail here.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when detached. Otherwise it removes the cloud account through NabUiUtils, posts
     * a progress dialog to the UI thread, and broadcasts the logout intent, in that order.
     */
    private void removeCloudAccount() {
        final Activity activity = getActivity();
        if (activity != null) {
            mNabUiUtils.removeCloudAccount();
            final Activity activity1 = getActivity();
            if (activity1 != null) {
                activity1.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the earlier dialog before replacing the reference, so the
                        // field points only at the newest one.
                        dismissProgressDialog();
                        final FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity != null) {
                            progressDialog = new ProgressDialog(fragmentActivity);

                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(activity1.getText(R.string.aG));
                            progressDialog.setCanceledOnTouchOutside(false);
                            // It can be cancelled with back but not by touching outside, and
                            // cancelling goes to onCancel.
                            progressDialog.setCancelable(true);
                            progressDialog.setOnCancelListener(SlidingMenuFragment.this);
                            progressDialog.setOwnerActivity(fragmentActivity);

                            mDialogFactory.showDialogOnUiThread(fragmentActivity, progressDialog);
                        }
                    }
                });
            }
            // The package signature goes into cert_bytes, along with app_logout_and_relogin set to
            // true. The broadcast is sent through the application context once the dialog has been
            // posted, whether or not it has shown yet.
            byte[] signature = mPackageSignatureHelperProvider.get().getSignature();
            Intent logoutIntent = new Intent(mPackageNameHelper.getPackageNameWithSuffix(".LOGOUT"));
            logoutIntent.putExtra("cert_bytes", signature);
            logoutIntent.putExtra("app_logout_and_relogin", true);
            activity.getApplicationContext().sendBroadcast(logoutIntent);
        }
    }
}
