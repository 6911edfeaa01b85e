/*
 * Decides which sign-in screen to open and opens it, but only while the API config manager reports
 * it is not running. setBusy reads the stored carrier OpCo and user id to choose a welcome, auth
 * or wizard intent. A configuration with exactly one carrier whose self-registration is not native
 * forces the auth or wizard path with that carrier's OpCo. The busy argument, the injected wizard
 * flag and the feature set pick the wizard variant. The feature set also decides whether the
 * intent is broadcast as an auth notification or started as an activity.
 */
package com.bridato.syncdrive.android.model.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.featureset.FeatureSet;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.auth.AuthenticationUIController;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.carrier.CarrierDetails.SelfReg;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class AuthenticationUIControllerImpl implements Constants, AuthenticationUIController {

    private final Log log;
    private final Context context;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationStorage authenticationStorage;
    /**
     * When true, users who have never authenticated can get the wizard instead of the plain auth
     * screen.
     */
    private final boolean wizardFlowEnabled;
    private final com.bridato.syncdrive.android.model.featureset.FeatureSet featureSet;

    @Inject
    public AuthenticationUIControllerImpl(Log log, Context context, ApiConfigManager apiConfigManager,
                                          AuthenticationStorage authenticationStorage, @Named("wizardFlowEnabled") boolean wizardFlowEnabled,
                                          @Named("featureSet") FeatureSet featureSet) {
        this.log = log;
        this.context = context;
        this.apiConfigManager = apiConfigManager;
        this.authenticationStorage = authenticationStorage;
        this.wizardFlowEnabled = wizardFlowEnabled;
        this.featureSet = featureSet;
    }

    @Override
	public final void setBusy(boolean busy)
    {
		// The whole flow runs only when the config manager is not running; otherwise the call does
		// nothing. The busy parameter plays no part in this gate and only affects the wizard
		// choice below.
		boolean isBusy = !apiConfigManager.isRunning();
		if(isBusy)
        {
            String lastSelectedOpCo = apiConfigManager.getCarrierOpco();
            boolean hasLastKnownUser = !TextUtils.isEmpty(authenticationStorage.getUserId());
            // A stored "default" counts as no OpCo at all.
            boolean hasLastKnownOpco = !TextUtils.isEmpty(lastSelectedOpCo) && !"default".equals(lastSelectedOpCo);
            // Both a non-empty user id and a real OpCo are needed. For example, a known user with
            // OpCo "default" gets the welcome intent unless the single-carrier rule below applies.
            boolean showAuth = hasLastKnownOpco && hasLastKnownUser;

			Intent startingActivity;
            List<CarrierDetails> carriers = apiConfigManager.getCarriers();
            // A null list, or a list of any other size, leaves the stored values in charge.
            if(carriers != null && carriers.size() == 1)
            {
                // a single carrier that does not use native self-registration is selected directly
                CarrierDetails det = carriers.get(0);
                boolean notNative = det.getSelfReg() != SelfReg.NATIVE;
				if(notNative)
				{
                    lastSelectedOpCo = det.getOpCo();
					showAuth = true;
				}
			}


            if (showAuth) {
                // The wizard is shown only when the flag is on, the caller is not busy and the
                // user has never authenticated. Every other case with showAuth true goes to the
                // plain auth intent.
                if (wizardFlowEnabled && !busy && !authenticationStorage.hasAuthenticatedOnce()) {
                    if (featureSet.isStraightToWizard()) {
                        startingActivity = new Intent("com.bridato.syncdrive.intent.action.WIZARD");
                    } else {
                        startingActivity = new Intent("com.bridato.syncdrive.intent.action.WIZARD_GET_STARTED");
                    }
                    startingActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startingActivity.putExtra("lastSelectedOpco", lastSelectedOpCo);
                } else {
                    startingActivity = new Intent("com.bridato.syncdrive.intent.action.AUTH");
                    // The native in-app registration extra is added only when the OpCo resolves to
                    // a known carrier; an unknown or null OpCo leaves it out.
                    CarrierDetails byId = apiConfigManager.getCarrierDetailsById(lastSelectedOpCo);
                    if (byId != null) {
                        startingActivity.putExtra("isInAppNativeRegistration", byId.getSelfReg() == SelfReg.NATIVE);
                    }
                    startingActivity.putExtra("lastSelectedOpco", lastSelectedOpCo);
                }
            } else {
                startingActivity = new Intent("com.bridato.syncdrive.intent.action.WELCOME");
            }
			// addFlags keeps every flag set before, including the no-animation flag added on
			// the wizard path.
			startingActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Restricts the intent to this app's own package, so only components in that package
            // can receive it.
            startingActivity.setPackage(context.getPackageName());
            // With re-auth notifications on and the config manager not busy, the action is
            // replaced and the intent is sent as a broadcast instead of starting an activity. The
            // extras and flags built above still travel with it.
            if (featureSet.isReAuthNotification() && !apiConfigManager.isBusy()) {
                startingActivity.setAction("com.bridato.syncdrive.intent.action.AUTH_NOTIFICATION");
                context.sendBroadcast(startingActivity);
            } else {
                context.startActivity(startingActivity);
            }
		}
	}
}
