/*
 * Landing screen of the content-transfer flow. It has a source button, a target button, a text
 * with inline links and a swipeable tutorial. Each button checks its own mandatory permissions
 * when canUseFeatureOnSdk is true and launches the permission screen with its own request code if
 * any are missing. onActivityResult re-checks the permissions and then resumes the matching step:
 * startBackgroundScan for source, checkDebugProperties for target. checkDebugProperties stores a
 * fresh session id and a one-time transaction id. It then sends the user to voucher entry or lets
 * the superclass continue.
 */
package com.bridato.syncdrive.android.ui.p2p;

import com.bridato.syncdrive.android.ui.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAboutActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctAbstractStartupActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.MctLegalNotice;
import com.bridato.syncdrive.android.ui.p2p.activities.MctPrivacy;
import com.bridato.syncdrive.android.ui.p2p.activities.MctTermsOfService;
import com.bridato.syncdrive.android.ui.p2p.adapters.MctTutorAdapter;
import com.bridato.syncdrive.android.ui.p2p.vouchers.MctVoucherEntryActivity;
import com.bridato.syncdrive.android.ui.p2p.vouchers.VoucherHandler;
import com.minonia.android.ui.widgets.SwiperControl;
import com.minonia.mct.sdk.trial.TrialPeriod;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

public class MobileContentTransferIntro extends MctAbstractStartupActivity {
    /**
     * The two request codes must differ so onActivityResult can tell which button started the
     * permission screen.
     */
    private static final int SOURCE_PERMISSION_CHECK_ID = 6;
    private static final int TARGET_PERMISSION_CHECK_ID = 7;

    @Inject Log mLog;
    @Inject @Named("source_permissions") IPermissionConstants mSourcePermissionConstants;
    @Inject @Named("target_permissions") IPermissionConstants mTargetPermissionConstants;
    @Inject PreferencesEndPoint mPreferencesEndPoint;
    @Inject SpanTokensHelper mSpanTokensHelper;

    @Override
    protected boolean hasAllowPermissionCheck() {
        return false;
    }

