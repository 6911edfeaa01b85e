/*
 * Hosts the in-app feedback flow in a single fragment container, starting with the question
 * fragment or with the comments fragment chosen by a "name" extra. The feedback_type from the
 * launching intent, 0 when absent, decides both the portrait lock and whether leaving the flow
 * opens ClientExitActivity. The feedback_status preference ties the screens together: a value of 1
 * on resume ends the activity, and back resets it to 0. Fragments move the flow on through
 * replaceFragment, which also rewrites the intent extras so a recreated activity can find the
 * current fragment by tag.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class InAppFeedbackActivity extends BaseActivity implements Constants,
        FragmentsReplaceableInterface {
    private static String TAG = "InAppFeedbackActivity";

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;
    protected Fragment fragment;
    protected int feedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the type that locks portrait and launches the exit
        // screen.
        feedbackType = getIntent().getIntExtra("feedback_type", 0);
        if (feedbackType == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.in_app_feedback_activity);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setLogo(R.drawable.action_bar_logo);
            bar.setTitle(R.string.feedback_title);
        }

        // Layouts without the container skip fragment setup entirely.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState == null) {
                // First creation builds the fragment from the intent extras; null extras give the
                // question fragment.
                fragment = this.createFragment(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            } else {
                // On recreation the fragment manager has already restored its fragments, so the
                // current one is looked up by the "name" tag that replaceFragment writes into the
                // extras.
                Bundle bundle = this.getIntent().getExtras();
                if (bundle != null) {
                    String tag = bundle.getString("name");
                    this.fragment = this.getSupportFragmentManager().findFragmentByTag(tag);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A status of 1 on return closes the flow instead of recording a page visit.
        if (mPreferencesEndPoint.getIntOrDefault("feedback_status", 0) == 1) {

            launchClientExit();
            finish();
        } else {
            visitScreen("MCT_FeedbackPage");
        }
    }

    @Override
    public void onBackPressed() {
        // Reset before leaving, so the next onResume check sees 0.
        mPreferencesEndPoint.putInt("feedback_status", 0);
        launchClientExit();
        finish();
    }

    private void launchClientExit() {
        if (feedbackType == 0) {

            Intent intent = new Intent(getApplicationContext(), ClientExitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState appState) {
        return true;
    }

    @Override
    public final void replaceFragment(Bundle data) {

        // Done first, so even a null bundle replaces the extras before the activity finishes.
        getIntent().replaceExtras(data);

        if (data == null) {
            // no data: leave the feedback flow
            launchClientExit();
            finish();
        } else {
            // Replace the container's fragment and add the transaction to the back stack.
            Fragment fragment = this.createFragment(data);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // Custom animations must be set before replace to apply to that operation.
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            transaction.replace(R.id.fragment_container, fragment, data.getString("name"));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
            // The previous fragment is detached in a second transaction, committed after the
            // replace.
            if (this.fragment != null) {
                FragmentTransaction detachTransaction = getSupportFragmentManager()
                        .beginTransaction();
                detachTransaction.detach(this.fragment);
                detachTransaction.commit();
            }
            this.fragment = fragment;
        }
    }

    private Fragment createFragment(Bundle bundle) {
        Fragment fragment = null;
        if (bundle != null) {
            String tag = bundle.getString("name");
            // Only an exact match with the comments fragment name yields that fragment, carrying
            // feedbackType as its argument; a null bundle or any other name falls back to the
            // question fragment.
            if (InAppFeedbackCommentsFragment.fragmentName.equals(tag)) {
                fragment = new InAppFeedbackCommentsFragment();
                Bundle args = new Bundle();
                args.putInt("feedback_type", feedbackType);
                fragment.setArguments(args);
            }
        }
        if (fragment == null) {
            fragment = new InAppFeedbackQuestionFragment();
        }
        return fragment;
    }
}
