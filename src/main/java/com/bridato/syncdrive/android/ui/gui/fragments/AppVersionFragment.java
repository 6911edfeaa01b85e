/*
 * Builds the About overlay, showing the app version name from the package manager. When the
 * what's-new feature is enabled, it also shows a title in which the text between "##" markers is
 * colored, underlined and clickable, and opens WhatsNewActivity on tap. The activity saved in
 * onAttach is what the click uses to start that screen.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.gui.activities.WhatsNewActivity;

import javax.inject.Inject;

public class AppVersionFragment extends AbstractBaseFragment {

    final String logTag = AppVersionFragment.class.getSimpleName();
    /**
     * Saved in onAttach; the clickable span does nothing while this is null.
     */
    Activity activity;

    @Inject
    FeatureSetImpl featureSet;
    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        View retValue = null;
        // Without a container, no view is inflated and null is returned.
        if (container != null) {
            retValue = inf.inflate(R.layout.overlay_about, null);
            if (featureSet.isWhatsNew()) {
                TextView versionView = ((TextView) retValue.findViewById(R.id.aboutTitle));
                versionView.setVisibility(View.VISIBLE);
                SpanTokensHelper.makeLinksClickable(versionView);
                versionView.setText(SpanTokensHelper.setSpanBetweenTokens(getString(R.string.whats_new),
                        "##",
                        new ForegroundColorSpan(getResources().getColor(R.color.whats_new_text)),
                        new UnderlineSpan(), new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                if (activity != null) {
                                    Intent whatsNewIntent = new Intent(activity, WhatsNewActivity.class);
                                    // Marks the launch as coming from the About page.
                                    whatsNewIntent.putExtra("intentFromAboutPage", true);
                                    activity.startActivity(whatsNewIntent);
                                }
                            }
                        }));
            }
            Context ctx = getActivity();
            // Shown when the package lookup throws NameNotFoundException or returns null.
            String versionName = "1.0.0";
            PackageInfo pi;
            try {
                pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                if (pi != null) {
                    versionName = pi.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            TextView appVersion = (TextView) retValue.findViewById(R.id.app_version);
            // The label and the version are joined with no separator, so any spacing must come
            // from the about_version string.
            appVersion.setText(String.format("%s%s", ctx.getString(R.string.about_version), versionName));
        }
        return retValue;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