    @Override
    protected final Object getLogger() {
        return "MCT_LandingPage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_content_transfer_intro);

        Button sourceButton = (Button) findViewById(R.id.source_button);
        sourceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The permission screen appears only when the SDK check passes and at least one
                // mandatory source permission is missing. If the check fails, or all permissions
                // are granted, the scan starts at once.
                if (mApiConfigManager.canUseFeatureOnSdk() && !mPermissionManager.hasAllPermissions(MobileContentTransferIntro.this,
                        mSourcePermissionConstants.getMandatoryPermissions()))
                {
                    mActivityLauncher.launchPermissionActivity(MobileContentTransferIntro.this, SOURCE_PERMISSION_CHECK_ID, 1,
                            true, 10);
                }
                else
                {
                    startBackgroundScan();
                }
            }
        });


        Button targetButton = (Button) findViewById(R.id.target_button);
        targetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // This mirrors the source button but uses the target permission set. When no
                // permission screen is needed, it continues to checkDebugProperties.
                if (mApiConfigManager.canUseFeatureOnSdk() && !mPermissionManager.hasAllPermissions(MobileContentTransferIntro.this,
                        mTargetPermissionConstants.getMandatoryPermissions()))
                {
                    mActivityLauncher.launchPermissionActivity(MobileContentTransferIntro.this, TARGET_PERMISSION_CHECK_ID, 1, true,
                            11);
                }
                else
                {
                    checkDebugProperties();
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.intro_links_text);
        CharSequence text = getString(R.string.mct_intro_links);
        // Each call wraps the text between a pair of the given tokens in the spans listed and
        // returns new text. The next call works on that result. Text between "**" gets the link
        // color and opens the about screen, with no underline.
        text = SpanTokensHelper.setSpanBetweenTokens(text, "**",
                new ForegroundColorSpan(getResources().getColor(R.color.link_color)),
                new ClickableSpan()
                {
                    @Override public void onClick(View view)
                    {
                        Intent intent = new Intent(getApplicationContext(), MctAboutActivity.class);
                        startActivity(intent);
                    }
                });

        // Text between "##" and between "$$" is colored and underlined, and opens the terms or the
        // privacy screen.
        text = SpanTokensHelper.setSpanBetweenTokens(text, "##", new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
                new ClickableSpan()
                {
                    @Override public void onClick(View view)
                    {
                        Intent intent = new Intent(getApplicationContext(), MctTermsOfService.class);
                        startActivity(intent);
                    }
                });
        text = SpanTokensHelper.setSpanBetweenTokens(text, "$$", new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
                new ClickableSpan()
                {
                    @Override public void onClick(View view)
                    {
                        Intent intent = new Intent(getApplicationContext(), MctPrivacy.class);
                        startActivity(intent);
                    }
                });
        // Only when this resource flag is true does this code give the "11" markers a span that
        // opens the legal notice.
        if(getResources().getBoolean(R.bool.mct_show_legal_notice))
        {
            text = SpanTokensHelper.setSpanBetweenTokens(text, "11", new ForegroundColorSpan(getResources().getColor(R.color.link_color)), new UnderlineSpan(),
                    new ClickableSpan()
                    {
                        @Override public void onClick(View view)
                        {
                            Intent intent = new Intent(getApplicationContext(), MctLegalNotice.class);
                            startActivity(intent);
                        }
                    });
        }
        textView.setText(text);
        // LinkMovementMethod is what lets the ClickableSpans above receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        SwiperControl swiperControl = (SwiperControl) findViewById(R.id.tutor_swiper);
        MctTutorAdapter adapter = new MctTutorAdapter(this, getResources().getTextArray(R.array.mct_tutor_pages));
        adapter.buildTutorViews(false);
        swiperControl.setAdapter(adapter);
        // The array must hold at least two views, because enableButtons enables indexes 0 and 1.
        enableButtons(new View[] {sourceButton, targetButton});
        showBatteryLevelWarning();
    }

    @Override
    protected final void checkDebugProperties()
    {
        mFeedbackManager.checkLastSession();
        mFeedbackManager.handleScoringEvent(2);

        // A new session id is generated and overwrites the stored one every time this step runs.
        String sessionId = UUID.randomUUID().toString();
        new StringBuilder("Set session id for current transfer session with value -").append(sessionId);
        mPreferencesEndPoint.putString("client_transfer_session_id", sessionId);
        // The transaction id is written only while empty, so it keeps the first session's value,
        // e.g. "Txn" followed by that first UUID.
        if (TextUtils.isEmpty(mPreferencesEndPoint.getString2("client_transaction_id")))
        {
            mPreferencesEndPoint.putString("client_transaction_id", new String("Txn" + sessionId));
            new StringBuilder("Stored transaction id for client with value -").append(new String("Txn" + sessionId));
        }
        VoucherHandler voucherHandler = new VoucherHandler(MobileContentTransferIntro.this, mLog);
        // While vouchers are enabled but not yet validated, the user goes to voucher entry and the
        // superclass step is not called.
        if (voucherHandler.isVoucherEnabled() && !voucherHandler.isVoucherValidated())
        {
            Intent intent = new Intent(getApplicationContext(), MctVoucherEntryActivity.class);
            startActivity(intent);
        }
        else
        {
            super.checkDebugProperties();
        }
    }

    private void enableButtons(View[] buttons)
    {
        getApplicationContext();
        new TrialPeriod();
        getResources().getInteger(R.integer.mct_enabled_button_count);
        // The loop count is fixed at two, so exactly the first two views are enabled, whatever the
        // array's length.
        for (int i = 0; i < 2; i++)
        {
            buttons[i].setEnabled(true);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The superclass sees every result first. Only the two permission request codes are
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SOURCE_PERMISSION_CHECK_ID)
        {
            // If permissions are still missing after the permission screen, nothing further
            // happens and the user stays on this screen.
            if (mPermissionManager.hasAllPermissions(this, mSourcePermissionConstants.getMandatoryPermissions()))
            {
                mPermissionHelper.onPermissionsGranted();
                startBackgroundScan();
            }
        }
        else if (requestCode == TARGET_PERMISSION_CHECK_ID)
        {
            if (mPermissionManager.hasAllPermissions(this, mTargetPermissionConstants.getMandatoryPermissions()))
            {
                mPermissionHelper.onPermissionsGranted();
                checkDebugProperties();
            }
        }
    }
}
