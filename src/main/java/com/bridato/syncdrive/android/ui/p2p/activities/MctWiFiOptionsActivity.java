/*
 * Hosts the Wi-Fi network selection and setup fragments in fragment_container. showFragment needs
 * coarse location permission. Without it, showFragment requests the permission, and
 * onRequestPermissionsResult either tries again or finishes the screen. With the permission
 * granted, showFragment swaps in a select fragment, or a setup fragment when given a result bundle
 * without "AP_WIFI_CONFIGURATION". The new fragment's tag is recorded in the intent's
 * "FRAGMENT_ID" extra. nextButtonIntent comes from saved state or the launching intent, is saved
 * again on state save, and is handed to the select fragment.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.ui.fragments.FragmentsReplaceableInterface;
import com.minonia.mct.ui.fragments.SelectWiFiNetworkFragment;
import com.minonia.mct.ui.fragments.SelectWiFiNetworkFragment.SelectWiFiNetworkFragmentInterface;
import com.minonia.mct.ui.fragments.SetupWiFiNetworkFragment;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class MctWiFiOptionsActivity extends MctAbstractStartupActivity implements
                FragmentsReplaceableInterface, SelectWiFiNetworkFragmentInterface {

        /**
         * The fragment last shown by showFragment. Back handling checks its type, and the next
         * showFragment detaches it.
         */
        private Fragment currentFragment;

        @Inject
        protected Log mLog;

        @Inject
        protected PreferencesEndPoint mPreferencesEndPoint;

        @Inject
        protected AutoConnectionHandler mAutoConnectionHandler;

        @Inject
        protected RoutersList mRoutersList;
        /**
         * Identifies the location permission request when its result comes back in
         * onRequestPermissionsResult.
         */
        private final int permissionRequestCode = 11;
        /**
         * Stays null when neither the saved state nor the launch intent carries it, and is then
         * passed on as null.
         */
        private Intent nextButtonIntent = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // When the inherited getExited() reports true, no layout is set and none of the
                // setup below runs.
                if (!getExited()) {
                        setContentView(R.layout.mct_wifi_options);
                        setActionBarTitle(R.string.mct_wifi_options_title);

                        // Saved state comes first because showFragment clears the intent extras,
                        // so on recreation the original extra may be gone.
                        if (savedInstanceState != null) {
                                nextButtonIntent = savedInstanceState.getParcelable("next_button_intent");
                        } else {
                                nextButtonIntent = getIntent().getParcelableExtra("next_button_intent");
                        }

                        // A layout without the container gets no fragment at all.
                        if (findViewById(R.id.fragment_container) != null) {
                                if (savedInstanceState != null) {
                                        // On recreation the fragment manager brings back the
                                        // fragments, and the current one is found by the tag last
                                        // stored under "FRAGMENT_ID".
                                        currentFragment = getSupportFragmentManager()
                                                        .findFragmentByTag(getIntent().getStringExtra("FRAGMENT_ID"));
                                } else {
                                        showFragment(null);
                                }
                        }

                }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                outState.putParcelable("next_button_intent", nextButtonIntent);
        }

        @Override
        protected final Object getLogger() {
                return "MCT_Wifi_Options";
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent ev) {
                boolean ret = true;

                // Back from any fragment other than the select one, including no fragment, shows
                // the select fragment and consumes the key. Back from the select fragment finishes
                // the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        boolean handled = (currentFragment instanceof SelectWiFiNetworkFragment);
                        if (!handled) {
                                handled = true;
                                showFragment(null);
                        } else {
                                handled = false;
                        }
                        if (handled) {
                                return ret;
                        }
                        // The base onKeyDown still runs after finish for this Back press.
                        finish();
                }

                ret = super.onKeyDown(keyCode, ev);
                return ret;
        }

        private void showFragment(Bundle result) {

                // With no coarse location permission, only the request is made, and the fragment
                // is shown later from onRequestPermissionsResult.
                if (!mPermissionManager.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        mPermissionManager.handlePermissionRequest(this,
                                        new PermissionRequest.Builder(permissionRequestCode)
                                                        .permissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})
                                                        .build());
                } else {
                        Fragment nextFragment;
                        Bundle data;

                        // Clearing the extras leaves only the new "FRAGMENT_ID".
                        // next_button_intent survives in its field and the saved instance state.
                        getIntent().replaceExtras((Bundle) null);

                        // A non-null result without "AP_WIFI_CONFIGURATION" leads to the setup
                        // fragment with that bundle as its arguments. A null result, or one that
                        // has the key, leads to the select fragment with the next-button intent
                        // and three resource flags added.
                        if (result != null && !result.containsKey("AP_WIFI_CONFIGURATION")) {

                                nextFragment = new SetupWiFiNetworkFragment();

                                getIntent().putExtra("FRAGMENT_ID", "mct_wifi_setup");
                                data = result;
                        } else {
                                nextFragment = new SelectWiFiNetworkFragment();
                                // Reuses the caller's bundle when given, so the added entries also
                                // appear in that bundle.
                                data = result != null ? result : new Bundle();
                                data.putParcelable("next_button_intent", nextButtonIntent);
                                data.putBoolean("mct_auto_manage_data",
                                                getResources().getBoolean(R.bool.mct_auto_manage_data));
                                data.putBoolean("mct_enable_wifi_conn_error_text",
                                                getResources().getBoolean(R.bool.mct_enable_wifi_conn_error_text));
                                data.putBoolean("mct_wifi_always_enabled_next_button",
                                                getResources().getBoolean(R.bool.mct_wifi_always_enabled_next_button));
                                getIntent().putExtra("FRAGMENT_ID", "mct_wifi_select");
                        }
                        nextFragment.setArguments(data);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);

                        // The tag comes from the extra set just above, which is the same value
                        // onCreate later uses to find the fragment.
                        transaction.replace(R.id.fragment_container, nextFragment,
                                        getIntent().getStringExtra("FRAGMENT_ID"));
                        transaction.setTransition(4097);
                        transaction.addToBackStack(null);
                        // Allows state loss so the replacement can still commit when this runs
                        // from the permission callback after state has been saved.
                        transaction.commitAllowingStateLoss();
                        // The previous fragment is detached in a second transaction after the
                        // replace.
                        if (currentFragment != null) {
                                FragmentManager manager = getSupportFragmentManager();
                                FragmentTransaction detach = manager.beginTransaction();
                                detach.detach(currentFragment);
                                detach.commit();
                        }
                        currentFragment = nextFragment;
                }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                mPermissionManager.onPermissionsResult(requestCode, grantResults);
                if (requestCode == permissionRequestCode) {
                        // If the permission was granted, the fragment is shown now. If it was
                        // denied, the field is set to a new select fragment and the screen closes.
                        if (mPermissionManager.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showFragment(null);
                        } else {
                                currentFragment = new SelectWiFiNetworkFragment();
                                finish();
                        }
                }
        }
}
