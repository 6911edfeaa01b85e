/*
 * Gives the app's screens a shared base for startup, layout, navigation and lifecycle. On creation
 * it sets up the action bar, or finishes the screen when the app is exiting. Each setContentView
 * variant then fills the storage meter, mini music player and message board containers that the
 * layout provides. enableSlidingMenu wraps the window content in a navigation drawer, and the
 * drawer helpers do little or nothing until it has run, because mDrawer, mDrawerToggle,
 * slidingFragmnet and mSlidingMenuFragment stay null before then. Menu-key handling depends on
 * mIsActionModeActive, which the action mode callbacks set. Network listeners added while laying
 * out are removed in onDestroy, and onResume marks the app visible, saves state under the action
 * tag, shows any deferred network warning and resumes suspended uploads.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager.OnAppNetworkChangedListener;
import com.bridato.syncdrive.android.model.homescreen.engine.Engine;
import com.bridato.syncdrive.android.model.migration.MigrationInfo;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.MessageBoardFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.OnAppModeChangedListener;
import com.bridato.syncdrive.android.ui.gui.fragments.SlidingMenuFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.StorageMeterFragment;
import com.bridato.syncdrive.android.ui.musicplayer.MiniMusicPlayerFragment;
import com.bridato.syncdrive.android.ui.util.ActivityStateHandler;
import com.slidingmenu.lib.SlidingMenu;
import com.minonia.auth.AuthenticationStorage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class BaseActivity extends RootActivity implements Constants,
        ErrorListener {

    private static final String LOG_TAG = 
            "gui.activities.BaseActivity";
    @Inject
    protected GroupDescriptionItemManager mGroupDescriptionItemManager;
    @Inject
    protected UploadQueue mUploadQueue;
    @Inject
    protected Engine engine;
    @Inject
    protected AuthenticationStorage mAuthenticationStorage;
    @Inject
    protected OfflineModeManager mOfflineModeManager;
    @Inject
    protected MigrationInfo mMigrationInfo;
    @Inject
    protected BaseActivityUtils mBaseActivityUtils;
    @Inject
    protected NetworkSwitchingDialogs mNetworkSwitchingDialogs;
    @Inject
    protected Provider<ActivityStateHandler> mActivityStateHandlerProvider;
    @Inject
    protected WifiStatusProvider mWifiStatusProvider;
    @Inject
    protected WarningFactory mWarningFactory;
    /**
     * Taken from the provider once in onCreate, and only when getExited() was false there;
     * otherwise it stays null, which is why onResume checks it before saving state.
     */
    protected ActivityStateHandler mActivityStateHandler;
    /**
     * The single progress dialog owned by this screen; showNabProgressDialog dismisses any one
     * still showing before it replaces this reference.
     */
    protected ProgressDialog progressDialog;
    /**
     * Intent extra key; when it is true, onCreate sets the screen up even while the app is
     * exiting, instead of finishing it.
     */
    protected static final String IS_APP_ENTRY_ACTIVITY = "is_app_entry_activity";
    /**
     * Not assigned in this class; every use here checks it for null, so the SlidingMenu paths run
     * only if a subclass sets it.
     */
    protected SlidingMenu mSlidingMenu;
    protected DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Container for the sliding menu fragment inside the inflated drawer; its visibility (VISIBLE
     * while open, GONE after close) is the open state that toggleSlidingMenu and
     * isSlidingMenuDrawerOpen read.
     */
    LinearLayout slidingFragmnet;
    /**
     * Passed to mNetworkSwitchingDialogs on every onStart.
     */
    protected boolean mIsListenToWifiInBase = true;
    /**
     * Sent as the "wait_for_config" argument to the sliding menu and storage meter fragments, so
     * it must be set before setContentView or enableSlidingMenu creates them.
     */
    protected boolean mNeedsWaitForConfig = false;
    /**
     * Registered with mOfflineModeManager in addMessageBoardBar and removed in onDestroy; it stays
     * null when the layout has no message board container.
     */
    private OnAppNetworkChangedListener mOnAppNetworkChangedListener;
    /**
     * Copy-on-write, so iterating the listeners is not disturbed by fragments added while they are
     * being notified.
     */
    protected List<OnAppModeChangedListener> mOnAppModeChangedListeners = new CopyOnWriteArrayList<OnAppModeChangedListener>();
    
    private boolean mIsActionModeActive = false;
    /**
     * Set on a long-press ACTION_DOWN so the matching ACTION_UP does not open the overflow menu;
     * reset on every ACTION_UP.
     */
    private boolean mMenuKeyIsLongPress = false;
    /**
     * Set while laying out and acted on at the next onResume, so the warning screen is started
     * only once this screen is resumed.
     */
    protected boolean mTriggerNetworkErrorWarningActivity = false;
    
    public static final int RESULT_UNFREEZE_ACTIVITY = RESULT_FIRST_USER;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getExited() is true, all setup is skipped, including taking the state handler.
        if(!getExited()){
        // An entry activity is set up even while the app is exiting; any other screen is finished
        // in that case.
        if (getIntent().getBooleanExtra(IS_APP_ENTRY_ACTIVITY, false)
                || !mApiConfigManager.isAppExiting()) {
            registerReceiver();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            finish();
        }
        mActivityStateHandler = mActivityStateHandlerProvider.get();
        // Devices at API 20 or lower get the legacy theme, unless one of the three groupspace
        // screens reports itself as visible, active or in the foreground.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && !GroupspaceManageActivity.visible && !GroupspaceCreateActivity.active
                && !GroupspaceBrowsingActivity.isInForeground ) {
            setTheme(R.style.LegacyTheme);
        }
        }
        
    }

    /**
     * Each setContentView variant adds the fragments after the layout is set, because the helpers
     * look up their containers by id; a layout without a container simply skips that fragment.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        addStorageMeterBar();
        addMiniMusicPlayer();
        addMessageBoardBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addStorageMeterBar();
        addMiniMusicPlayer();
        addMessageBoardBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addStorageMeterBar();
        addMiniMusicPlayer();
        addMessageBoardBar();
    }

    // Wraps the current content view into the navigation drawer layout.
    private void moveDrawerToTop() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        mDrawer = (DrawerLayout) inflater.inflate(
                R.layout.navigation_drawer, decor, false);
        View contentContainer = decor.getChildAt(0);
        decor.removeView(contentContainer);
        LinearLayout parent = (LinearLayout) mDrawer
                .findViewById(R.id.content_container);
        parent.addView(contentContainer);
        slidingFragmnet = (LinearLayout) mDrawer
                .findViewById(R.id.sliding_menu_container);
        mDrawer.findViewById(R.id.drawer_shadow);
        decor.addView(mDrawer);
    }

    /**
     * Must run after setContentView so the content can be moved into the drawer; selectedItemId is
     * passed to the menu fragment, which is also registered for app mode changes.
     */
    protected void enableSlidingMenu(final int selectedItemId) {
        moveDrawerToTop();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                // Made visible and refreshed before super, so anything that reads the open state
                // during the callback already sees the menu as shown.
                slidingFragmnet.setVisibility(View.VISIBLE);
                if (mSlidingMenuFragment != null) {
                    mSlidingMenuFragment.refreshLayout();
                }
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (slidingFragmnet != null) {
                    // Hiding the container is what marks the drawer as closed for
                    // toggleSlidingMenu and isSlidingMenuDrawerOpen.
                    slidingFragmnet.setVisibility(View.GONE);
                }
            }
        };
        if (mDrawer != null) {
            mDrawer.setDrawerListener(mDrawerToggle);
        }
        // Aligns the toggle's indicator with the drawer's current state right after the listener
        // is attached.
        mDrawerToggle.syncState();
        if (slidingFragmnet != null) {
            mSlidingMenuFragment = new SlidingMenuFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("wait_for_config", 
                    mNeedsWaitForConfig);
            mSlidingMenuFragment.setArguments(arguments);
            mSlidingMenuFragment.setSelectedItemId(selectedItemId);
            mSlidingMenuFragment.setShowNewShares(isNewItemsCountBadgesVisibleOnSlidingMenu());

            mOnAppModeChangedListeners.add(mSlidingMenuFragment);
            // replace rather than add, so a second call swaps out the fragment already in the
            // container instead of stacking another one.
            getSupportFragmentManager().beginTransaction().replace(slidingFragmnet.getId(), mSlidingMenuFragment)
                    .commit();

        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_drawer);
        }
    }

    public void closeNavigationMenu() {
        if (mDrawer != null) {
            try {
                // DrawerLayout throws IllegalArgumentException when it has no drawer with left
                // gravity; that case is ignored.
                mDrawer.closeDrawer(Gravity.LEFT);
            } catch (IllegalArgumentException ex) {
                // ignored
            }
        }
    }

    /**
     * Only unlocks the drawer so the user can open it; it does not open it.
     */
    public void openNavigationMenu() {
        if (mDrawer != null) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void lockNavigationMenu() {
        if (mDrawer != null) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void setOnOpenedOnClosedSlidingMenuListeners(
            SlidingMenu.OnOpenedListener onOpenedListener,
            SlidingMenu.OnClosedListener onClosedListener) {
        if (mSlidingMenu != null) {
            mSlidingMenu.setOnOpenedListener(onOpenedListener);
            mSlidingMenu.setOnClosedListener(onClosedListener);
        }
    }
    
    public void setTouchModeForSlidingMenu(int touchModeAbove) {
        if (mSlidingMenu != null) {
            // Forwards the value unchanged to the sliding menu.
            mSlidingMenu.b(touchModeAbove);
        }
    }

    protected void setOnOpenOnCloseSlidingMenuListeners(
            SlidingMenu.OnOpenListener onOpenListener,
            SlidingMenu.OnCloseListener onCloseListener) {
        if (mSlidingMenu != null) {
            mSlidingMenu.setOnOpenListener(onOpenListener);
            mSlidingMenu.setOnCloseListener(onCloseListener);
        }
    }

    protected boolean isSlidingMenuShowing() {
        boolean visible = false;
        if (mSlidingMenu != null) {
            if (mSlidingMenu.d()) {
                // Returns the sliding menu's f() result only when d() is true; without a sliding
                // menu it is false.
                visible = mSlidingMenu.f();
            }
        }
        return visible;
    }

    /**
     * Returns false only when the menu fragment or its container is missing, for example before
     * enableSlidingMenu has run, and callers then finish the screen; otherwise it returns true
     * even if no drawer toggle exists or the drawer call throws.
     */
    protected boolean toggleSlidingMenu() {
        boolean result = true;
        if (slidingFragmnet != null && mSlidingMenuFragment != null) {
            if (mDrawerToggle != null && mDrawer != null) {
                try {
                    // A hidden container is treated as closed, so the drawer is opened; a visible
                    // one is closed.
                    if (slidingFragmnet.getVisibility() != View.VISIBLE) {
                        mDrawer.openDrawer(Gravity.LEFT);
                    } else {
                        mDrawer.closeDrawer(Gravity.LEFT);
                    }
                } catch (IllegalArgumentException ex) {
                    // ignored
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    protected boolean isSlidingMenuDrawerOpen() {
        boolean isOpen = false;
        if (slidingFragmnet != null && mSlidingMenuFragment != null && mDrawerToggle != null && mDrawer != null) {
            try {
                isOpen = slidingFragmnet.getVisibility() == View.VISIBLE;
            } catch (IllegalArgumentException ex) {
                // ignored
            }
        }

        return isOpen;

    }

    /**
     * Back is handled in order: the sliding menu, then the open drawer, then a lone screen in its
     * task, which starts the main menu and finishes instead of leaving the app. Only after that
     * does normal back navigation run.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu != null && mSlidingMenu.f()) {
            mSlidingMenu.e();
        } else if (isSlidingMenuDrawerOpen()) {
            toggleSlidingMenu();
        } else { // go back to the main menu if this is the last activity
            if(isLastActivityInStack()) {
                startMainMenuActivity();
                finish();
            } else {
                closeNavigationMenu();
                try {
                    // An IllegalStateException from the default back handling is swallowed.
                    super.onBackPressed();
                } catch (IllegalStateException ex) {
                    // ignored
                }
            }
        }

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // While action mode is active, the menu key-down is consumed here so that
            // dispatchKeyEvent and onKeyUp decide what the key does.
            if (isActionModeActive()) {
                isHandled = true;
            } else if (mSlidingMenu != null && mSlidingMenu.f()) {
                mSlidingMenu.e();
                isHandled = true;
            }
        }
        if (!isHandled) {
            isHandled = super.onKeyDown(keyCode, ev);
        }
        return isHandled;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled = false;
        // Runs before onKeyDown and onKeyUp. Only a short menu-key press during action mode on API
        // 14 and later tries the native overflow; if that fails, the event falls through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && isActionModeActive()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                mMenuKeyIsLongPress = true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!mMenuKeyIsLongPress && isActionModeActive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    isHandled = showNativeOverflowMenu();
                }
                mMenuKeyIsLongPress = false;
            }
        }
        
        if (!isHandled) {
            isHandled = super.dispatchKeyEvent(event);
        }
        
        return isHandled;
    }
    
    /**
     * Uses reflection to read the framework action bar's private context view and invoke its
     * showOverflowMenu; any exception, such as missing classes or fields, returns false so normal
     * key dispatch continues.
     */
    @SuppressLint("NewApi")
    protected boolean showNativeOverflowMenu() {
        boolean isHandled = false;
        try {
            android.app.ActionBar actionBar = getActionBar();
            Class<?> clazz1 = Class.forName("com.android.internal.app.ActionBarImpl");
            Class<?> clazz2 = Class.forName("com.android.internal.widget.ActionBarContextView");

            Field field = clazz1.getDeclaredField("mContextView");
            field.setAccessible(true);
            Object o = field.get(actionBar);

            Method method = clazz2.getDeclaredMethod("showOverflowMenu");
            method.setAccessible(true);
            method.invoke(o);
            isHandled = true;

        } catch (Exception e) {
            isHandled = false;
        }
        return isHandled;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Reached only when dispatchKeyEvent did not already handle the key; during action mode it
        // opens the options menu as the fallback.
        if (keyCode == KeyEvent.KEYCODE_MENU && isActionModeActive()) {
            openOptionsMenu();
            isHandled = true;
        }
        
        if (!isHandled) {
            isHandled = super.onKeyUp(keyCode, event);
        }
        
        return isHandled;
    }
    
    public boolean isActionModeActive() {
        return mIsActionModeActive;
    }
    
    /**
     * Override this if you want to do anything special. Don't forget
     * to call super!
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        mIsActionModeActive = false;
        super.onSupportActionModeFinished(mode);
    }

    /**
     * Override this if you want to do anything special. Don't forget
     * to call super!
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        mIsActionModeActive = true;
        super.onSupportActionModeStarted(mode);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        // Home toggles the drawer menu, or finishes the screen when toggleSlidingMenu reports that
        // no menu is set up; search starts the system search.
        if (item.getItemId() == android.R.id.home) {
            if (!toggleSlidingMenu()) {
                finish();
            }
        } else if (item.getItemId() == R.id.search) {
            onSearchRequested();
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * Same as the home path of onOptionsItemSelected; it always reports the click as handled.
     */
    protected boolean homeIconClicked() {
        if(!toggleSlidingMenu()){
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.mSlidingMenu != null) {
            // Re-reads the offset dimension from resources so the value for the new configuration
            // is passed to the sliding menu's a().
            this.mSlidingMenu
                    .a((int) mSlidingMenu
                            .getContext()
                            .getResources()
                            .getDimension(R.dimen.sliding_menu_offset));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has saved the state, so the reflective call comes after the fragment
        // manager has recorded the save.
        invokeFragmentManagerNoteStateNotSaved();
    }

    // Calls the framework fragment manager's noteStateNotSaved() through reflection.
    private void invokeFragmentManagerNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            Class<?> c = getClass();
            do {
                c = c.getSuperclass();
            } while (!("Activity".equals(c.getSimpleName())));
            Field mFragments = c.getDeclaredField("mFragments");
            mFragments.setAccessible(true);
            Object fragmentManager = mFragments.get(this);
            Method noteStateNotSaved = fragmentManager.getClass()
                    .getDeclaredMethod("noteStateNotSaved");
            noteStateNotSaved.invoke(fragmentManager);
        } catch (Exception ex) {
            // ignored
        }
    }
    
    /**
     * Runs only if the layout has the container; the dismissable argument comes from an
     * overridable hook, and the fragment is registered for app mode changes.
     */
    protected void addStorageMeterBar() {
        View view = findViewById(R.id.storage_meter_container);
        if (view != null) {
            StorageMeterFragment fragment = new StorageMeterFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("dismissable", isStorageMeterBarDismissable());
            arguments.putBoolean("wait_for_config", 
                    mNeedsWaitForConfig);
            fragment.setArguments(arguments);
            
            mOnAppModeChangedListeners.add(fragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.storage_meter_container, fragment).commit();
        }
    }
    
    /**
     * Default is dismissable; subclasses return false to keep the bar.
     */
    protected boolean isStorageMeterBarDismissable() {
        return true;
    }
    
    protected void addMessageBoardBar() {
        View view = findViewById(R.id.message_board_container);
        if (view != null) {
            // In quiet offline mode the message board fragment itself becomes the network
            // listener; otherwise an anonymous listener starts the warning screen for each
            // non-null network error.
            if (mOfflineModeManager.isQuietOfflineMode()) {
                MessageBoardFragment fragment = new MessageBoardFragment();
                Bundle arguments = new Bundle();
                fragment.setArguments(arguments);
                mOnAppNetworkChangedListener = fragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.message_board_container, fragment).commit();
            } else {
                // Offline, not offline-only and with an active account: the warning is deferred to
                // onResume through mTriggerNetworkErrorWarningActivity rather than started during
                // layout.
                if (mOfflineModeManager.isOfflineMode() && !mOfflineModeManager.isOfflineModeOnly()) {
                    if (!mAuthenticationStorage.isAccountDeactivated()) {
                        mTriggerNetworkErrorWarningActivity = true;
                    }
                }
                mOnAppNetworkChangedListener = new OnAppNetworkChangedListener() {
                    
                    @Override
                    public void notifyNetworkError(Exception e) {
                        if (e != null) {
                            triggerNetworkErrorWarningActivity();
                        }
                    }
                    
                    @Override
                    public void notifyNetworkConnected(AuthResponseStage authResponseStage) {
                    }
                    
                    @Override
                    public void notifyAppOnline() {
                    }
                };
            }
            
            // The listener is registered only when the message board container exists.
            mOfflineModeManager.addNetworkListener(mOnAppNetworkChangedListener);
        }
    }
    
    protected void addMiniMusicPlayer() {
        View view = findViewById(R.id.mini_music_player_container);
        if (view != null) {
            MiniMusicPlayerFragment fragment = new MiniMusicPlayerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.mini_music_player_container, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        // Attaches this screen before super.onStart, and onStop detaches it, so the dialogs only
        // use a started screen.
        mNetworkSwitchingDialogs.updateActivity(this, mIsListenToWifiInBase);
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        mNetworkSwitchingDialogs.detachActivity(this);
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        // Cleared on every pause; onResume sets it again unless the app is exiting.
        mApiConfigManager.setAppVisible(false);
        super.onPause();
    }

    @Override
    protected void onApplicationExitBroadcastReceived() {
        super.onApplicationExitBroadcastReceived();
        if (mGroupDescriptionItemManager != null) {
            mGroupDescriptionItemManager.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // Listener fragments are dropped and the network listener is unregistered before super
        // tears the screen down.
        mOnAppModeChangedListeners.clear();
        if (mOfflineModeManager != null) {
            mOfflineModeManager.removeNetworkListener(mOnAppNetworkChangedListener);
        }
        unregisterReceiver();
        // The explicit garbage collection is requested only when the screen did not exit through
        // getExited(), and any exception from it is ignored.
        if(!getExited()){
            try {
                System.gc();
            } catch (Exception e) {
            }
        }
        
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Visibility is set before super.onResume, but the current activity only after it; an
        // exiting app finishes the screen instead.
        if (!mApiConfigManager.isAppExiting()) {
            mApiConfigManager.setAppVisible(true);
        }
        super.onResume();
        if (!mApiConfigManager.isAppExiting()) {
            mApiConfigManager.setCurrentActivity(this);
        } else {
            finish();
        }
        // save activityStateHandler state
        if (mActivityStateHandler != null && !"".equals(getActionTag())) {
            if (getActionTag().equals("com.minonia.pcloud.android.syncdrive.ACTION_MAIN")) {
                Bundle extras = new Bundle();
                extras.putString("user_login_already", "true");

                Intent intent = new Intent(this, MainMenuActivity.class);
                intent.putExtras(extras);

                mActivityStateHandler.saveState(getActionTag(), intent.getExtras());
            } else {
                mActivityStateHandler.saveState(getActionTag(), getIntent().getExtras());
            }
        }
        if (mTriggerNetworkErrorWarningActivity) {
            mTriggerNetworkErrorWarningActivity = false;
            triggerNetworkErrorWarningActivity();
        }

        if (mWifiStatusProvider.isNetworkConnected()) {
            // Checks bit 1 of the suspended flags: flags 3 gives 3 & 1 = 1, so resumeSuspended(1)
            // runs; flags 2 gives 0, so nothing is resumed. This happens only when a network is
            // connected.
            if ((mUploadQueue.getSuspendedFlags() & 1) != 0) {
                mUploadQueue.resumeSuspended(1);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
    @Override
	protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    }
    
    public void setActionBarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
    
    /**
     * Shows a warning for the reporting sender through the factory, with this screen as host.
     */
    @Override
    public void onError(String sender) {
        mWarningFactory.showWarningFromActivity(this, sender);
    }

    public void showEmptyView(String message) {
        return;
    }

    public boolean showTabletUI() {
        return mBaseActivityUtils.isTabletUi();
    }

    /**
     * showCancelButton only sets whether the dialog can be cancelled; no button is added here.
     */
    public void showNabProgressDialog(String msg, boolean showCancelButton) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog =  new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        progressDialog.setCancelable(showCancelButton);
        progressDialog.setMessage(msg);
        
        progressDialog.show();
    }
    
    /**
     * The empty default turns off the state saving in onResume; subclasses return a tag to turn it
     * on.
     */
    public String getActionTag() {
        return "";
    }
    
    protected void triggerNetworkErrorWarningActivity() {
        // The warning is started only when this app's task is on top and this screen is in the
        // foreground; CLEAR_TOP with SINGLE_TOP reuses a WarningActivity already in the task
        // instead of stacking another.
        if (!isApplicationBroughtToBackground() && mActivityRuntimeState.isInForeground()) {
            Bundle extras = new Bundle();
            extras.putInt("TITLE", R.string.network_error_title);
            extras.putInt("HEAD", R.string.network_error_head);
            extras.putInt("BODY", R.string.network_error_body);
            
            Intent intent = new Intent(this, WarningActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(extras);

            startActivity(intent);
        }
    }
    
    /**
     * Checks only the top running task: true when its top activity belongs to another package,
     * false when the list is empty or the package is this app's.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        
        return false;
    }
    
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
    
    /**
     * True only when the top task holds exactly one activity and that activity's class name equals
     * this runtime class; for example, a lone subclass screen gives true, while any second
     * activity in the task gives false.
     */
    protected boolean isLastActivityInStack() {
        boolean isLastActivityInStack = false;
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(10);

            if (!tasksInfo.isEmpty()) {
                RunningTaskInfo info = tasksInfo.get(0);
                if (info.numActivities == 1) {
                    String baseActivity = getClass().getName();
                    String topActivity = info.topActivity.getClassName();
                    isLastActivityInStack = baseActivity.equals(topActivity);
                }
            }
        }
        return isLastActivityInStack;
    }
    
    protected void startMainMenuActivity() {
        Intent intent = null;
        // The landing screen depends on the feature set, either the gallery pager or the main
        // menu; SINGLE_TOP reuses that screen if it is already on top.
        if (featureSet.isLandOnPhotos()) {
            intent = getGalleryIntent();
        } else {
            intent = new Intent(this, MainMenuActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    
    public Intent getGalleryIntent() {
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", 1);
        bundle.putString("adapter_type", "PICTURE");
        bundle.putString("adapter_type", "GALLERY");

        Intent intent = new Intent(this, GridListViewPager.class);
        intent.putExtras(bundle);
        return intent;
    }

}
