/*
 * Shows online storage use as text, a percentage bar and an optional upgrade control, based on the
 * byte counts stored under "onlineStorageUsed" and "onlineStorageAll". refreshMeter does all the
 * work. It runs in onStart, when either preference changes, and once when authentication first
 * completes; the last two cases post the shared updateRunnable to the UI thread. The view style
 * that onCreate picks from the arguments decides which info layout onCreateView binds and whether
 * the meter may hide itself. The persisted "storage_meter_status" int carries state between
 * refreshes, chiefly a user dismissal (2), which refreshMeter honors except in the storage-full
 * case.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.text.DecimalFormat;

import javax.inject.Inject;

public class StorageMeterFragment extends AbstractBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, OnAppModeChangedListener {

    final private String tag = "StorageMeterFragment";

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    Converter mConverter;

    @Inject
    PreferencesEndPoint mPep;

    private TextView usageText;

    private TextView upgradeText;

    private Button upgradeButton;

    private TextView alertText;

    private ProgressBar progressBar;

    @Inject
    OfflineModeManager mOfflineModeManager;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    /**
     * Total seen by the last refresh that read the counts, including -1 when the value is absent.
     * onSharedPreferenceChanged compares against it, so rewriting "onlineStorageAll" with the same
     * value triggers no refresh.
     */
    private long lastStorageAll = 0;

    /**
     * True only when the "wait_for_config" argument is set and the account is blocked. While it
     * holds and authCompleted is false, refreshMeter updates no numbers.
     */
    private boolean waitForConfig;

    /**
     * One shared Runnable that the preference and auth callbacks post with runOnUiThread, so view
     * updates happen on the UI thread.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMeter();
        }
    };

    /**
     * ALERT hides the fragment's root view when there is nothing to warn about, and PERMANENT
     * stays in place and shows a border. onCreate switches to PERMANENT unless the "dismissable"
     * argument is true.
     */
    private ViewStyle viewStyle = ViewStyle.ALERT;

    private enum ViewStyle {
        ALERT, PERMANENT;
    }

    /**
     * The first completed auth stage sets this once and nothing here resets it; that ends the
     * waitForConfig hold.
     */
    private boolean authCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, dismissable stays false, so the fragment is PERMANENT and
        // waitForConfig stays false.
        boolean dismissable = false;
        if (getArguments() != null) {
            dismissable = getArguments().getBoolean("dismissable", false);
            waitForConfig = getArguments().getBoolean("wait_for_config", false);
            // ANDed with the blocked state, so a request to wait has no effect for an unblocked
            // account.
            waitForConfig &= mOfflineModeManager.isAccountBlocked();
        }
        if (!dismissable) {
            viewStyle = ViewStyle.PERMANENT;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dI, null);
        View linkLyt = view.findViewById(R.id.jB);
        linkLyt.setOnClickListener(this);

        View meterBorder = view.findViewById(R.id.gx);
        alertText = (TextView) view.findViewById(R.id.nv);
        View alertLyt = view.findViewById(R.id.cG);
        View infoLyt;
        progressBar = (ProgressBar) linkLyt.findViewById(R.id.nu);
        // The style picks one of two info layouts, and the usage text, upgrade text and button are
        // all looked up in the chosen one, so both layouts need those ids.
        if (viewStyle == ViewStyle.ALERT) {
            alertText.setVisibility(View.VISIBLE);
            alertLyt.setVisibility(View.VISIBLE);
            infoLyt = view.findViewById(R.id.nz);
        } else {
            if (meterBorder != null) {
                meterBorder.setVisibility(View.VISIBLE);
            }
            infoLyt = view.findViewById(R.id.nA);
        }
        infoLyt.setVisibility(View.VISIBLE);
        usageText = (TextView) infoLyt.findViewById(R.id.ny);
        upgradeText = (TextView) infoLyt.findViewById(R.id.nx);
        upgradeButton = (Button) infoLyt.findViewById(R.id.nw);
        // 1: upgrade shown as a button, 2: upgrade shown as a link in the text
        int upgradeBtnLocation = getActivity().getResources().getInteger(R.integer.m);
        // Value 1 strips the "##" markers so the string reads as plain button text. Value 2 keeps
        // it in the text view and wraps the marked part in color, underline and a click span that
        // opens the upgrade flow. Any other value hides both controls.
        if (upgradeBtnLocation == 1) {
            CharSequence plainText = SpanTokensHelper.stripTokens(getActivity().getString(R.string.tX), "##");
            upgradeButton.setText(plainText);
            upgradeButton.setOnClickListener(this);
            upgradeButton.setVisibility(View.VISIBLE);
            upgradeText.setVisibility(View.GONE);
        } else if (upgradeBtnLocation == 2) {
            SpanTokensHelper.makeLinksClickable(upgradeText);
            int linkColor = getResources().getColor(R.color.u);
            CharSequence linkText = SpanTokensHelper.applySpans(getActivity().getString(R.string.tX),
                    "##", new ForegroundColorSpan(linkColor), new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            onUpgradeClicked();
                        }
                    });
            upgradeText.setText(linkText);
            upgradeText.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.GONE);
        } else {
            upgradeText.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
        }

        // Close control: onClick hides the meter and stores status 2, meaning dismissed.
        view.findViewById(R.id.cF).setOnClickListener(this);

        // This listener is removed only in onDestroy, so callbacks can arrive after the view is
        // gone. refreshMeter returns early without an activity, and setMeterVisibility does
        // nothing without a view.
        mPep.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        if (mPep != null) {
            mPep.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on each start so the meter matches the stored values before any change
        // arrives.
        refreshMeter();
    }

    /**
     * A missing count (-1) hides an ALERT meter and leaves a PERMANENT one as it was.
     */
    final void refreshMeter() {
        Object[] stateArgs = { waitForConfig, authCompleted };
        if (getActivity() == null) {
            return;
        }
        // While waiting, no counts are read and lastStorageAll is not updated.
        if (waitForConfig && !authCompleted) {
            if (viewStyle == ViewStyle.ALERT) {
                setMeterVisibility(View.GONE);
            }
        } else {
            long storageUsed = mPep.getLongOrDefault("onlineStorageUsed", -1L);
            long storageAll = mPep.getLongOrDefault("onlineStorageAll", -1L);

            if (storageUsed == -1 || storageAll == -1) {
                if (viewStyle == ViewStyle.ALERT) {
                    setMeterVisibility(View.GONE);
                }
            } else {
                ApiConfigManager mApiConfigManager = this.mApiConfigManager;
                long mInitialStorageSize = mApiConfigManager.getInitialStorageSize();
                int mUpgradeStoragePercentPersist = mApiConfigManager.getUpgradeStoragePercentagePersistent();
                int mUpgradeStoragePercent = mApiConfigManager.getUpgradeStoragePercentage();

                // Clamps usage to the total so the percentage never exceeds 100.
                if (storageUsed > storageAll) {
                    storageUsed = storageAll;
                }
                UnitValuePair uvSU = Converter.toUnitValue(Math.round((double) storageUsed));
                UnitValuePair uvSA = Converter.toUnitValue(Math.round((double) storageAll));
                uvSA.enableRounding(true);
                if (!uvSU.getUnit().equals(ByteUnit.GIGA_BYTES)) {
                    uvSU.enableRounding(true);
                }
                uvSU.enableMegaBytes(true);
                uvSA.enableMegaBytes(true);
                double dDen = uvSA.getValue();
                double dQuot = 0;
                // The percentage comes from the raw byte counts. The converted values only gate
                // it, so zero usage or a zero total leaves it at 0. Example: 3,000,000,000 of
                // 5,000,000,000 bytes gives 60.0.
                if (uvSU.getValue() > 0 && dDen > 0) {
                    dQuot = (double) storageUsed * 100 / (double) storageAll;
                }

                // Halves round up, so 79.5 becomes 80; this matters because the thresholds below
                // compare this whole number.
                long quot = Math.round(dQuot);
                View alert = null;
                if (getView() != null) {
                    alert = getView().findViewById(R.id.cG);
                }
                // meter status: 0 default, 1 shown as alert, 2 dismissed by the user, 3 storage full
                int meterStatus = mPep.getIntOrDefault("storage_meter_status", 0);

                // When used and total have the same string form, the message is tU instead of tT.
                if (uvSU.toString().equals(uvSA.toString())) {
                    alertText.setText(R.string.tU);
                } else {
                    alertText.setText(R.string.tT);
                }

                Object[] arg = { mInitialStorageSize, mUpgradeStoragePercentPersist, storageAll, quot,
                        mUpgradeStoragePercent };
                // Band case: the total is at most the initial size and the percentage is at or
                // above the persistent threshold but below the upgrade threshold. With an initial
                // size equal to the total and thresholds of 80 and 95, 84% lands here and 97%
                // lands in the full case below.
                if (storageAll <= mInitialStorageSize && quot >= mUpgradeStoragePercentPersist
                        && quot < mUpgradeStoragePercent) {
                    if (meterStatus != 2) {
                        setMeterVisibility(View.VISIBLE);
                        if (viewStyle == ViewStyle.ALERT && alert != null) {
                            alert.setVisibility(View.VISIBLE);
                        }
                        mPep.putInt("storage_meter_status", 1);
                    } else if (meterStatus == 2
                            && viewStyle == ViewStyle.ALERT) {
                        setMeterVisibility(View.GONE);
                    }
                } else if (quot >= mUpgradeStoragePercent && mUpgradeStoragePercent >= 0) {
                    if (alert != null) {
                        alert.setVisibility(View.GONE);
                    }
                    setMeterVisibility(View.VISIBLE);
                    mPep.putInt("storage_meter_status", 3);
                } else {
                    if (viewStyle == ViewStyle.ALERT) {
                        if (alert != null) {
                            alert.setVisibility(View.VISIBLE);
                        }
                        if (meterStatus == 2) {
                            setMeterVisibility(View.GONE);
                        }
                    }
                    // A dismissal survives the percentage leaving and re-entering the band. Any
                    // other status, including 3, returns to 0.
                    if (meterStatus != 2) {
                        mPep.putInt("storage_meter_status", 0);
                    }
                }

                int textId = -1;

                // A zero total shows pF with no figures, and since dQuot stayed 0, the bar is set
                // to 0.
                if (storageAll == 0) {
                    textId = R.string.pF;
                    if (textId != -1) {
                        usageText.setText(textId);
                    }
                } else {
                    if (viewStyle == ViewStyle.ALERT) {
                        // Below the persistent threshold an ALERT meter is hidden, whatever the
                        // branches above did.
                        if (quot < mUpgradeStoragePercentPersist) {
                            setMeterVisibility(View.GONE);
                        }
                    }

                    textId = R.string.tY;

                    String used = formatUnitValue(uvSU);
                    String all = formatUnitValue(uvSA);
                    int percent = (int) quot;

                    Activity activity = getActivity();
                    if (activity != null && textId != -1) {
                        // tY takes the used text, the total text and the whole percentage, in that
                        // order.
                        usageText.setText(activity.getString(textId, used, all, String.valueOf(percent)));
                    }
                }

                int percent = (int) quot;
                progressBar.setProgress(percent);
            }
            // Stored even when a count was -1.
            lastStorageAll = storageAll;
        }
    }

    /**
     * Returns null for a null pair. Gigabytes print with at most one decimal and no grouping, so
     * 2.46 becomes "2.5" and 1024.0 becomes "1024". Megabytes print the raw double text, and other
     * units keep the raw value with an empty unit string.
     */
    private String formatUnitValue(final UnitValuePair pair) {
        String formatedValue = null;
        if (pair != null) {
            String unit = "";
            String value = "";
            DecimalFormat df = new DecimalFormat("####.#");
            value = String.valueOf(pair.getValue());
            switch (pair.getUnit()) {
                case GIGA_BYTES:
                    unit = this.getString(R.string.gy);
                    value = String.valueOf(df.format(pair.getValue()));
                    break;
                case MEGA_BYTES:
                    unit = this.getString(R.string.gz);
                    break;
                default:
                    break;
            }
            formatedValue = String.format(this.getString(R.string.gA), value, unit);

        }

        return formatedValue;
    }

    @Override
    public void onClick(View view) {
        // The upgrade text and button ids open the upgrade flow. The close id hides the meter and
        // stores status 2, which refreshMeter then honors.
        int viewId = view.getId();
        if (viewId == R.id.nx || view.getId() == R.id.nw) {
            onUpgradeClicked();
        } else if (viewId == R.id.cF) {
            setMeterVisibility(View.GONE);
            mPep.putInt("storage_meter_status", 2);
        }
    }

    /**
     * When the Q resource flag is false, an alert dialog is shown instead. Otherwise
     * UpgradeActivity is told to use a dialog theme on tablet UIs, and in that case SINGLE_TOP
     * makes a repeated tap reuse the instance already on top.
     */
    private void onUpgradeClicked() {
        boolean available = getActivity().getResources().getBoolean(R.bool.Q);
        if (!available) {
            DialogFactory.buildAlertDialogFromResources(getActivity(),
                    R.string.uV, R.string.cy, R.string.oc, null).show();
        } else {
            boolean useDialogTheme = mBaseActivityUtils.isTabletUi();
            Intent intent = new Intent(getActivity(), UpgradeActivity.class);
            intent.putExtra("use_dialog_theme", useDialogTheme);
            if (useDialogTheme) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
        }
    }

    /**
     * Shows or hides the fragment's whole root view, not only the bar.
     */
    private void setMeterVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A usage change always refreshes, while a total change refreshes only when it differs from
     * lastStorageAll. Other keys are ignored, so refreshMeter's own status writes never trigger it
     * again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Activity activity = getActivity();
        if (activity != null) {
            if ("onlineStorageUsed".equals(key)) {
                activity.runOnUiThread(updateRunnable);
            } else if ("onlineStorageAll".equals(key)) {
                long currentStorageAll = sharedPreferences.getLong("onlineStorageAll", -1L);
                if (lastStorageAll != currentStorageAll) {
                    activity.runOnUiThread(updateRunnable);
                }
            }
        }
    }

    @Override
    public final void onAuthStageChanged(final AuthResponseStage stage, final boolean completed) {
        if (mLog != null) {
            Object[] arg = { stage, completed };
        }

        // Only the first completed stage triggers a refresh; later calls find authCompleted
        // already true.
        if (!authCompleted && completed) {
            authCompleted = true;
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(updateRunnable);
            }
        }
    }
}
