/*
 * Shows a question that names the app twice, with three buttons, and each button records a
 * feedback_status value in preferences. One button opens the app's store page by package name,
 * falling back to the web store URL when nothing handles the market scheme, and stores 1. Another
 * asks the host activity to replace this fragment, passing the comments fragment's fragmentName
 * under "name", and stores -1. The third asks for a replacement with no data and stores 0. The two
 * replacements, and their status writes, happen only when the host implements
 * FragmentsReplaceableInterface.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

/**
 * Fragment to display the in-app feedback question view
 */
public class InAppFeedbackQuestionFragment extends AbstractBaseFragment
        implements View.OnClickListener {

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    protected InstrumentationManager mInstrumentationManager;

    public static String fragmentName = "InAppFeedbackQuestionFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.bM, null);
            String appName = getString(R.string.fJ);
            TextView textView = (TextView) view.findViewById(R.id.gX);
            textView.setText(getString(R.string.jw, appName, appName));

            Button button = (Button) view.findViewById(R.id.bU);
            button.setOnClickListener(this);
            button = (Button) view.findViewById(R.id.bN);
            button.setOnClickListener(this);
            button = (Button) view.findViewById(R.id.bR);
            button.setOnClickListener(this);
        }
        return view;
    }

    public void onClick(View view) {
        Activity activity = getActivity();
        // Clicks that arrive after the fragment is detached are ignored.
        if (activity == null) {
            return;
        }

        if (view.getId() == R.id.bU) {

            // Open the app's store page, falling back to the web store
            String appName = activity.getPackageName();
            // Uses the running package's name, so the link points at whichever build is installed.
            Uri marketUri = Uri.parse("market://details?id=" + appName);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            } catch (ActivityNotFoundException ex) {
                // Reached only when no activity handles the market URI; the same package id goes
                // into a web address.
                final Uri playUri = Uri.parse("http://play.google.com/store/apps/details?id=" + appName);
                startActivity(new Intent(Intent.ACTION_VIEW, playUri));
            }

            // Written after a launch succeeds, whichever of the two URIs opened.
            mPreferencesEndPoint.putInt("feedback_status", 1);

        } else if (view.getId() == R.id.bN) {

            if (activity instanceof FragmentsReplaceableInterface) {
                FragmentsReplaceableInterface fri = ((FragmentsReplaceableInterface) activity);
                Bundle data = new Bundle();
                // The bundle carries InAppFeedbackCommentsFragment.fragmentName under "name".
                data.putString("name", InAppFeedbackCommentsFragment.fragmentName);
                fri.replaceFragment(data);

                // Stored only inside the interface check, so a host without the interface records
                // no status.
                mPreferencesEndPoint.putInt("feedback_status", -1);
            }

        } else if (view.getId() == R.id.bR) {

            if (activity instanceof FragmentsReplaceableInterface) {
                ((FragmentsReplaceableInterface) activity).replaceFragment(null);
                // Like the branch above, the status is stored only when the replacement is
                // requested.
                mPreferencesEndPoint.putInt("feedback_status", 0);
            }

        }
    }
}
